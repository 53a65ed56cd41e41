package cn.edu.pellazo.lcell.listenlessionsmaster.pen;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The page the pen writes on, as the draw screens show it; they lock on this class while they
 * change its picture.
 */
public class TouchImageView extends ImageView {

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

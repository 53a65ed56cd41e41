package cn.edu.pellazo.lcell.listenlessionsmaster.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * One Flanders category to tap. It looks live only while it may be chosen, which the countdown of
 * FlandersScaleFragment turns on and each choice turns off.
 */
public class FlandersItemView extends TextView {

    public FlandersItemView(Context context) {
        super(context);
    }

    public FlandersItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        setBackgroundColor(clickable ? Color.parseColor("#4990E2") : Color.parseColor("#DDDDDD"));
        setTextColor(clickable ? Color.WHITE : Color.parseColor("#555555"));
    }
}

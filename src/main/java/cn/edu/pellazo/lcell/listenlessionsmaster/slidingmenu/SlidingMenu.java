package cn.edu.pellazo.lcell.listenlessionsmaster.slidingmenu;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The menu that slides out behind an activity's content, as SlidingActivityBase returns it. Its
 * callers use it only as a type.
 */
public class SlidingMenu extends FrameLayout {

    public SlidingMenu(Context context) {
        super(context);
    }
}

// Stand-in for AndroidSwipeLayout (not served): a row whose first child is the hidden button area
// and whose last child is the surface; dragging the surface leftwards shows the buttons.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {
    private boolean open;
    private float downX;

    public SwipeLayout(Context context) {
        super(context);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Slides the surface left by the width of the button area. */
    public void open() {
        open = true;
        getChildAt(getChildCount() - 1).setTranslationX(-getChildAt(0).getWidth());
    }

    public void close() {
        open = false;
        getChildAt(getChildCount() - 1).setTranslationX(0);
    }

    public boolean isOpen() {
        return open;
    }

    /** A sideways drag on the row opens (leftwards) or closes (rightwards) it. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float dx = event.getX() - downX;
            if (dx < -slop && !open) {
                open();
                return true;
            } else if (dx > slop && open) {
                close();
                return true;
            }
        }
        return super.onInterceptTouchEvent(event);
    }
}

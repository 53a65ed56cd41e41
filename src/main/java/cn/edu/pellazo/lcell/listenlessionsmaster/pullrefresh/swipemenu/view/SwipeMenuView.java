package cn.edu.pellazo.lcell.listenlessionsmaster.pullrefresh.swipemenu.view;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * The row of buttons that a swipe shows for one SwipeMenu, as OnSwipeItemClickListener names the
 * clicked view. Its callers use it only as a type; SwipeMenuListView lays its rows out itself.
 */
public class SwipeMenuView extends LinearLayout {

    public SwipeMenuView(Context context) {
        super(context);
    }
}

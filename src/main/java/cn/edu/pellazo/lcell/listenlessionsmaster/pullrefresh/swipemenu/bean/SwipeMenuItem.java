package cn.edu.pellazo.lcell.listenlessionsmaster.pullrefresh.swipemenu.bean;

import android.content.Context;

/**
 * A button of a PullToRefreshSwipeMenuListView row's swipe menu.
 */
public class SwipeMenuItem extends cn.edu.pellazo.lcell.listenlessionsmaster.view.SwipeMenuItem {

    public SwipeMenuItem(Context context) {
        super(context);
    }
}

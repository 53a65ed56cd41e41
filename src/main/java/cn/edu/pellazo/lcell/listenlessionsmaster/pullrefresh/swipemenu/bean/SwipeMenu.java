/*
 * Narrows the base swipe menu so that this package's callers get its items typed as this package's
 * SwipeMenuItem.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.pullrefresh.swipemenu.bean;

import android.content.Context;

/**
 * The swipe menu of a PullToRefreshSwipeMenuListView row.
 */
public class SwipeMenu extends cn.edu.pellazo.lcell.listenlessionsmaster.view.SwipeMenu {

    public SwipeMenu(Context context) {
        super(context);
    }

    public SwipeMenuItem getMenuItem(int index) {
        return (SwipeMenuItem) getMenuItems().get(index);
    }
}

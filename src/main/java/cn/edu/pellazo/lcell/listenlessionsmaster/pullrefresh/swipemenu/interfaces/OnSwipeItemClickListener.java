/*
 * Callback that receives a SwipeMenuView, its SwipeMenu and an int index. Unlike
 * OnMenuItemClickListener, it passes the view rather than a list position.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.pullrefresh.swipemenu.interfaces;

import cn.edu.pellazo.lcell.listenlessionsmaster.pullrefresh.swipemenu.bean.SwipeMenu;
import cn.edu.pellazo.lcell.listenlessionsmaster.pullrefresh.swipemenu.view.SwipeMenuView;

public interface OnSwipeItemClickListener {
    void onItemClick(SwipeMenuView view, SwipeMenu menu, int index);
}

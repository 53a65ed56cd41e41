/*
 * Callback that receives a list position, the SwipeMenu involved and an int index for a clicked
 * menu entry.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.pullrefresh.swipemenu.interfaces;

import cn.edu.pellazo.lcell.listenlessionsmaster.pullrefresh.swipemenu.bean.SwipeMenu;

public interface OnMenuItemClickListener {
    void onMenuItemClick(int position, SwipeMenu menu, int index);
}

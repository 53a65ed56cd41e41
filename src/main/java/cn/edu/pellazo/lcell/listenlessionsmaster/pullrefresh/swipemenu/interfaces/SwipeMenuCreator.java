/*
 * One callback that is handed a SwipeMenu and returns nothing, so it works by filling in that
 * menu.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.pullrefresh.swipemenu.interfaces;

import cn.edu.pellazo.lcell.listenlessionsmaster.pullrefresh.swipemenu.bean.SwipeMenu;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);

}

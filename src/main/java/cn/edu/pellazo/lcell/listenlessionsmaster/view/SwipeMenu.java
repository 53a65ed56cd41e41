/*
 * Holds the ordered buttons of one row's swipe menu; SwipeMenuListView makes a new menu for each
 * row and lays out its items left to right in the order they were added.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.view;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons a swiped row of a SwipeMenuListView shows, in order.
 */
public class SwipeMenu {
    private final Context context;
    private final List<SwipeMenuItem> items = new ArrayList<>();

    public SwipeMenu(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return items;
    }
}

/*
 * Holds how one swipe-menu button looks; SwipeMenuListView copies these values onto a TextView
 * when it builds a row. The width is in pixels and becomes the button's layout width, so an unset
 * width of 0 hides the button.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

/**
 * One button of a SwipeMenu: its title, colours and width in pixels.
 */
public class SwipeMenuItem {
    private final Context context;
    private String title;
    private int titleColor;
    private int titleSize;
    private Drawable background;
    private int width;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Resolves the string at once through the item's context.
     */
    public void setTitle(int resId) {
        setTitle(context.getString(resId));
    }

    public int getTitleColor() {
        return titleColor;
    }

    /**
     * An ARGB colour int; an unset 0 is fully transparent.
     */
    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public int getTitleSize() {
        return titleSize;
    }

    /**
     * Passed to TextView.setTextSize, so it is read in sp.
     */
    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public Drawable getBackground() {
        return background;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setBackground(int resId) {
        this.background = context.getResources().getDrawable(resId);
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}

/*
 * Declares what an activity hosting a SlidingMenu must offer: setting the view shown behind the
 * content, reaching the menu itself, and switching between content, main menu and secondary menu.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.slidingmenu;

import android.view.View;
import android.view.ViewGroup;

public interface SlidingActivityBase {

    public void setBehindContentView(int id);

    public void setBehindContentView(View v);

    public void setBehindContentView(View v, ViewGroup.LayoutParams params);

    public SlidingMenu getSlidingMenu();

    public void toggle();

    public void showContent();

    public void showMenu();

    public void showSecondaryMenu();

    public void setSlidingActionBarEnabled(boolean b);
}

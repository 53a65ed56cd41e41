/*
 * Two callbacks, each given an int position, marking the start and end of a swipe.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.pullrefresh.swipemenu.interfaces;

public interface OnSwipeListener {

    void onSwipeStart(int position);

    void onSwipeEnd(int position);
}

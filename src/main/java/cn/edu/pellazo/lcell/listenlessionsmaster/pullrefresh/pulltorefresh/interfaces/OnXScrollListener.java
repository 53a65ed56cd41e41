/*
 * Extends Android's AbsListView scroll listener with one extra callback that receives the
 * scrolling view.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.pullrefresh.pulltorefresh.interfaces;

import android.view.View;
import android.widget.AbsListView;

public interface OnXScrollListener extends AbsListView.OnScrollListener {
	public void onXScrolling(View view);
}

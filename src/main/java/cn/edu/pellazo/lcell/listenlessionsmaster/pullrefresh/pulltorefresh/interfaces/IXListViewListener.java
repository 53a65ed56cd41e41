/*
 * Declares two no-argument callbacks, onRefresh and onLoadMore, for an owner to implement.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.pullrefresh.pulltorefresh.interfaces;

public interface IXListViewListener {
	public void onRefresh();
	public void onLoadMore();
}

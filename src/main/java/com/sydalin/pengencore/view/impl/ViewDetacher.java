/*
 * Detaches a graph view from its container when run. It drops pending posts of itself, pauses the
 * adapter and stops it with the detach listener, empties the container and clears the creator's
 * adapter.
 */
package com.sydalin.pengencore.view.impl;

import android.view.ViewGroup;

import com.sydalin.pengencore.IGraphView;

/**
 * Stop the current GraphView still inflated onto the specified container.
 */
final class ViewDetacher implements Runnable {

	final ViewCreator	creator;
	private final IGraphView.OnViewDetachedListener	listener;
	private final ViewGroup							container;
	
	ViewDetacher(
			final ViewCreator c,
			final IGraphView.OnViewDetachedListener listener,
			final ViewGroup container) {
		this.creator = c;
		this.listener = listener;
		this.container = container;
	}

	@Override
	public final void run() {
		creator.graphViewAdapter.getView().removeCallbacks(this);	
		creator.graphViewAdapter.onPause();
		creator.graphViewAdapter.stop(listener);	
		this.container.removeAllViews();	
		// This is cleared last because every earlier step reaches the adapter through the creator.
		this.creator.setGraphViewAdapter(null);
	}
}

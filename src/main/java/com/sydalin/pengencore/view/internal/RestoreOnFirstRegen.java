/*
 * Runs once on the adapter's first regen. It removes itself from the adapter's callbacks and, only
 * if a core view exists, zooms to the initial view, calls Functions and hands any restoreState to
 * InsertImplementer.
 */
package com.sydalin.pengencore.view.internal;

import android.util.Log;

/** Zooms to the initial view on the first regen and restores any pending state. **/
final class RestoreOnFirstRegen implements Runnable {

	final BaseViewAdapter adapter;
	
	RestoreOnFirstRegen(final BaseViewAdapter baseAdapter) {
		this.adapter = baseAdapter;
	}
	
	@Override
	public final void run() {
		Log.d("pengencore", new StringBuilder("onFirstRegen restore=")
			.append(this.adapter.restoreState != null).toString());
		// This removal comes before the null check, so pending repeats of this runnable are
		// dropped even when there is no core view.
		this.adapter.removeCallbacks(this);
		if (this.adapter.coreView() != null) {
			this.adapter.coreView().zoomToInitial();
			this.adapter.Functions();
			if (this.adapter.restoreState != null) {
				this.adapter.InsertImplementer(this.adapter.restoreState);
				BaseViewAdapter.access$5400(this.adapter, null);
			}
		}
	}
}

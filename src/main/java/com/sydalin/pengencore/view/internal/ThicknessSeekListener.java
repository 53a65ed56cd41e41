/*
 * Passes every seek bar progress value to ContextAction.access$4600, the same call
 * ContextButtonListener uses for ids 100 and 101, and regenerates the graph view each time. Touch
 * start and stop are ignored.
 */
package com.sydalin.pengencore.view.internal;

import android.util.Log;
import android.widget.SeekBar;

import com.sydalin.pengencore.view.StdGraphView;

final class ThicknessSeekListener implements SeekBar.OnSeekBarChangeListener {

	final ContextAction	action;
	
	ThicknessSeekListener(final ContextAction contextAction) {
		this.action = contextAction;
	}
	
	@Override
	public final void onProgressChanged(final SeekBar seekbar, final int progress, final boolean fromUser) {
        Log.d("ContextAction", "EDIT::progress --> " + progress);
        // fromUser is not checked, so progress set from code also triggers the update and a full
        // regen.
        ContextAction.access$4600(this.action, progress);
        ((StdGraphView)this.action.graphView).regenAll();
	}

	@Override
	public final void onStartTrackingTouch(final SeekBar seekbar) {
    }
	
	@Override
	public final void onStopTrackingTouch(final SeekBar seekbar) {
    }
}

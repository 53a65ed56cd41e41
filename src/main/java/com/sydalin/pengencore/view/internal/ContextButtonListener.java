/*
 * Handles clicks on context buttons by view id. Ids 100 to 103 change thickness, set a colour from
 * the view's tag, or close the button layout. Other ids from 100 up do nothing in the switch, and
 * ids below 100 close the layout and go to doContextAction. Every click ends by recording for undo
 * and regenerating the view.
 */
package com.sydalin.pengencore.view.internal;

import android.view.View;

import com.sydalin.pengencore.view.StdGraphView;

// 按鈕事件，設定相關
final class ContextButtonListener implements View.OnClickListener {

	final ContextAction	action;
	
	ContextButtonListener(final ContextAction contextAction) {
		this.action = contextAction;
	}
	
	@Override
	public final void onClick(final View v) {
		final int id = v.getId();
		if (id >= 0x64) switch(id) {
		case 100: // thickness down
			ContextAction.access$4600(this.action, action.thickness - 1);
			break;
		case 101: // thickness up
			ContextAction.access$4600(this.action, action.thickness + 1);
			break;
		case 102:
			final int color = (Integer)v.getTag(2131099650);
			this.action.coreView.getContext(true).setLineARGB(color);
			this.action.coreView.setContext(color == 0 ? 3 : 1);
			break;
		case 103:
			this.action.removeButtonLayout();
			break;
		} else {
			this.action.removeButtonLayout();
			action.coreView.doContextAction(id);
		}
		final StdGraphView view = (StdGraphView) action.graphView;
		view.recordingForUndo(true);
		view.regenAll();
	}
}

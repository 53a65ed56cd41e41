/*
 * Callback that SerialInputOut invokes when its run loop ends on an exception. stop only logs, and
 * only when usbApr.debug is true.
 */
package com.rallavio.android.penservice.serialio;

import android.util.Log;

import com.rallavio.sdk.adp601.hid.UsbApr;

public class RunnerStopper {
	public final UsbApr usbApr;

	public RunnerStopper(UsbApr usbApr) {
		this.usbApr = usbApr;
	}

	public void stop() {
		if (usbApr.debug) {
			Log.d(UsbApr.getTag(usbApr), "[SIO] Runner stopped.");
		}
	}
}

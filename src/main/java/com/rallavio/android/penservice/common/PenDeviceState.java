package com.rallavio.android.penservice.common;

/**
 * The category of the pen device attached now: 3 while a USB pen is connected, 0 after it is
 * disconnected.
 */
public final class PenDeviceState {
	private static int deviceCategory = 0;

	public static void setDeviceCategory(int category) {
		deviceCategory = category;
	}
}

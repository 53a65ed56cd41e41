package com.rallavio.android.penservice.serial.driver;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

/**
 * Makes the serial line of an attached USB pen; it is opened later by SerialDevice.open().
 */
public final class SerialDeviceFactory {
	public static SerialDevice createDevice(UsbManager manager, UsbDevice device) {
		return new SerialDevice(manager, device);
	}
}

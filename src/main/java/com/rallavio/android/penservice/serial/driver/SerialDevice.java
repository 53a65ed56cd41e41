/*
 * Opens an attached USB pen, claims its first interface and finds its bulk endpoints. read and
 * write then move data through those endpoints with a timeout. readEeprom fetches the pen's EEPROM
 * with a vendor control request on the same connection. open() must come first: read, write and
 * readEeprom throw while no connection is held, and close() releases the interface and the
 * connection.
 */
package com.rallavio.android.penservice.serial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.io.IOException;

/**
 * The USB pen's serial line: the bulk endpoints of its first interface, and its EEPROM read by a
 * vendor control request. Every failure is an IOException.
 */
public class SerialDevice {
	/**
	 * Vendor request code that readEeprom sends, with value and index both 0.
	 */
	private static final int REQUEST_READ_EEPROM = 0x90;

	private final UsbManager manager;
	private final UsbDevice device;
	private UsbDeviceConnection connection;
	private UsbInterface usbInterface;
	private UsbEndpoint in;
	private UsbEndpoint out;

	/**
	 * Package-private, so instances are made inside this package, as SerialDeviceFactory does.
	 */
	SerialDevice(UsbManager manager, UsbDevice device) {
		this.manager = manager;
		this.device = device;
	}

	public void open() throws IOException {
		if (manager == null || device == null || device.getInterfaceCount() == 0) {
			throw new IOException("No USB device to open");
		}
		connection = manager.openDevice(device);
		if (connection == null) {
			throw new IOException("Could not open " + device.getDeviceName());
		}
		usbInterface = device.getInterface(0);
		// The force flag lets the interface be claimed even while a kernel driver holds it. On
		// failure the connection is closed before the throw.
		if (!connection.claimInterface(usbInterface, true)) {
			close();
			throw new IOException("Could not claim the interface of " + device.getDeviceName());
		}
		// Non-bulk endpoints are skipped, and when several bulk endpoints share a direction the
		// last one wins. With none in a direction, transfers in that direction throw.
		for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
			UsbEndpoint endpoint = usbInterface.getEndpoint(i);
			if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
				if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
					in = endpoint;
				} else {
					out = endpoint;
				}
			}
		}
	}

	public void close() throws IOException {
		// A second call does nothing, since the connection has already been cleared.
		if (connection != null) {
			connection.releaseInterface(usbInterface);
			connection.close();
			connection = null;
		}
	}

	/**
	 * Returns the bytes read, 0 when nothing came within the timeout.
	 */
	public int read(byte[] dest, int timeoutMillis) throws IOException {
		// bulkTransfer gives a negative count on an error or a timeout, so both come back as 0
		// bytes.
		return Math.max(transfer(in, dest, timeoutMillis), 0);
	}

	public int write(byte[] src, int timeoutMillis) throws IOException {
		int count = transfer(out, src, timeoutMillis);
		if (count < 0) {
			throw new IOException("USB write failed");
		}
		return count;
	}

	public void readEeprom(byte[] dest) throws IOException {
		if (connection == null) {
			throw new IOException("Device not open");
		}
		int requestType = UsbConstants.USB_DIR_IN | UsbConstants.USB_TYPE_VENDOR;
		// Reads up to dest.length bytes with a one-second timeout; only a negative result counts
		// as an error.
		if (connection.controlTransfer(requestType, REQUEST_READ_EEPROM, 0, 0, dest, dest.length, 1000) < 0) {
			throw new IOException("EEPROM read failed");
		}
	}

	private int transfer(UsbEndpoint endpoint, byte[] buffer, int timeoutMillis) throws IOException {
		if (connection == null || endpoint == null) {
			throw new IOException("Device not open");
		}
		return connection.bulkTransfer(endpoint, buffer, buffer.length, timeoutMillis);
	}
}

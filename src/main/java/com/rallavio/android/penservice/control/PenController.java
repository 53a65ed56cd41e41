package com.rallavio.android.penservice.control;

/**
 * The pen the service talks to, shared by the whole process: its connection state (0
 * disconnected, 1 connecting, 3 connected), its type (1 Bluetooth, 3 TDN-101 on USB, 4 PGD-601
 * on USB, 0 none), its Bluetooth address and its serial.
 */
public final class PenController {
	private static int penState = 0;
	private static int penType = 0;
	private static String penBtAddress = null;
	private static String penSerial = null;

	public static void initialize() {
		penState = 0;
		penType = 0;
		penBtAddress = null;
		penSerial = null;
	}

	public static int getPenState() {
		return penState;
	}

	public static void setPenState(int state) {
		penState = state;
	}

	public static int getPenType() {
		return penType;
	}

	public static void setPenType(int type) {
		penType = type;
	}

	public static String getPenBtAddress() {
		return penBtAddress;
	}

	public static void setPenBtAddress(String address) {
		penBtAddress = address;
	}

	public static String getPenSerial() {
		return penSerial;
	}

	public static void setPenSerial(String serial) {
		penSerial = serial;
	}
}

package com.rallavio.sdk.adp601.hid;

import com.rallavio.android.penservice.common.PenDeviceState;
import com.rallavio.android.penservice.common.PenSerial;

/**
 * HidParser under the names the USB collector uses: each parser callback is handed to its USB
 * name (pen up to onPenup, a status code to onNoCoord, battery to onStatus, memory to onFlag,
 * bytes to send to onReportData), plus the serial read from the USB pen and its device category.
 */
public abstract class PenEventBase extends HidParser {

	/**
	 * Serial of the USB pen, read from its EEPROM when it connects.
	 */
	protected static PenSerial penSerial = null;

	/**
	 * The capture session of the current connection, whose id the capture file keeps.
	 */
	static final class ConnectionState {
		static long sessionId = 0;
	}

	protected static byte convertForce(byte force) {
		return toPressure(force);
	}

	/**
	 * Records the attached device's category and starts parsing afresh for that pen type.
	 */
	protected final void setDeviceCategory(int category) {
		PenDeviceState.setDeviceCategory(category);
		initialize2(category);
	}

	public abstract int onPenup();

	public abstract int onPendown();

	public abstract int onNewSession3(long timeStamp, int vid, int pid, String serial);

	public abstract int onCoordinate(long timeStamp, long pageAddress, short x, short y, byte force);

	public abstract int onNoCoord(int status);

	public abstract int onStatus(byte batteryLevel);

	public abstract int onFlag(byte memoryLevel);

	protected abstract void onReportData(byte[] data, int offset, int length);

	@Override
	public final int onPenUp() {
		return onPenup();
	}

	@Override
	public final int onPenDown() {
		return onPendown();
	}

	@Override
	public final int onNewSession4(long timeStamp, int vid, int pid, String serial) {
		return onNewSession3(timeStamp, vid, pid, serial);
	}

	@Override
	public final int onCoord2(long timeStamp, long pageAddress, short x, short y, byte force) {
		return onCoordinate(timeStamp, pageAddress, x, y, force);
	}

	@Override
	public final int onStatus(int status) {
		return onNoCoord(status);
	}

	@Override
	public final int onBatteryLevel(byte level) {
		return onStatus(level);
	}

	@Override
	public final int onMemoryLevel(byte level) {
		return onFlag(level);
	}

	@Override
	protected final void sendBytes(byte[] data, int offset, int length) {
		onReportData(data, offset, length);
	}
}

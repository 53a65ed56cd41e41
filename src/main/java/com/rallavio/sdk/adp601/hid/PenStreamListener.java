/*
 * Callback contract for pen stream events: samples with page address, coordinates and pressure,
 * pen down and up, status bytes, session start and disconnect, each returning an int.
 */
package com.rallavio.sdk.adp601.hid;

public interface PenStreamListener {

    public int onPenStroke(long timeStamp, long pageAddress, short x, short y, byte pressure);

    public int onPenDown();

    public int onPenUp();

    public int onNoCoord2(int eventType);

    public int onBatteryStatus(byte batteryStatus);

    public int onMemoryStatus(byte memoryStatus);

    public int onNewSession2(long timeStamp, int vid, int pid, String penSerial);

    public int onDisconnected2();

}

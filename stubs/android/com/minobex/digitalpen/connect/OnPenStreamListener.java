// Stand-in for the pen vendor SDK (a device that can't be had): what the pen writes and reports.
package com.minobex.digitalpen.connect;

public interface OnPenStreamListener {
    int onNewSession(long timeStamp, int vid, int pid, String penSerial, String swVer);

    int onPendown();

    int onCoord(long timeStamp, long pageAddress, short x, short y, int force);

    int onPenup();

    int onNoCoord(int eventType);

    int onRemainBattery(int percent);

    int onMemoryFillLevel(int percent);

    int onSoundStatus(byte allSound, byte sleepSound);

    int onDisconnected();
}

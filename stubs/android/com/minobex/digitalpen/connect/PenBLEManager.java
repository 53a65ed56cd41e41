// Stand-in for the pen vendor SDK (a device that can't be had): a Bluetooth pen, connected by this
// app's pen service (PGPenService) at the address a scan found.
package com.minobex.digitalpen.connect;

import com.minobex.digitalpen.MinobexManager;
import com.minobex.digitalpen.common.LogUtil;
import com.rallavio.android.penservice.common.PageAddress;

public class PenBLEManager {
    private OnPenStreamListener stream;
    private OnPenConnectListener connection;
    private PenServiceLink link;

    private PenBLEManager() {
    }

    /** Null unless the licence is verified (see PenLicence: no licence can be, here). */
    public static PenBLEManager create(byte[] licence) {
        return PenLicence.verified(licence) ? new PenBLEManager() : null;
    }

    public void setOnPenStreamListener(OnPenStreamListener listener) {
        stream = listener;
    }

    public void setOnPenConnectListener(OnPenConnectListener listener) {
        connection = listener;
    }

    public void connect(String name, String address) {
        disconnect();
        link = new PenServiceLink(MinobexManager.mContext, address);
        link.stream = stream;
        link.connection = connection;
        link.bind();
    }

    public void disconnect() {
        if (link != null) {
            if (link.service != null) {
                link.service.disconnectBt();
            }
            link.unbind();
            link = null;
        }
    }

    public void requestBatInfo() {
        if (link != null && link.service != null) {
            link.service.requestBatteryStatus();
        }
    }

    public void requestMemInfo() {
        if (link != null && link.service != null) {
            link.service.requestMemoryStatus();
        }
    }

    /** The pen service has no command for hover, memory erase or sounds. */
    public void requestHoverMode(boolean on) {
        LogUtil.d("hover mode is not supported by the pen service");
    }

    public void clearMemery() {
        LogUtil.d("clearing the pen memory is not supported by the pen service");
    }

    public void allSoundOn() {
        LogUtil.d("pen sounds are not supported by the pen service");
    }

    public void allSoundOff() {
        LogUtil.d("pen sounds are not supported by the pen service");
    }

    /** "section.shelf.book.page" */
    public String getPageAddr(long pageAddress) {
        return new PageAddress(pageAddress).toString();
    }

    public int getShelfNum(long pageAddress) {
        return part(pageAddress, 1);
    }

    public int getBookNum(long pageAddress) {
        return part(pageAddress, 2);
    }

    public int getPageNum(long pageAddress) {
        return part(pageAddress, 3);
    }

    private int part(long pageAddress, int index) {
        return Integer.parseInt(getPageAddr(pageAddress).split("\\.")[index]);
    }

    public String getVidStr(int vid) {
        return String.format("%04X", vid);
    }

    public String getPidStr(int pid) {
        return String.format("%04X", pid);
    }
}

// Stand-in for the pen vendor SDK (a device that can't be had): a pen reached through this app's
// pen service (PGPenService), which watches the USB port for a pen.
package com.minobex.digitalpen.connect;

import com.minobex.digitalpen.MinobexManager;

public class PenServiceManager {
    private final PenServiceLink link = new PenServiceLink(MinobexManager.mContext, null);

    private PenServiceManager() {
    }

    /** Null unless the licence is verified (see PenLicence: no licence can be, here). */
    public static PenServiceManager create(byte[] licence) {
        return PenLicence.verified(licence) ? new PenServiceManager() : null;
    }

    public void setOnPenStreamListener(OnPenStreamListener listener) {
        link.stream = listener;
    }

    public void setOnPenConnectListener(OnPenConnectListener listener) {
        link.connection = listener;
    }

    public void bindService() {
        link.bind();
    }

    public void unBindService() {
        link.unbind();
    }

    public int penGetState() {
        return link.state();
    }
}

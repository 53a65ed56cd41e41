// Stand-in for the pen vendor SDK (a device that can't be had): what it tells of the pen's connection.
package com.minobex.digitalpen.connect;

public interface OnPenConnectListener {
    void onPenServiceStarted();

    void onConnected(int penType);

    void onConnectFailed(int reasonCode);
}

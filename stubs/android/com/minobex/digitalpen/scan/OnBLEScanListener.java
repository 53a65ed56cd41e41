// Stand-in for the pen vendor SDK (a device that can't be had): a pen found by a scan.
package com.minobex.digitalpen.scan;

import android.bluetooth.BluetoothDevice;

public interface OnBLEScanListener {
    void onDeviceFound(BluetoothDevice device);
}

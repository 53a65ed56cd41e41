// Stand-in for the pen vendor's SDK (a device that can't be had): told of each device a scan finds.
package com.minobex.digitalpen.scan;

import android.bluetooth.BluetoothDevice;

public interface OnBLEScanListener {
    void onDeviceFound(BluetoothDevice device);
}

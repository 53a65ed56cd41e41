// Stand-in for the pen vendor's SDK (a device that can't be had): a Bluetooth LE scan through the
// platform's scanner, reporting each device found to the listener.
package com.minobex.digitalpen.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

public class BLEScanManager {
    private final OnBLEScanListener listener;
    private final BluetoothAdapter.LeScanCallback callback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            listener.onDeviceFound(device);
        }
    };

    public BLEScanManager(Context context, OnBLEScanListener listener) {
        this.listener = listener;
    }

    public void start() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            adapter.startLeScan(callback);
        }
    }

    public void stop() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            adapter.stopLeScan(callback);
        }
    }

    /** Stops scanning for good. */
    public void Destory() {
        stop();
    }
}

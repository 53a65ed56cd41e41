// Stand-in for the pen vendor SDK's scanner (a device that can't be had): it finds pens with the
// platform's Bluetooth LE scan and hands each device the scan reports to the listener.
package com.minobex.digitalpen.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;

public class BLEScanManager {
    private final BluetoothAdapter adapter;
    private final OnBLEScanListener listener;
    private BluetoothLeScanner scanner;
    private final ScanCallback callback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            listener.onDeviceFound(result.getDevice());
        }
    };

    public BLEScanManager(Context context, OnBLEScanListener listener) {
        this.adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        this.listener = listener;
    }

    /** Scans until stop(); does nothing while Bluetooth is off or a scan runs. */
    public void start() {
        if (scanner == null && adapter != null && adapter.isEnabled()) {
            scanner = adapter.getBluetoothLeScanner();
            if (scanner != null) {
                scanner.startScan(callback);
            }
        }
    }

    public void stop() {
        if (scanner != null) {
            scanner.stopScan(callback);
            scanner = null;
        }
    }

    public void Destory() {
        stop();
    }
}

/*
 * Makes one Bluetooth connect attempt on a background thread to the service's btAddress, saves the
 * address on success, and turns a pending cancel into result code 4. A nonzero result goes to the
 * service's connect listener, if one is set, and btConnecting is cleared when the thread ends.
 */
package com.rallavio.android.penservice.hid;

import android.util.Log;

final class BluetoothConnectThread extends Thread {

    private PGPenService service;
    private int retryCount = 1;
    private int resultCode;

    BluetoothConnectThread(PGPenService service) {
        this.service = service;
    }


    @Override
    public final void run() {
        Log.e("PGPenService", "[AIDL] #BTCONNECT# ..... ");
        Log.e("PGPenService", "[AIDL] #BTCONNECT# ..... ConnectBluetoothThread() - started. retry count --> " + this.retryCount);
        while (true) {
            this.resultCode = service.startBluetoothConnect( this.service.btAddress);
            if (this.resultCode == 0) {
                Log.d("PGPenService", "[AIDL] #BTCONNECT# ..... Succeeded]");
                service.setBtAddress(service.btAddress);
                this.retryCount = 0;
            }
            // The cancel check comes after the attempt, so a cancel during a successful connect
            // still turns the result into 4 and reports it as a failure.
            if (this.service.btConnectCancelled) {
                Log.d("PGPenService", "[AIDL] #BTCONNECT# ..... got canceling");
                this.resultCode = 4;
                this.service.btConnectCancelled = false;
                this.retryCount = 0;
            }
            // retryCount starts at 1, so one attempt drops it to 0 and the loop exits; success or
            // cancel set it to 0 first, giving -1, which also exits.
            this.retryCount--;
            if (this.retryCount <= 0) {
                break;
            }
        }
        Log.e("PGPenService", "[AIDL] #BTCONNECT# ..... ConnectBluetoothThread() - exited. resonCode --> " + this.resultCode);
        Log.e("PGPenService", "[AIDL] #BTCONNECT# ..... ");
        if (this.service.connectListener != null && this.resultCode != 0) {
            this.service.connectListener.notifyConnectFailed(this.resultCode);
        }
        this.service.btConnecting = false;
    }
}

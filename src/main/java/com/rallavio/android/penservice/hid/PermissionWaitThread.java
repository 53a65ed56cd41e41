/*
 * Polls every 100 ms until a USB pen can be started. While no permission is recorded and the SDK
 * is not connected, it asks the service to find the device. Once a device is known and no
 * permission request is pending, it calls checkUsbPermission2, and if that returns true it starts
 * the listener that matches the vendor:product id. The loop ends when monitorStopped becomes true,
 * whether this thread or another sets it, or when the sleep is interrupted.
 */
package com.rallavio.android.penservice.hid;

import android.hardware.usb.UsbDevice;
import android.util.Log;

final class PermissionWaitThread extends Thread {
    private PGPenService service;

    public PermissionWaitThread(PGPenService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        Log.e("PGPenService", "[PGService:Startup] ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
        Log.e("PGPenService", "[PGService:Startup] run() entered  ");
        // Cleared at the start so a stop flag left from an earlier run does not end this run at
        // once.
        this.service.monitorStopped = false;
        while (true) {
            if (this.service.monitorStopped)
                break;
            Log.i("PGPenService", "[PGService:Startup] Permission: " + this.service.usbPermissionGranted + " Current connect state: " + Boolean.toString(this.service.penSdk.connected));
            if (!this.service.usbPermissionGranted && !this.service.penSdk.connected) {
                // The device is looked up once and cached on the service; a null result stays
                // null, so the next pass looks it up again.
                if (this.service.usbDevice==null)
                    this.service.usbDevice =service.enumerateUsbPenDevice();

                UsbDevice usbDevice = this.service.usbDevice;
                // A pending permission request blocks any new check; UsbEventReceiver clears the
                // flag when the grant or denial arrives.
                if ((usbDevice != null) && (PGPenService.usbPermissionRequested==false)) {
                    Log.e("PGPenService", "[PGService:Startup] Got m_usbDevice !! ");

                    if (service.checkUsbPermission2(usbDevice)) {
                        Log.e("PGPenService", "[PGService:Startup] Got UsbPermission()!!!");

                        if (String.format("%04X:%04X", new Object[]{Integer.valueOf(usbDevice.getVendorId()), Integer.valueOf(usbDevice.getProductId())}).equals("1E61:1F00")) {

                            Log.e("PGPenService", "[PGService:Startup] penPGD601StartListen() !!!!");

                            service.startPgd601Listen();
                        } else if (String.format("%04X:%04X", new Object[]{Integer.valueOf(usbDevice.getVendorId()), Integer.valueOf(usbDevice.getProductId())}).equals("1E61:0501")) {

                            Log.d("PGPenService", "[PGService:Startup] penTDN101StartListen() !!!!");

                            service.startTdn101Listen();
                        }
                    }
                    // Set whether or not checkUsbPermission2 returned true, so the thread stops
                    // after this single check; the sleep below still runs before the loop sees the
                    // flag.
                    this.service.monitorStopped = true;
                } else {
                    Log.e("PGPenService","[PGService:Startup] m_usbDevice is null or m_bUsbPermissionReq is Pending");
                }
            }
            try {
                sleep(100L);
            } catch (InterruptedException interruptedException) {
                interruptedException.printStackTrace();
                break;
            }
        }
        // Cleared again on exit, so the flag reads false whenever no monitor thread is running.
        this.service.monitorStopped = false;
        Log.e("PGPenService", "[PGService:Startup] run() exited");
        Log.e("PGPenService", "[PGService:Startup] ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
        Log.e("PGPenService", "[PGService:Startup] ");
    }
}

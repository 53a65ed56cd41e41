/*
 * Reacts to USB broadcasts for the service. An attach restarts the USB monitor. A permission
 * result either starts the matching pen listener or reports connect failure 1. A detach of one of
 * the two pen ids, or a detach with no device extra, resets the permission, device and connection
 * state and stops the monitor. Other actions are only logged.
 */
package com.rallavio.android.penservice.hid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

final class UsbEventReceiver extends BroadcastReceiver {
    private PGPenService service;

    UsbEventReceiver(PGPenService service) {
        this.service = service;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Log.e("PGPenService", "[PGPenService:BroadcastReceiver:Startup] onReceive, Action is " + intent.getAction().toString());

        // The system attach action and the package's own attach action are handled alike: they
        // restart the monitor and do nothing else.
        if (intent.getAction().equals("android.hardware.usb.action.USB_DEVICE_ATTACHED")
                || intent.getAction().equals("com.rallavio.android.penservice.hid.ACTION_USB_DEVICE_ATTACHED")) {
            Log.e("PGPenService", "[PGPenService:BroadcastReceiver:Startup] Event of ACTION_USB_DEVICE_ATTACHED");
            service.startUsbMonitor();
            return;
        }
        if (intent.getAction().equals("ch.serverbox.android.USB")) {
            Log.e("PGPenService", "[PGPenService:BroadcastReceiver:Startup] Event USB PERMISSION !!!");
            // A missing extra reads as false, so a permission intent without the grant flag counts
            // as a denial.
            if (!intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                Log.e("PGPenService", "[PGPenService:BroadcastReceiver:Startup] Permission not granted :(");
                // Clearing this flag lets PermissionWaitThread check the device again, because it
                // skips devices while a request is pending.
                PGPenService.usbPermissionRequested = false;
                if (service.connectListener != null) {
                    Log.d("PGPenService", "[PGPenService:BroadcastReceiver:Startup:PenEvent] m_penConnectListener.onConnectFailed() - 1");
                    service.connectListener.notifyConnectFailed(1);
                    return;
                }
            } else {
                Log.e("PGPenService", "[PGPenService:BroadcastReceiver:Startup] Event USB permission granted!!!");
                // The monitor stops before the device is checked, so it also stays stopped when
                // the device is missing or unknown, and then only failure 1 is reported.
                service.stopUsbMonitor();
                PGPenService.usbPermissionRequested = false;

                UsbDevice usbDevice = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (usbDevice != null) {
                    if (String.format("%04X:%04X", new Object[]{Integer.valueOf(usbDevice.getVendorId()), Integer.valueOf(usbDevice.getProductId())}).equals("1E61:1F00")) {

                        // usbPermissionGranted keeps PermissionWaitThread from searching again,
                        // and the detach branch uses it to decide whether to call disconnect on
                        // the SDK.
                        service.usbPermissionGranted = true;

                        service.startPgd601Listen();
                        return;
                    }

                    if (String.format("%04X:%04X", new Object[]{Integer.valueOf(usbDevice.getVendorId()), Integer.valueOf(usbDevice.getProductId())}).equals("1E61:0501")) {
                        Log.d("PGPenService", "[PGPenService:BroadcastReceiver:Startup] Found USBPEN TDN-101 !!!!");

                        service.usbPermissionGranted = true;

                        service.startTdn101Listen();
                        return;
                    }
                    Log.d("PGPenService", "[PGPenService:BroadcastReceiver:Startup] onConnectFailed() !!!!");
                    if (service.connectListener != null) {
                        service.connectListener.notifyConnectFailed(1);
                    }
                    return;
                } else {
                    Log.d("PGPenService", "[PGPenService:BroadcastReceiver:Startup] onConnectFailed() !!!!");
                    if (service.connectListener != null) {
                        service.connectListener.notifyConnectFailed(1);
                    }
                }
            }
        } else if (intent.getAction().equals("android.hardware.usb.action.USB_DEVICE_DETACHED")) {
            Log.d("PGPenService", "[PGPenService:BroadcastReceiver:Startup] ACTION_USB_DEVICE_DETACHED ----------------------");
            // Only the pen's own detach resets the pen state; other devices are ignored.
            UsbDevice detachedDevice = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            // A detach intent with no device extra skips this filter and still resets the pen
            // state.
            if (detachedDevice != null) {
                String detachedIds = String.format("%04X:%04X", new Object[]{Integer.valueOf(detachedDevice.getVendorId()), Integer.valueOf(detachedDevice.getProductId())});
                if (!detachedIds.equals("1E61:1F00") && !detachedIds.equals("1E61:0501")) {
                    return;
                }
            }
            PGPenService.usbPermissionRequested = false;
            // The SDK is disconnected only if permission had been granted. The fields below are
            // reset either way, so the next attach and permission cycle starts from an empty
            // state.
            if (service.usbPermissionGranted)
                service.penSdk.disconnect();
            service.usbPermissionGranted = false;
            service.usbDevice = null;
            service.penSdk.connected = false;

            service.stopUsbMonitor();
        } else {
            Log.e("PGPenService", "[PGPenService:BroadcastReceiver:Startup] other usb otg event ---> " + intent.getAction());
        }
    }
}

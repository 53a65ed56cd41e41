// Stand-in for the pen vendor SDK (a device that can't be had): the pen is this app's pen service
// (PGPenService), bound with its action; its events reach the SDK's listeners on the main thread.
package com.minobex.digitalpen.connect;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.rallavio.android.penservice.hid.IRemotePGPenService;
import com.rallavio.android.penservice.hid.IRemotePGPenServiceEventCallback$Stub;

final class PenServiceLink extends IRemotePGPenServiceEventCallback$Stub implements ServiceConnection {
    private final Context context;
    /** The Bluetooth pen to connect; null to take the pen the service finds on the USB port. */
    private final String btAddress;
    private final Handler main = new Handler(Looper.getMainLooper());
    OnPenStreamListener stream;
    OnPenConnectListener connection;
    IRemotePGPenService service;

    PenServiceLink(Context context, String btAddress) {
        this.context = context;
        this.btAddress = btAddress;
    }

    void bind() {
        Intent intent = new Intent("rallavio.penservice.hid.intent.action.bindMessageService");
        context.bindService(intent.setPackage(context.getPackageName()), this, Context.BIND_AUTO_CREATE);
    }

    void unbind() {
        if (service != null) {
            service.unregisterCallback(this);
            service = null;
        }
        context.unbindService(this);
    }

    int state() {
        return service == null ? 0 : service.getState();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        service = (IRemotePGPenService) binder.queryLocalInterface(
                "com.rallavio.android.penservice.hid.IRemotePGPenService");
        service.registerCallback(this);
        if (connection != null) {
            connection.onPenServiceStarted();
        }
        if (btAddress == null) {
            service.startUsbMonitoring();
        } else {
            service.connectBt(btAddress);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        service = null;
    }

    @Override
    public void onConnected() {
        final int type = service.getType();
        main.post(() -> { if (connection != null) connection.onConnected(type); });
    }

    @Override
    public void onError(int reason) {
        main.post(() -> { if (connection != null) connection.onConnectFailed(reason); });
    }

    @Override
    public void onPenEvent(long time, int vid, int pid, String serial) {
        main.post(() -> { if (stream != null) stream.onNewSession(time, vid, pid, serial, null); });
    }

    @Override
    public void onPenSwitch(byte down) {
        main.post(() -> { if (stream != null) stream.onPendown(); });
    }

    @Override
    public void onPenPacket(long time, long page, int x, int y, byte force) {
        main.post(() -> { if (stream != null) stream.onCoord(time, page, (short) x, (short) y, force); });
    }

    @Override
    public void onStreamingPaused() {
        main.post(() -> { if (stream != null) stream.onPenup(); });
    }

    @Override
    public void onStatus(int status) {
        main.post(() -> { if (stream != null) stream.onNoCoord(status); });
    }

    @Override
    public void onBatteryLevel(int level) {
        main.post(() -> { if (stream != null) stream.onRemainBattery(level); });
    }

    @Override
    public void onMemoryStatus(int level) {
        main.post(() -> { if (stream != null) stream.onMemoryFillLevel(level); });
    }

    @Override
    public void onDisconnected() {
        main.post(() -> { if (stream != null) stream.onDisconnected(); });
    }

    @Override
    public void onButtonEvent(byte button) {
    }
}

/*
 * Fans out pen connection results to the registered remote callbacks. Each method begins a
 * broadcast over the static IRemotePenManager.callbacks and calls one callback method per entry by
 * index. It then ends the broadcast, on the normal path and on the RemoteException path alike.
 * notifyConnected calls onConnected and notifyConnectFailed calls onError with the reason. Both
 * methods read the same shared registrations.
 */
package com.rallavio.sdk.adp601.hid;

import android.os.RemoteException;
import android.util.Log;

import com.rallavio.android.penservice.hid.IRemotePGPenServiceEventCallback;
import com.rallavio.android.penservice.hid.IRemotePenManager;

/**
 * Delivers pen connection events to every callback registered in IRemotePenManager.callbacks.
 */
public class PenEventBroadcaster {
    /**
     * penType goes only into the log, since each callback's onConnected takes no arguments.
     */
    public void notifyConnected(int penType) {
        try {
            Log.d("IRemotePenManager", "[PGPenService:AIDL:PenEvent] onConnected() ~~~ penType : " + penType);
            // beginBroadcast returns the snapshot size. Items 0 to count-1 are read by index, and
            // finishBroadcast below ends the broadcast.
            int count = IRemotePenManager.callbacks.beginBroadcast();
            Log.d("IRemotePenManager", "[PGPenService:AIDL:PenEvent] ..... beginBroadcast for N: " + count);
            int i=0;
            // For example, with three callbacks count is 3 and indexes 0, 1 and 2 are visited.
            // With none registered the loop body never runs and the broadcast is ended at once.
            while(i < count) {
                Log.d("IRemotePenManager", "[PGPenService:AIDL:PenEvent] ..... get broadcast items()");
                IRemotePGPenServiceEventCallback item = IRemotePenManager.callbacks.getBroadcastItem(i);
                // A null entry is logged and skipped, and the loop goes on with the next callback.
                if(item != null) {
                    item.onConnected();
                    Log.d("IRemotePenManager", "[PGPenService:AIDL:PenEvent] ..... onConnected() is processed...OK!!!");
                }
                else {
                    Log.e("IRemotePenManager", "[PGPenService:AIDL:PenEvent] ..... onConnected() is NOT processed...NG!!!");
                }
                ++i;
            }
            IRemotePenManager.callbacks.finishBroadcast();
        }
        catch(RemoteException remoteException) {
            Log.d("IRemotePenManager", "[PGPenService:AIDL:PenEvent] ..... RemoteException : " + remoteException.getMessage());
            remoteException.printStackTrace();
            IRemotePenManager.callbacks.finishBroadcast();
        }
    }

    /**
     * Same broadcast as notifyConnected, passing reasonCode to each callback's onError.
     */
    public void notifyConnectFailed(int reasonCode) {
        try {
            Log.d("IRemotePenManager", "[PGPenService:AIDL:PenEvent] onConnectFailed() ~~~ reasonCode : " + reasonCode);
            int count = IRemotePenManager.callbacks.beginBroadcast();
            Log.d("IRemotePenManager", "[PGPenService:AIDL:PenEvent] ..... beginBroadcast for N: " + count);
            int i=0;
            while(i < count) {
                Log.d("IRemotePenManager", "[PGPenService:AIDL:PenEvent] ..... get broadcast items()");
                IRemotePGPenServiceEventCallback item = IRemotePenManager.callbacks.getBroadcastItem(i);
                if(item != null) {
                    // reasonCode passes through unchanged on onError, the same method
                    // PgcResultBroadcaster uses for its result codes, so callbacks receive both
                    // kinds of code through one entry point.
                    item.onError(reasonCode);
                    Log.d("IRemotePenManager", "[PGPenService:AIDL:PenEvent] ..... onConnectFailed() is processed...OK!!!");
                }
                else {
                    Log.e("IRemotePenManager", "[PGPenService:AIDL:PenEvent] ..... onConnectFailed() is NOT processed...NG!!!");
                }
                ++i;
            }
            IRemotePenManager.callbacks.finishBroadcast();
            Log.d("IRemotePenManager", "[PGPenService:AIDL:PenEvent] ..... finishBroadcast()");
        }
        catch(RemoteException remoteException) {
            Log.d("IRemotePenManager", "[PGPenService:AIDL:PenEvent] ..... RemoteException : " + remoteException.getMessage());
            remoteException.printStackTrace();
            IRemotePenManager.callbacks.finishBroadcast();
        }
    }
}

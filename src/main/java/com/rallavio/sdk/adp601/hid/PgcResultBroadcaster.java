/*
 * Sends one result code to the first registered remote callback through onError, wrapping that
 * single call in a begin and finish of the broadcast.
 */
package com.rallavio.sdk.adp601.hid;

import android.os.RemoteException;
import android.util.Log;

import com.rallavio.android.penservice.hid.IRemotePGPenServiceEventCallback;
import com.rallavio.android.penservice.hid.IRemotePenManager;

public class PgcResultBroadcaster {
    /**
     * Reports resultCode to the first registered callback only, through onError. StreamEventRelay
     * passes 1 on a new session and 2 on a disconnect.
     */
    public void notifyPgcResult(int resultCode) {
        try {
            Log.d("IRemotePenManager", "[PGPenService:AIDL:PenEvent] onPGCResult() ~~~ ");
            int count = IRemotePenManager.callbacks.beginBroadcast();
            try {
                // With no callbacks registered, count is 0 and nothing is sent, yet the finally
                // still ends the broadcast.
                if(count > 0) {
                    IRemotePGPenServiceEventCallback item = IRemotePenManager.callbacks.getBroadcastItem(0);
                    item.onError(resultCode);
                }
            }
            finally {
                IRemotePenManager.callbacks.finishBroadcast();
            }
        }
        catch(RemoteException remoteException) {
            Log.d("IRemotePenManager", "[PGPenService:AIDL:PenEvent] ..... RemoteException : " + remoteException.getMessage());
            remoteException.printStackTrace();
        }
    }
}

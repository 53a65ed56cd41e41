/*
 * Forwards pen events from the SDK to every client callback in IRemotePenManager.callbacks, with
 * one callback method per event: pen up to onStreamingPaused, pen down to onPenSwitch, strokes to
 * onPenPacket, session start to onPenEvent, no-coordinate events to onStatus, battery and memory
 * to their own methods, and disconnect to onDisconnected. Every method uses the same pattern:
 * beginBroadcast, call each non-null item in index order, finishBroadcast, then return 0. A
 * RemoteException from one client skips the clients after it for that event, is logged, and the
 * broadcast is finished in the catch; the method still returns 0.
 */
package com.rallavio.android.penservice.hid;

import android.os.RemoteException;
import android.util.Log;

import com.rallavio.sdk.adp601.hid.PenStreamListener;

/**
 * Relays pen events from the SDK to every client callback registered with IRemotePenManager.
 */
final class PenEventDispatcher implements PenStreamListener {
    /**
     * A pen lift reaches clients as onStreamingPaused, while a pen down goes through
     * onPenSwitch(1), so clients see the two states through different callbacks.
     */
    @Override
    public final int onPenUp() {
        int count;
        try {
            Log.d("IRemotePenManager",
                    "[PGPenService:AIDL:PenEvent] onPenup() ~~~ ");
            // count is the snapshot size. getBroadcastItem is valid only for indices 0 to count-1, and
            // only until finishBroadcast. Clients that register or die during the loop do not
            // change count.
            count = IRemotePenManager.callbacks
                    .beginBroadcast();
            Log.d("IRemotePenManager",
                    "[AIDL] ..... beginBroadcast for N: " + count);
            for (int index = 0; index < count; index++)
            {
                Log.d("IRemotePenManager", "[AIDL] ..... get broadcast items()");
                IRemotePGPenServiceEventCallback cb = IRemotePenManager.callbacks
                        .getBroadcastItem(index);

                // A null item is logged and skipped, so the loop still reaches the clients that
                // come after it.
                if (cb != null) {
                    cb.onStreamingPaused();
                    Log.d("IRemotePenManager", "[AIDL] ..... onPenup() is processed...OK!!!");
                } else {
                    Log.e("IRemotePenManager", "[AIDL] ..... onPenup() is NOT processed...NG!!!");
                }

            }

            // This also runs when count is 0, which keeps begin and finish paired.
            IRemotePenManager.callbacks
                    .finishBroadcast();

            return 0;
        } catch (RemoteException e1) {
            Log.d("IRemotePenManager", "[AIDL] ..... RemoteException : " + e1.getMessage());
            e1.printStackTrace();
            // The exception leaves the loop before the normal finishBroadcast, so this call is
            // what ends the broadcast; without it, the next beginBroadcast on the same list would
            // throw IllegalStateException.
            IRemotePenManager.callbacks.finishBroadcast();
        }
        // Reached only after a RemoteException: the failure is logged but never signalled, so the
        // SDK sees 0 here as well.
        return 0;
    }

    @Override
    public final int onBatteryStatus(byte eBattery) {
        int count;
        try {
            Log.d("IRemotePenManager",
                    "[PGPenService:AIDL:PenEvent] onBatteryStatusUpdated() ~~~ " + eBattery);
            count = IRemotePenManager.callbacks
                    .beginBroadcast();

            // With zero clients this branch is skipped, and the broadcast is still finished below
            // before returning 0. Only the loop and its log line depend on count.
            if (count != 0) {
                Log.d("IRemotePenManager",
                        "[PGPenService:AIDL:PenEvent] ..... beginBroadcast for N: " + count);
                for (int index = 0; index < count; index++) {
                    Log.d("IRemotePenManager", "[PGPenService:AIDL:PenEvent] ..... get broadcast items()");
                    IRemotePGPenServiceEventCallback cb = IRemotePenManager.callbacks
                            .getBroadcastItem(index);

                    if (cb != null) {
                        // The battery byte goes to clients exactly as the SDK reported it, with no
                        // scaling or range check here.
                        cb.onBatteryLevel(eBattery);
                        Log.d("IRemotePenManager", "[PGPenService:AIDL:PenEvent] ..... onBatteryStatusUpdated() is processed...OK!!!");
                    } else {
                        Log.e("IRemotePenManager", "[PGPenService:AIDL:PenEvent] ..... onBatteryStatusUpdated() is NOT processed...NG!!!");
                    }
                }
                IRemotePenManager.callbacks
                        .finishBroadcast();

                return 0;
            }
            IRemotePenManager.callbacks
                    .finishBroadcast();

            return 0;
        } catch (RemoteException e1) {
            Log.d("IRemotePenManager", "[PGPenService:AIDL:PenEvent] ..... RemoteException : " + e1.getMessage());
            e1.printStackTrace();
            // Ends the broadcast that the thrown exception cut short inside the loop, so the next
            // event can begin a new one.
            IRemotePenManager.callbacks.finishBroadcast();
        }
        return 0;
    }

    @Override
    public final int onNoCoord2(int eventType) {
        int count;
        try {
            Log.d("IRemotePenManager",
                    "[PGPenService:AIDL:PenEvent] onNoCoord() ~~~ eventType : " + eventType);
            count = IRemotePenManager.callbacks
                    .beginBroadcast();

            Log.d("IRemotePenManager",
                    "[AIDL] ..... beginBroadcast for N: " + count);
            for (int index = 0; index < count; index++) {
                Log.d("IRemotePenManager", "[AIDL] ..... get broadcast items()");
                IRemotePGPenServiceEventCallback cb = IRemotePenManager.callbacks
                        .getBroadcastItem(index);

                if (cb != null) {

                    // The SDK's eventType is passed on unchanged as the status code, so clients
                    // must read the same codes the SDK uses.
                    cb.onStatus(eventType);
                    Log.d("IRemotePenManager", "[AIDL] ..... onNoCoord() is processed...OK!!!");
                } else {
                    Log.e("IRemotePenManager", "[AIDL] ..... onNoCoord() is NOT processed...NG!!!");
                }
            }

            IRemotePenManager.callbacks
                    .finishBroadcast();

            return 0;

        } catch (RemoteException e1) {
            Log.d("IRemotePenManager", "[AIDL] ..... RemoteException : " + e1.getMessage());
            e1.printStackTrace();
            IRemotePenManager.callbacks.finishBroadcast();
        }
        return 0;
    }

    @Override
    public final int onNewSession2(long nTimeStamp, int nVid, int nPid, String penSerial) {
        int count;
        try {
            Log.d("IRemotePenManager",
                    "[PGPenService:AIDL:PenEvent] onNewSession() ~~~ ");
            // Each session field gets its own log line before any client is called, so the values
            // are logged even when no client is registered.
            Log.d("IRemotePenManager", "[PGPenService:AIDL:PenEvent] ..... nTimeStamp : " + nTimeStamp);
            Log.d("IRemotePenManager", "[PGPenService:AIDL:PenEvent] ..... nVid : " + nVid);
            Log.d("IRemotePenManager", "[PGPenService:AIDL:PenEvent] ..... nPid : " + nPid);
            Log.d("IRemotePenManager", "[PGPenService:AIDL:PenEvent] ..... penSerial : " + penSerial);
            count = IRemotePenManager.callbacks
                    .beginBroadcast();
            Log.d("IRemotePenManager",
                    "[PGPenService:AIDL:PenEvent] ..... beginBroadcast for N: " + count);
            for (int index = 0; index < count; index++) {
                Log.d("IRemotePenManager", "[PGPenService:AIDL:PenEvent] ..... get broadcast items()");
                IRemotePGPenServiceEventCallback cb = IRemotePenManager.callbacks
                        .getBroadcastItem(index);
                if (cb != null) {
                    // Timestamp, vendor id, product id and serial reach onPenEvent in the order
                    // this method received them.
                    cb.onPenEvent(nTimeStamp, nVid, nPid, penSerial);
                    Log.d("IRemotePenManager", "[PGPenService:AIDL:PenEvent] ..... onNewSession() is processed...OK!!!");
                } else {
                    Log.e("IRemotePenManager", "[PGPenService:AIDL:PenEvent] ..... onNewSession() is NOT processed...NG!!!");
                }
            }
            IRemotePenManager.callbacks
                    .finishBroadcast();
            return 0;
        } catch (RemoteException e1) {
            Log.d("IRemotePenManager", "[PGPenService:AIDL:PenEvent] ..... RemoteException : " + e1.getMessage());
            e1.printStackTrace();
            IRemotePenManager.callbacks.finishBroadcast();
        }
        return 0;
    }

    @Override
    public final int onPenStroke(long nTimeStamp, long nAbsoluteTime, short x, short y,
                       byte nPressure) {
        int count;
        try {
            Log.d("IRemotePenManager",
                    "[PGPenService:AIDL:PenEvent] onCoord() ~~~ ");
            // This runs once per coordinate sample, so each stroke point adds two log lines here
            // and one more per client below.
            Log.d("IRemotePenManager", "[PGPenService:AIDL:PenEvent] ..... T: " + nTimeStamp
                    + " A:  X: " + ((int) x)
                    + " Y: " + ((int) y)
                    + " F: "
                    + ((int) nPressure));
            count = IRemotePenManager.callbacks
                    .beginBroadcast();
            Log.d("IRemotePenManager",
                    "[PGPenService:AIDL:PenEvent] ..... beginBroadcast for N: " + count);
            for (int index = 0; index < count; index++) {
                Log.d("IRemotePenManager", "[PGPenService:AIDL:PenEvent] ..... get broadcast items()");
                IRemotePGPenServiceEventCallback cb = IRemotePenManager.callbacks
                        .getBroadcastItem(index);
                if (cb != null) {
                    // Coordinates stay shorts and pressure stays a byte all the way to the client.
                    // Each stroke sample costs one binder call per registered client, in list
                    // order.
                    cb.onPenPacket(nTimeStamp, nAbsoluteTime, x, y, nPressure);
                    Log.d("IRemotePenManager", "[PGPenService:AIDL:PenEvent] ..... onCoord() is processed...OK!!!");
                } else {
                    Log.e("IRemotePenManager", "[PGPenService:AIDL:PenEvent] ..... onCoord() is NOT processed...NG!!!");
                }
            }
            IRemotePenManager.callbacks
                    .finishBroadcast();

            return 0;
        } catch (RemoteException e1) {
            Log.d("IRemotePenManager", "[PGPenService:AIDL:PenEvent] ..... RemoteException : " + e1.getMessage());
            e1.printStackTrace();
            IRemotePenManager.callbacks.finishBroadcast();
        }
        return 0;
    }

    @Override
    public final int onPenDown() {
        int count;
        try {
            Log.d("IRemotePenManager",
                    "[PGPenService:AIDL:PenEvent] onPendown() ~~~ ");
            count = IRemotePenManager.callbacks
                    .beginBroadcast();
            Log.d("IRemotePenManager",
                    "[AIDL] ..... beginBroadcast for N: " + count);
            for (int index = 0; index < count; index++) {
                Log.d("IRemotePenManager", "[AIDL] ..... get broadcast items()");
                IRemotePGPenServiceEventCallback cb = IRemotePenManager.callbacks
                        .getBroadcastItem(index);

                if (cb != null) {
                    // The switch value is fixed at 1; this class never passes any other value to
                    // onPenSwitch.
                    cb.onPenSwitch((byte) 1);
                    Log.d("IRemotePenManager", "[AIDL] ..... onPendown() is processed...OK!!!");
                } else {
                    Log.e("IRemotePenManager", "[AIDL] ..... onPendown() is NOT processed...NG!!!");
                }
            }
            IRemotePenManager.callbacks
                    .finishBroadcast();

            return 0;
        } catch (RemoteException e1) {
            Log.d("IRemotePenManager", "[AIDL] ..... RemoteException : " + e1.getMessage());
            e1.printStackTrace();
            IRemotePenManager.callbacks.finishBroadcast();
        }
        return 0;
    }

    @Override
    public final int onMemoryStatus(byte eMemory) {
        int count;
        try {
            Log.d("IRemotePenManager",
                    "[PGPenService:AIDL:PenEvent] onMemoryStatusUpdated() ~~~ " + eMemory);
            count = IRemotePenManager.callbacks
                    .beginBroadcast();

            // Same shape as onBatteryStatus: with zero clients, only the finishBroadcast below
            // runs before returning 0.
            if (count != 0) {
                Log.d("IRemotePenManager",
                        "[PGPenService:AIDL:PenEvent] ..... beginBroadcast for N: " + count);
                for (int index = 0; index < count; index++) {
                    Log.d("IRemotePenManager", "[PGPenService:AIDL:PenEvent] ..... get broadcast items()");
                    IRemotePGPenServiceEventCallback cb = IRemotePenManager.callbacks
                            .getBroadcastItem(index);

                    if (cb != null) {
                        // The memory status byte is forwarded unchanged, just like the battery
                        // byte.
                        cb.onMemoryStatus(eMemory);
                        Log.d("IRemotePenManager", "[PGPenService:AIDL:PenEvent] ..... onMemoryStatusUpdated() is processed...OK!!!");
                    } else {
                        Log.e("IRemotePenManager", "[PGPenService:AIDL:PenEvent] ..... onMemoryStatusUpdated() is NOT processed...NG!!!");
                    }
                }
                IRemotePenManager.callbacks
                        .finishBroadcast();

                return 0;
            }
            IRemotePenManager.callbacks
                    .finishBroadcast();

            return 0;

        } catch (RemoteException e1) {
            Log.d("IRemotePenManager", "[PGPenService:AIDL:PenEvent] ..... RemoteException : " + e1.getMessage());
            e1.printStackTrace();
            IRemotePenManager.callbacks.finishBroadcast();
        }
        return 0;
    }

    @Override
    public final int onDisconnected2() {
        int count;
        try {
            Log.d("IRemotePenManager",
                    "[PGPenService:AIDL:PenEvent] onDisconnected() ~~~ ");
            count = IRemotePenManager.callbacks
                    .beginBroadcast();

            // An empty list skips the loop, and the finishBroadcast after the branch still pairs
            // with the begin above.
            if (count != 0) {
                Log.d("IRemotePenManager",
                        "[PGPenService:AIDL:PenEvent] ..... beginBroadcast for N: " + count);
                for (int index = 0; index < count; index++) {
                    Log.d("IRemotePenManager", "[PGPenService:AIDL:PenEvent] ..... get broadcast items()");
                    IRemotePGPenServiceEventCallback cb = IRemotePenManager.callbacks
                            .getBroadcastItem(index);

                    if (cb != null) {
                        // Clients learn of the disconnect only through this callback; this method
                        // changes no service or SDK state.
                        cb.onDisconnected();
                        Log.d("IRemotePenManager", "[PGPenService:AIDL:PenEvent] ..... onDisconnected() is processed...OK!!!");
                    } else {
                        Log.e("IRemotePenManager", "[PGPenService:AIDL:PenEvent] ..... onDisconnected() is NOT processed...NG!!!");
                    }
                }
                IRemotePenManager.callbacks
                        .finishBroadcast();
                return 0;
            }
            IRemotePenManager.callbacks
                    .finishBroadcast();

            return 0;
        } catch (RemoteException e1) {
            Log.d("IRemotePenManager", "[PGPenService:AIDL:PenEvent] ..... RemoteException : " + e1.getMessage());
            e1.printStackTrace();
            // Any clients after the one that threw are not told of the disconnect for this event.
            IRemotePenManager.callbacks.finishBroadcast();
        }
        return 0;
    }
}

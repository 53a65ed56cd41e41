/*
 * Receives pen-service event callbacks over Binder and hands each one to an abstract method that a
 * subclass implements. The constructor registers this object under the interface descriptor. That
 * lets asInterface return it directly to callers in the same process, and wrap any other binder in
 * a proxy. onTransact picks the event by transaction code, checks the interface token, reads the
 * arguments in a fixed order and calls the matching method. The descriptor string is repeated in
 * the constructor, asInterface and every case, and all copies must stay identical.
 */
package com.rallavio.android.penservice.hid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Receiving side of the event callbacks. Event cases write nothing into the reply parcel, not even
 * the no-exception header.
 */
public abstract class IRemotePGPenServiceEventCallback$Stub extends Binder implements IRemotePGPenServiceEventCallback {
    /**
     * Numbered independently of IRemotePGPenService$Stub. They must match the codes the sending
     * side writes.
     */
    static final int TRANSACTION_onBatteryLevel = 2;
    /**
     * The eleven codes cover 1 to 11 with no gap or repeat. Because they are compile-time
     * constants used as switch labels, a repeated value would fail to compile.
     */
    static final int TRANSACTION_onButtonEvent = 10;
    static final int TRANSACTION_onConnected = 3;
    static final int TRANSACTION_onDisconnected = 5;
    static final int TRANSACTION_onError = 11;
    static final int TRANSACTION_onMemoryStatus = 7;
    static final int TRANSACTION_onPenEvent = 4;
    static final int TRANSACTION_onPenPacket = 6;
    static final int TRANSACTION_onPenSwitch = 9;
    static final int TRANSACTION_onStatus = 1;
    static final int TRANSACTION_onStreamingPaused = 8;

    public IRemotePGPenServiceEventCallback$Stub() {
        // Registering under the descriptor is what lets queryLocalInterface in asInterface find
        // this object. A different string here would force even local callers through the proxy.
        this.attachInterface((IInterface)this, "com.rallavio.android.penservice.hid.IRemotePGPenServiceEventCallback");
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    /**
     * Null gives null. A binder from this process returns the local object, so calls skip
     * parceling. Any other binder is wrapped in a PGPenServiceEventCallbackProxy.
     */
    public static IRemotePGPenServiceEventCallback asInterface(final IBinder binder) {
        IRemotePGPenServiceEventCallback asInterface;
        if (binder == null) {
            asInterface = null;
        } else {
            final IInterface queryLocalInterface = binder.queryLocalInterface("com.rallavio.android.penservice.hid.IRemotePGPenServiceEventCallback");
            // A local object of some other type registered under the same descriptor fails the
            // instanceof test. It is then wrapped in the proxy instead of causing a failed cast.
            if (queryLocalInterface != null && queryLocalInterface instanceof IRemotePGPenServiceEventCallback) {
                asInterface = (IRemotePGPenServiceEventCallback)queryLocalInterface;
            } else {
                asInterface = new PGPenServiceEventCallbackProxy(binder);
            }
        }
        return asInterface;
    }

    @Override
    public boolean onTransact(final int n, final Parcel parcel, final Parcel parcel2, final int n2) throws RemoteException {
        // Stays true for every handled code, telling Binder the call was consumed. Only the
        // default branch can change it.
        boolean b = true;
        switch (n) {
            case TRANSACTION_onStatus /* 1 */: {
                // enforceInterface reads the token the sender wrote first and throws
                // SecurityException on a mismatch. So no argument is read and no callback runs for
                // a foreign or malformed parcel.
                parcel.enforceInterface("com.rallavio.android.penservice.hid.IRemotePGPenServiceEventCallback");
                this.onStatus(parcel.readInt());
                break;
            }
            case TRANSACTION_onBatteryLevel /* 2 */: {
                parcel.enforceInterface("com.rallavio.android.penservice.hid.IRemotePGPenServiceEventCallback");
                this.onBatteryLevel(parcel.readInt());
                break;
            }
            case TRANSACTION_onConnected /* 3 */: {
                parcel.enforceInterface("com.rallavio.android.penservice.hid.IRemotePGPenServiceEventCallback");
                // Events without arguments still need the token check, since the sender writes the
                // token for every call.
                this.onConnected();
                break;
            }
            case TRANSACTION_onPenEvent /* 4 */: {
                parcel.enforceInterface("com.rallavio.android.penservice.hid.IRemotePGPenServiceEventCallback");
                // Read order is long, int, int, string, matching the parameters. The sender must
                // write them in the same order.
                this.onPenEvent(parcel.readLong(), parcel.readInt(), parcel.readInt(), parcel.readString());
                break;
            }
            case TRANSACTION_onDisconnected /* 5 */: {
                parcel.enforceInterface("com.rallavio.android.penservice.hid.IRemotePGPenServiceEventCallback");
                this.onDisconnected();
                break;
            }
            case TRANSACTION_onPenPacket /* 6 */: {
                parcel.enforceInterface("com.rallavio.android.penservice.hid.IRemotePGPenServiceEventCallback");
                // Read order is long, long, int, int, byte. A mismatch on the sending side shifts
                // every later field.
                this.onPenPacket(parcel.readLong(), parcel.readLong(), parcel.readInt(), parcel.readInt(), parcel.readByte());
                break;
            }
            case TRANSACTION_onMemoryStatus /* 7 */: {
                parcel.enforceInterface("com.rallavio.android.penservice.hid.IRemotePGPenServiceEventCallback");
                this.onMemoryStatus(parcel.readInt());
                break;
            }
            case TRANSACTION_onStreamingPaused /* 8 */: {
                parcel.enforceInterface("com.rallavio.android.penservice.hid.IRemotePGPenServiceEventCallback");
                this.onStreamingPaused();
                break;
            }
            case TRANSACTION_onPenSwitch /* 9 */: {
                parcel.enforceInterface("com.rallavio.android.penservice.hid.IRemotePGPenServiceEventCallback");
                // A single byte is read here, so the sender must write exactly one byte. A wider
                // type would misalign nothing later only because it is the last field.
                this.onPenSwitch(parcel.readByte());
                break;
            }
            case TRANSACTION_onButtonEvent /* 10 */: {
                parcel.enforceInterface("com.rallavio.android.penservice.hid.IRemotePGPenServiceEventCallback");
                this.onButtonEvent(parcel.readByte());
                break;
            }
            case TRANSACTION_onError /* 11 */: {
                parcel.enforceInterface("com.rallavio.android.penservice.hid.IRemotePGPenServiceEventCallback");
                this.onError(parcel.readInt());
                break;
            }
            case 1598968902: {
                // INTERFACE_TRANSACTION: reports the descriptor without a token check.
                parcel2.writeString("com.rallavio.android.penservice.hid.IRemotePGPenServiceEventCallback");
                break;
            }
            default: {
                // Binder's own handler covers the remaining system codes and returns false for
                // codes it does not know.
                b = super.onTransact(n, parcel, parcel2, n2);
                break;
            }
        }
        return b;
    }

}

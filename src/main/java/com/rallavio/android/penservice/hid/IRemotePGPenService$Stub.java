/*
 * Receives binder calls for the pen service and turns each one into a call on the abstract
 * IRemotePGPenService methods that a subclass supplies. onTransact picks the method from the
 * transaction code and checks the interface token in the request parcel. It then reads any string
 * or binder argument, calls the method, and writes the no-exception header and any result into the
 * reply parcel. The constructor registers this object under the interface descriptor, so a caller
 * in the same process can get it back directly instead of going through parcels. Codes it does not
 * know go to Binder's own handling.
 */
package com.rallavio.android.penservice.hid;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IRemotePGPenService$Stub extends Binder implements IRemotePGPenService
{
    /**
     * Transaction codes, one per interface method. A caller must put the same number in its
     * request for the matching case in onTransact to run. Codes 1 to 19 are used here, and code 20
     * is also accepted below without a constant.
     */
    static final int TRANSACTION_cancelConnect = 6;
    static final int TRANSACTION_connectBt = 4;
    static final int TRANSACTION_disconnectBt = 5;
    static final int TRANSACTION_enumerateUsb = 9;
    static final int TRANSACTION_getBtAddress = 14;
    static final int TRANSACTION_getPenAddress = 15;
    static final int TRANSACTION_getSdkVersion = 1;
    static final int TRANSACTION_getState = 12;
    static final int TRANSACTION_getType = 13;
    static final int TRANSACTION_pauseStreaming = 10;
    static final int TRANSACTION_registerCallback = 2;
    static final int TRANSACTION_requestBatteryStatus = 17;
    static final int TRANSACTION_requestMemoryStatus = 18;
    static final int TRANSACTION_requestPgc = 19;
    static final int TRANSACTION_resumeStreaming = 11;
    static final int TRANSACTION_setPenSerial = 16;
    static final int TRANSACTION_startUsbMonitoring = 7;
    static final int TRANSACTION_stopUsbMonitoring = 8;
    static final int TRANSACTION_unregisterCallback = 3;
    
    public IRemotePGPenService$Stub() {
        // Ties the descriptor to this object, so Binder's queryLocalInterface returns it for the
        // same string and callers in the same process skip marshalling.
        this.attachInterface(this, "com.rallavio.android.penservice.hid.IRemotePGPenService");
    }
    
    @Override
    public IBinder asBinder() {
        // The stub is itself the Binder object, so the binder handed out for this service is this
        // instance.
        return this;
    }
    
    @Override
    public boolean onTransact(final int n, final Parcel parcel, final Parcel parcel2, final int n2) throws RemoteException {
        // Starts true so every handled case reports the transaction as consumed; only the default
        // branch can change it.
        boolean b = true;
        switch (n) {
            case TRANSACTION_getSdkVersion: {
                // enforceInterface reads the interface token at the head of the request and throws
                // a SecurityException if it is not this descriptor, so each case calls it before
                // reading any argument.
                parcel.enforceInterface("com.rallavio.android.penservice.hid.IRemotePGPenService");
                this.getSdkVersion();
                parcel2.writeNoException();
                // The reply body is the int 4, the same number IRemotePenManager.getSdkVersion
                // returns.
                parcel2.writeInt(4);
                break;
            }
            case TRANSACTION_registerCallback: {
                parcel.enforceInterface("com.rallavio.android.penservice.hid.IRemotePGPenService");
                final boolean registerCallback = this.registerCallback(IRemotePGPenServiceEventCallback$Stub.asInterface(parcel.readStrongBinder()));
                parcel2.writeNoException();
                int writeInt;
                // Booleans travel as ints. Because b is still true here, a successful registration
                // writes 1 and a failed one writes 0.
                if (registerCallback) {
                    writeInt = b ? 1 : 0;
                }
                else {
                    writeInt = 0;
                }
                parcel2.writeInt(writeInt);
                break;
            }
            case TRANSACTION_unregisterCallback: {
                parcel.enforceInterface("com.rallavio.android.penservice.hid.IRemotePGPenService");
                final boolean boolean1 = this.unregisterCallback(IRemotePGPenServiceEventCallback$Stub.asInterface(parcel.readStrongBinder()));
                parcel2.writeNoException();
                int writeInt2;
                // Same boolean-to-int encoding as registerCallback: 1 when the callback was
                // removed, otherwise 0.
                if (boolean1) {
                    writeInt2 = b ? 1 : 0;
                }
                else {
                    writeInt2 = 0;
                }
                parcel2.writeInt(writeInt2);
                break;
            }
            case TRANSACTION_connectBt: {
                parcel.enforceInterface("com.rallavio.android.penservice.hid.IRemotePGPenService");
                // Arguments are read in the order the caller wrote them, which here is the single
                // string that follows the interface token.
                this.connectBt(parcel.readString());
                parcel2.writeNoException();
                break;
            }
            case TRANSACTION_disconnectBt: {
                parcel.enforceInterface("com.rallavio.android.penservice.hid.IRemotePGPenService");
                this.disconnectBt();
                parcel2.writeNoException();
                break;
            }
            case TRANSACTION_cancelConnect: {
                parcel.enforceInterface("com.rallavio.android.penservice.hid.IRemotePGPenService");
                this.cancelConnect();
                parcel2.writeNoException();
                break;
            }
            case TRANSACTION_startUsbMonitoring: {
                parcel.enforceInterface("com.rallavio.android.penservice.hid.IRemotePGPenService");
                this.startUsbMonitoring();
                parcel2.writeNoException();
                break;
            }
            case TRANSACTION_stopUsbMonitoring: {
                parcel.enforceInterface("com.rallavio.android.penservice.hid.IRemotePGPenService");
                this.stopUsbMonitoring();
                parcel2.writeNoException();
                break;
            }
            case TRANSACTION_enumerateUsb: {
                parcel.enforceInterface("com.rallavio.android.penservice.hid.IRemotePGPenService");
                this.enumerateUsb();
                parcel2.writeNoException();
                break;
            }
            case TRANSACTION_pauseStreaming: {
                parcel.enforceInterface("com.rallavio.android.penservice.hid.IRemotePGPenService");
                this.pauseStreaming();
                parcel2.writeNoException();
                break;
            }
            case TRANSACTION_resumeStreaming: {
                parcel.enforceInterface("com.rallavio.android.penservice.hid.IRemotePGPenService");
                this.resumeStreaming();
                parcel2.writeNoException();
                break;
            }
            case TRANSACTION_getState: {
                parcel.enforceInterface("com.rallavio.android.penservice.hid.IRemotePGPenService");
                final int state = this.getState();
                parcel2.writeNoException();
                // The results of getState and getType go back as plain ints, so the caller must
                // read the no-exception header first and then the int.
                parcel2.writeInt(state);
                break;
            }
            case TRANSACTION_getType: {
                parcel.enforceInterface("com.rallavio.android.penservice.hid.IRemotePGPenService");
                final int type = this.getType();
                parcel2.writeNoException();
                parcel2.writeInt(type);
                break;
            }
            case TRANSACTION_getBtAddress: {
                parcel.enforceInterface("com.rallavio.android.penservice.hid.IRemotePGPenService");
                final String btAddress = this.getBtAddress();
                parcel2.writeNoException();
                // writeString accepts null, so a null address reaches the caller as a null string.
                parcel2.writeString(btAddress);
                break;
            }
            case TRANSACTION_getPenAddress: {
                parcel.enforceInterface("com.rallavio.android.penservice.hid.IRemotePGPenService");
                final String penAddress = this.getPenAddress();
                parcel2.writeNoException();
                parcel2.writeString(penAddress);
                break;
            }
            case TRANSACTION_setPenSerial: {
                parcel.enforceInterface("com.rallavio.android.penservice.hid.IRemotePGPenService");
                this.setPenSerial(parcel.readString());
                parcel2.writeNoException();
                break;
            }
            case TRANSACTION_requestBatteryStatus: {
                parcel.enforceInterface("com.rallavio.android.penservice.hid.IRemotePGPenService");
                this.requestBatteryStatus();
                parcel2.writeNoException();
                break;
            }
            case TRANSACTION_requestMemoryStatus: {
                parcel.enforceInterface("com.rallavio.android.penservice.hid.IRemotePGPenService");
                this.requestMemoryStatus();
                parcel2.writeNoException();
                break;
            }
            case TRANSACTION_requestPgc: {
                parcel.enforceInterface("com.rallavio.android.penservice.hid.IRemotePGPenService");
                this.requestPgc(parcel.readString());
                parcel2.writeNoException();
                break;
            }
            case 20: {
                // Accepted without any service call
                parcel.enforceInterface("com.rallavio.android.penservice.hid.IRemotePGPenService");
                // The reply carries only the no-exception header, so a caller of code 20 receives
                // no value.
                parcel2.writeNoException();
                break;
            }
            // This is Binder.INTERFACE_TRANSACTION. It answers a descriptor query with the
            // interface name and, unlike the other cases, reads no token from the request.
            case 1598968902: {
                parcel2.writeString("com.rallavio.android.penservice.hid.IRemotePGPenService");
                break;
            }
            default: {
                // Binder.onTransact serves the framework's own codes and returns false for unknown
                // ones, and that result is what this method then returns.
                b = super.onTransact(n, parcel, parcel2, n2);
                break;
            }
        }
        return b;
    }

}

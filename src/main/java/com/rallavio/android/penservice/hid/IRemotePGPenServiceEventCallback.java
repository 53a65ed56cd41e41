/*
 * Events the pen service sends back to a registered client, one method per event. A client passes
 * an object of this type to registerCallback, and IRemotePenManager keeps it in a
 * RemoteCallbackList. Every method can throw RemoteException because each call crosses into the
 * client's process.
 */
package com.rallavio.android.penservice.hid;

import android.os.IInterface;
import android.os.RemoteException;

public interface IRemotePGPenServiceEventCallback extends IInterface
{
    void onBatteryLevel(final int p0) throws RemoteException;
    
    void onButtonEvent(final byte p0) throws RemoteException;
    
    void onConnected() throws RemoteException;
    
    void onDisconnected() throws RemoteException;
    
    void onError(final int p0) throws RemoteException;
    
    void onMemoryStatus(final int p0) throws RemoteException;
    
    void onPenEvent(final long p0, final int p1, final int p2, final String p3) throws RemoteException;
    
    void onPenPacket(final long p0, final long p1, final int p2, final int p3, final byte p4) throws RemoteException;
    
    void onPenSwitch(final byte p0) throws RemoteException;
    
    void onStatus(final int p0) throws RemoteException;
    
    void onStreamingPaused() throws RemoteException;
}

/*
 * Lists the methods a client can call on the pen service across processes.
 * IRemotePGPenService$Stub maps each method to a transaction code, and IRemotePenManager carries
 * each one out by forwarding it to PGPenService.
 */
package com.rallavio.android.penservice.hid;

import android.os.IInterface;

/**
 * Pen service API
 * AIDL interface 
 */
public interface IRemotePGPenService extends IInterface {
	public int getSdkVersion();
	/**
	 * In IRemotePenManager, registering a callback also resumes streaming, and unregistering one
	 * pauses and resets the service.
	 */
	public boolean registerCallback(IRemotePGPenServiceEventCallback callback);
	public boolean unregisterCallback(IRemotePGPenServiceEventCallback callback);
	
	// USB Pen Interfaces
	public void startUsbMonitoring();
	public void stopUsbMonitoring();
	public void enumerateUsb();
	
	// Common Pen Interfaces
	public int getState();
	public int getType();
	public String getBtAddress();
	public String getPenAddress();
	public void setPenSerial(String serial);	
	public void pauseStreaming();
	public void resumeStreaming();
	public void disconnectBt();
	public void cancelConnect();
	public void requestBatteryStatus();
	public void requestMemoryStatus();
	public void requestPgc(final String pgcDir);
	public void connectBt(String value);
}

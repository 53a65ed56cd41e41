/*
 * Serves the pen service's binder calls by forwarding each one to a single PGPenService held in a
 * static field. getInstance must run before any call arrives. It creates the one instance, stores
 * the service, makes a fresh RemoteCallbackList for client callbacks and hands the three shared
 * listeners to the service. Callback registration is tied to streaming: registering resumes it,
 * while unregistering pauses it and resets the service. The other methods log and delegate,
 * returning the service's value where there is one.
 */
package com.rallavio.android.penservice.hid;

import android.os.RemoteCallbackList;
import android.util.Log;

import com.rallavio.sdk.adp601.hid.PenEventBroadcaster;
import com.rallavio.sdk.adp601.hid.PenStreamListener;
import com.rallavio.sdk.adp601.hid.PgcResultBroadcaster;

/**
 * AIDL 함수 선언
 */
public class IRemotePenManager extends IRemotePGPenService$Stub {	
	/**
	 * Single shared instance, created once and returned by every later getInstance call.
	 */
	private static IRemotePenManager instance = null;	
	/**
	 * These listeners are kept for the life of the process and reused by every getInstance call.
	 * penDataListener also goes to startPgcRecording in requestPgc.
	 */
	private static PenEventBroadcaster penEventListener = new PenEventBroadcaster();
	private static PenStreamListener penStateListener = new PenEventDispatcher();
	private static PgcResultBroadcaster penDataListener = new PgcResultBroadcaster();
	
	private static PGPenService penService; 
	/**
	 * Public and static, so code elsewhere can reach the registered client callbacks. The
	 * constructor and every getInstance call replace it with a new, empty list.
	 */
	public static RemoteCallbackList<IRemotePGPenServiceEventCallback> callbacks;
	
	public static IRemotePenManager getInstance(PGPenService penService2) {
		Log.e("IRemotePenManager", "[PGPenService:Startup] getInstance() ~~~ service --> " + penService2);
		
		if (instance == null) {
			instance = new IRemotePenManager(penService2);
			Log.d("IRemotePenManager", "[PGPenService:Startup] ..... return new mInstanceOfPenManager");
		} else {
			Log.d("IRemotePenManager", "[PGPenService:Startup] ..... return the exsited mInstanceOfPenManager");
		}
				
		// The steps below run on every call, even when the instance already exists. A later call
		// switches all forwarding to the new service and leaves callbacks registered with the old
		// list out of the new one. On the first call these steps repeat what the constructor has
		// just done.
		Log.e("IRemotePenManager", "[PGPenService:Startup] ..... service is changed !!!!!!!!!!!!!!!!!!!!!!!!!!");
		penService = penService2;
		callbacks = new RemoteCallbackList<IRemotePGPenServiceEventCallback>();
		penService.setConnectListener(penEventListener);
		penService.setStreamListener(penStateListener);
		penService.setPgcListener(penDataListener);
		Log.d("IRemotePenManager", "[PGPenService:Startup] ..... return mInstanceOfPenManager ==> " + instance);
		
		return instance;
	}

	private IRemotePenManager(PGPenService penService2) {
		Log.e("IRemotePenManager", "[PGPenService:AIDL] IRemotePenManager() ~~~~~~~~~~~~~~~~~~~");
		Log.e("IRemotePenManager", "[PGPenService:AIDL] IRemotePenManager() ~~~~~~~~~~~~~~~~~~~");
		if (penService2 == null) {
			Log.e("IRemotePenManager", "[PGPenService:AIDL] ..... invalid parameter");
			penService = null;
			callbacks = null;		
			return;
		}

		// - PGPenService registers its callbacks with the SDK
		penService = penService2;
		callbacks = new RemoteCallbackList<IRemotePGPenServiceEventCallback>();
		penService.setConnectListener(penEventListener);
		penService.setStreamListener(penStateListener);
		penService.setPgcListener(penDataListener);
	}
	
	@Override
	public final int getSdkVersion() {
		final int value = 4;

		Log.d("IRemotePenManager", "[AIDL] penGetSDKVersion() ~~~ SDK Version: " + value);
		
		return value;
	}
	
	@Override
	public final void connectBt(String address) {
		Log.d("IRemotePenManager", "[AIDL] penBtConnect() ~~~");
		
		// Like every forwarding method here, this needs penService to have been set by
		// getInstance. The address string is passed on as received.
		penService.bluetoothConnectReq(address);
	}
	
	@Override	
	public final boolean registerCallback(IRemotePGPenServiceEventCallback callback) {
		Log.d("IRemotePenManager", "[PGPenService:Startup] registerCallback() ~~~");
		// A null callback or a missing list gives false without touching the service.
		if ((callbacks == null) || (callback == null)) {
			return false;
		}
		
		boolean result = callbacks.register(callback);
		
		// This runs whenever registration was attempted, whatever register returned.
		penService.resumeStreaming();
		
		Log.d("IRemotePenManager", "[AIDL] ..... result: " + result);
		
		return result;
	}
	
	@Override
	public final void disconnectBt() {
		Log.d("IRemotePenManager", "[AIDL:Disconnect] penBtDisconnect() ~~~");
		penService.disconnect();
	}
	
	
	@Override
	public final void setPenSerial(String serial){
		Log.d("IRemotePenManager", "[AIDL] penSetPenSerial() ~~~");
		penService.setPenSerial(serial);
	}
	
	@Override
	public final boolean unregisterCallback(IRemotePGPenServiceEventCallback callback) {
		boolean result = false;		
		try {
			Log.d("IRemotePenManager", "[PGPenService:Startup] unregisterCallback() ~~~");
			if ((callbacks != null) && (callback != null)) {
				Log.d("IRemotePenManager", "[AIDL] ..... callbacks.unregister()");		
				result = callbacks.unregister(callback);
				Log.d("IRemotePenManager", "[AIDL] ..... result: " + result);
			} else {
				result = false;
			}
				
			// Cleanup & Reset
			penService.pauseStreaming();
			// Pause and reset run even when no callback was removed, for example for a null
			// callback, because they sit outside the null check.
			penService.reset();
		}
		catch (Exception e) {
			// Any exception, including one from a null penService, is only logged. The method then
			// returns result as it stood, which is false unless unregister had already succeeded.
			Log.d("IRemotePenManager", e.toString());
		}
		
		return result;
	}
	
	@Override
	public final void cancelConnect() {
		Log.d("IRemotePenManager", "[AIDL] penBtCancelConnect() ~~~");
		penService.cancelBluetoothConnecting();
	}
	
	@Override
	public final void requestPgc(String pgcDir) {
		Log.d("IRemotePenManager", "[AIDL] penGetPGC() ~~~");
		// Passes the same listener that getInstance set with setPgcListener.
		penService.startPgcRecording(pgcDir, penDataListener);
	}
	@Override
	public final void startUsbMonitoring() {	
		Log.d("IRemotePenManager", "[AIDL:Startup] penUsbStartMonitoring() ~~~");
		
		penService.startUsbMonitor();
	}
	
	@Override
	public final void stopUsbMonitoring() {
		Log.d("IRemotePenManager", "[AIDL:Startup] penUsbStopMonitoring() ~~~");
		
		penService.stopUsbMonitor();
	}
	
	@Override
	public final void enumerateUsb() {
		Log.d("IRemotePenManager", "[AIDL:Startup] penUsbEnumerate() ~~~");
		
		penService.findUsbPenDevice();
	}
	
	@Override
	public final void pauseStreaming() {
		Log.d("IRemotePenManager", "[AIDL:Startup] penPauseStreaming() ~~~");
		
		penService.pauseStreaming();
	}

	
	@Override
	public final void resumeStreaming() {
		Log.d("IRemotePenManager", "[AIDL:Startup] penResumeStreaming() ~~~");
		
		penService.resumeStreaming();
	}
	
	@Override
	public final int getState() {
		Log.d("IRemotePenManager", "[AIDL:Startup] penGetState() ~~~");
		
		return penService.getState();
	}
	
	@Override
	public final int getType() {
		Log.d("IRemotePenManager", "[AIDL] penGetType() ~~~");
		
		return penService.getPenType();
	}

	
	@Override
	public final String getBtAddress() {
		Log.d("IRemotePenManager", "[AIDL] penGetBtAddress() ~~~");
		
		return penService.getBtAddress();
	}
	@Override
	public final String getPenAddress() {
		Log.d("IRemotePenManager", "[AIDL] penGetBtAddress() ~~~");

		// Answers with penService.getPenSerial(), the counterpart of setPenSerial, rather than
		// with getBtAddress.
		return penService.getPenSerial();
	}

	
	@Override
	public final void requestBatteryStatus() {
		Log.d("IRemotePenManager", "[AIDL::battery] penBatteryStatusReq() ~~~");

		penService.requestBatteryInfo();
	}

	
	@Override
	public final void requestMemoryStatus() {
		Log.d("IRemotePenManager", "[AIDL::memory] penMemoryStatusReq() ~~~");

		penService.requestMemoryInfo();
	}
}

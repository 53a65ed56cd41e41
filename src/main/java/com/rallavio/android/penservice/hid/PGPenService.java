/*
 * Runs as a sticky Android service that owns the pen HID SDK singleton and links USB and Bluetooth
 * pens to it. onCreate must run first: it fetches the SDK and registers the USB receiver. Most
 * methods then delegate to that SDK instance or to static HidStreamManager calls. USB pens are
 * found by matching vendor:product id strings, and permission is requested through a broadcast
 * that comes back to the registered receiver. The listen methods then connect as pen type 3 or 4
 * and start a reader. bluetoothConnectReq hands an address to a BluetoothConnectThread, and
 * startBluetoothConnect turns one connect attempt into a numeric result code. Fields such as
 * usbDevice, usbManager and btAddress carry state between these steps, and disconnect clears them.
 */
package com.rallavio.android.penservice.hid;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.util.Log;

import com.rallavio.sdk.adp601.hid.HidStreamManager;
import com.rallavio.sdk.adp601.hid.PenEventBroadcaster;
import com.rallavio.sdk.adp601.hid.PenStreamListener;
import com.rallavio.sdk.adp601.hid.PgcResultBroadcaster;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

public class PGPenService extends Service {

	static final String LOG_TAG = "PGPenService";

	/**
	 * Static, so it is shared by all instances in the process; checkUsbPermission2 sets it and
	 * stopUsbMonitor clears it.
	 */
	static boolean usbPermissionRequested = false; 
	
	/**
	 * Filled in onCreate; the null checks on this field below only tell whether onCreate has run,
	 * since most calls then go to static HidStreamManager methods.
	 */
	public HidStreamManager penSdk = null;
	
	//////////////////////////////////////////////////////////////////////////
	// Member variables for USB/BT
	//////////////////////////////////////////////////////////////////////////
	UsbManager usbManager = null;
	/**
	 * The pen device chosen by checkUsbPermission2 and passed to connectUsb by both listen
	 * methods; disconnect sets it back to null.
	 */
	UsbDevice usbDevice = null;
	/**
	 * True only once permission is known to be held; cleared before a new monitor run and by
	 * disconnect.
	 */
	boolean usbPermissionGranted = false;
	
	//////////////////////////////////////////////////////////////////////////
	// HID Interface
	//////////////////////////////////////////////////////////////////////////
	private PenStreamListener streamListener = null;

	//////////////////////////////////////////////////////////////////////////
	// Pen event Listener
	//////////////////////////////////////////////////////////////////////////
	PenEventBroadcaster connectListener = null;
	
	/**
	 * Used both as a filter action in onCreate and as the action of the permission PendingIntent,
	 * so the platform's permission result for a pen reaches usbReceiver.
	 */
	static final String PG_ACTION_USB 					= "ch.serverbox.android.USB";
	/**
	 * A package-scoped custom action rather than the platform attach action, so usbReceiver gets
	 * attach broadcasts only when something sends this exact string.
	 */
	static final String ACTION_USB_DEVICE_ATTACHED 		= "com.rallavio.android.penservice.hid.ACTION_USB_DEVICE_ATTACHED";
	static final String ACTION_USB_DEVICE_DETACHED 		= "android.hardware.usb.action.USB_DEVICE_DETACHED";
	
	/**
	 * Set by bluetoothConnectReq and cleared by disconnect; getBtAddress does not read it but asks
	 * the SDK.
	 */
	public String btAddress 	= null;
	
	
	/**
	 * This is broadcasted from an external source
	 */
	private final BroadcastReceiver usbReceiver = new UsbEventReceiver(this); 

	//////////////////////////////////////////////////////////////////////////
	// Pen State
	//////////////////////////////////////////////////////////////////////////
	boolean			btConnectCancelled = false;
	/**
	 * While this is true, bluetoothConnectReq refuses to start a second connect thread.
	 */
	boolean			btConnecting = false;

	//////////////////////////////////////////////////////////////////////////
	// Constructor
	//////////////////////////////////////////////////////////////////////////	
	public PGPenService() {
		new RemoteCallbackList<IRemotePGPenServiceEventCallback>();
		new PGPenService$PG_sdk_binder(this);
	}

	//////////////////////////////////////////////////////////////////////////
	// Resources and lifecycle
	//////////////////////////////////////////////////////////////////////////
	@Override
	public void onCreate() {
		Log.w(LOG_TAG, "[PGPenService:Startup] PenService is Create]");

		// SDK 초기화
		penSdk = HidStreamManager.getInstance(this);

		// Handle incoming broadcast 
		IntentFilter filter = new IntentFilter(PG_ACTION_USB);
		// One filter carries all three actions, so usbReceiver gets the permission result as well
		// as attach and detach broadcasts.
		filter.addAction(ACTION_USB_DEVICE_ATTACHED);
		filter.addAction(ACTION_USB_DEVICE_DETACHED);
		// Registered here and unregistered in onDestroy; the two must stay paired, because
		// unregisterReceiver throws for a receiver that was never registered.
		registerReceiver(usbReceiver, filter);

	}

	@Override
	public void onDestroy() {

		Log.w(LOG_TAG, "[PGPenService:Startup] onDestroy");
		unregisterReceiver(usbReceiver);

	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service if its process is killed; the
		// intent and flags are not read.
		return Service.START_STICKY;
	}

	/**
	 *  Binding IPC service for HID interface application binding
	 */
	@Override
	public IBinder onBind(Intent intent) {
		Log.d(LOG_TAG, "[PGPenService:Startup] onBind() ~~");

		// Only a bind with this exact action gets the pen manager binder; any other action returns
		// null, so that client receives no binder.
		if ("rallavio.penservice.hid.intent.action.bindMessageService".equals(intent.getAction())) {
			Log.d(LOG_TAG, "[PGPenService] ..... Got a APPSOLUT_INTENT_ACTION_BIND_MESSAGE_SERVICE");
			return IRemotePenManager.getInstance(PGPenService.this);
		}

		return null;
	}
	
	//////////////////////////////////////////////////////////////////////////
	// 펜 HID SDK 전용 함수들
	//////////////////////////////////////////////////////////////////////////
	public final void reset() {
		// Stops the readers through a static SDK call and leaves the stored device and address
		// fields as they are.
		HidStreamManager.stopAllReaders();
	}
	
	/**
	 * 펜과 연결을 종료한다.
	 */
	public final void disconnect() {
		Log.i(LOG_TAG, "[PGPenService:Disconnect] penDisconnectReq()");
		// The SDK is told first, then local pen data is dropped, so a later USB listen needs
		// enumerateUsbPenDevice and checkUsbPermission2 to fill usbManager and usbDevice again.
		if(penSdk!=null) penSdk.disconnect();
		
		//
		// 저장해 놓았던 펜의 정보 모두 삭제한다.
		//
		Log.e(LOG_TAG, "[PGPenService:Startup] initData()");
		
		btAddress = null;
		usbDevice = null;
		usbPermissionGranted = false;
		usbManager = null;
	}

	public final void setStreamListener(PenStreamListener l) {
		Log.w(LOG_TAG, "[PGPenService:Startup] penSetStreamListener() - Listener is "+l);
		this.streamListener = l;
		// penSdk is used without a null check, so this may only be called after onCreate.
		penSdk.setListener(this.streamListener);
	}

	public final void setConnectListener(PenEventBroadcaster l) {
		Log.w(LOG_TAG, "[PGPenService:Startup] penSetConnectListener() - Listener is "+l);
		this.connectListener = l;
	}

	public final void setPgcListener(PgcResultBroadcaster l) {
		Log.w(LOG_TAG, "[PGPenService:Startup] penSetPGCListener() - Listener is "+l);
	}
	
	/**
	 * Start Transmissions from the pen
	 */
	public final void resumeStreaming() {
		Log.i(LOG_TAG, "[PGPenService:UsbCollectorThread] penResumeStreaming()");

		// The null check only confirms that onCreate has run; the resume itself is a static call
		// on the SDK class.
		if(this.penSdk!=null) HidStreamManager.resumeCollectors();

	}
	
	/**
	 * Stop Transmissions from the pen
	 */
	public final void pauseStreaming() {
		Log.i(LOG_TAG, "[PGPenService:UsbCollectorThread] penPauseStreaming()");

		if(this.penSdk!=null) {
			HidStreamManager.pauseCollectors();
		}

	}

	/**
	 * Check Battery Info
	 */
	public final void requestBatteryInfo() {
		Log.i(LOG_TAG, "[PGPenService] ReqBatteryInfo()");
		if(this.penSdk!=null) HidStreamManager.startBluetoothReader();
	}
	
	/**
	 * Check Memory Info
	 */
	public final void requestMemoryInfo() {
		Log.i(LOG_TAG, "[PGPenService] ReqMemoryInfo()");
		if(this.penSdk!=null) HidStreamManager.stopBluetoothReader();
	}
	

	/**
	 * Get PGC data file
	 * 펜에 저장된 PGC파일을 읽어온다.
	 */
	public final void startPgcRecording(final String PgcPathLocal, final PgcResultBroadcaster l) {
		Log.d(LOG_TAG, "[PGPenService]PG_Service]PgcStart");


		// Getting the Days Date via System Clock
		long today = System.currentTimeMillis();
		Date day = new Date(today);
		DateFormat time;

		// Formating the time into the Date
		time = new SimpleDateFormat("yy_HH.mm.ss");
		// The pattern yy_HH.mm.ss gives a two-digit year and the time of day separated by dots;
		// for example, 14:05:09 gives the form yy_14.05.09.
		String systemTime = time.format(day);    

		// Getting Month from the Calander
		Calendar month = Calendar.getInstance();       
		// Calendar.MONTH is zero-based, so January gives 0 and selects monthName[0], Jan; the
		// twelve names cover 0 to 11.
		int m = month.get(Calendar.MONTH);

		// Setting the Names Associate with the Month Int
		String monthName[] = {"Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"};
		// A null PgcPathLocal throws a NullPointerException at the endsWith check below.
		String path = PgcPathLocal;

		// Make sure the path ends with a separator
		if(!path.endsWith("/"))
			path = path + "/";

		// Contructing the Full Path name for the Pgc file
		String fullPath =  path + "pen_"+ monthName[m] + "_" + systemTime + ".pgc" ;
		// For PgcPathLocal "pgc" in March at 14:05:09 the result is pgc/pen_Mar_yy_14.05.09.pgc,
		// and this path goes to the SDK together with the caller's listener.
		Log.d("DAY","Full path name = " + fullPath);

		//Plugged the path object into the pgc files
		penSdk.requestPgc(fullPath, l);
		
	}
	
	/**
	 * Only raises btConnectCancelled; btConnecting is left unchanged and no thread is stopped
	 * here.
	 */
	public final void cancelBluetoothConnecting() {
		Log.d(LOG_TAG, "[PGPenService] Cancelling bluetooth connecting....");
		this.btConnectCancelled = true;
	}

	public final void bluetoothConnectReq(final String targetBtAddress) {

		Log.w(LOG_TAG, "[PGPenService] penBluetoothConnectReq to "+targetBtAddress);

		// A null or empty address throws before any state changes, so btAddress and btConnecting
		// keep their values.
		if( targetBtAddress == null || targetBtAddress.isEmpty()) {
			Log.w(LOG_TAG, "[PGPenService] ..... invalid target address " + targetBtAddress);
			throw new IllegalArgumentException("Invalid parameters in targetBtAddress");
		}

		// A repeat request while btConnecting is true is only logged, and its address is dropped.
		if (this.btConnecting) {
			Log.d(LOG_TAG, "[PGPenService] penBluetoothConnectReq] Bluetooth device connectting is already started");
		}
		else {
			this.btAddress = targetBtAddress;
			// The thread starts before btConnecting is set, so the flag becomes true only after
			// start returns.
			new BluetoothConnectThread(this).start();
			this.btConnecting = true;
		}
	}

	/**
	 * Returns 0 when the SDK connects as pen type 1, 1 when connectBluetooth returns false, and 2,
	 * 3, 5 or 8 when it throws, chosen from the exception message.
	 */
	final int startBluetoothConnect(final String targetBtAddress) {
		Log.w(LOG_TAG, "#BTCONNECT# ..... StartBluetoothConnect() enter");
		int res = 0;
		try {
			if(penSdk.connectBluetooth(1, targetBtAddress)) {
				// On success the listener is told before the type-1 reader starts; with no
				// listener, only the reader starts.
				if(this.connectListener != null) this.connectListener.notifyConnected(1);
				Log.e(LOG_TAG, "#BTCONNECT# ..... StartBluetoothConnect] exit");
				HidStreamManager.startHidReader2(1);
			}
			else {
				res = 1;
				Log.e(LOG_TAG, "#BTCONNECT# ..... StartBluetoothConnect] failed to connect ");
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "#BTCONNECT# ..... StartBluetoothConnect] exception ---> "+e.getMessage());
			// Any exception overwrites the SDK's stored pen address with the fixed address shown
			// before a code is picked.
			this.setBtAddress("00:00:00:00:00:00");
			// String.valueOf turns a null message into the text null, which matches no keyword and
			// gives 8; the tests run in order, so a message holding both down and busy gives 2.
			String msg = String.valueOf(e.getMessage());
			if (msg.contains("down")) 		res = 2;
			else if (msg.contains("busy")) 	res = 3; 		
			else if (msg.contains("exchange")) 	res = 5; 
			else 							res = 8;
		}
		return res;
	}

	/**
	 * Returns the enumerated device, or null when no matching pen is attached or enumeration
	 * failed.
	 */
	public final UsbDevice findUsbPenDevice() {
		UsbDevice res = enumerateUsbPenDevice();
		if(res!=null) return res;
		return null;
	}

	public final void startUsbMonitor() {
		Log.d(LOG_TAG, "[UsbMonitorThread] penUsbStartMonitor()");
		// Proceeds only while monitorStopped is true and the SDK reports no connection; otherwise
		// the call does nothing.
		if (!monitorStopped || penSdk.connected) return;

		usbPermissionGranted = false;
		penSdk.connected = false;

		// When a thread reference already exists, a second start only resets the two flags above;
		// stopUsbMonitor clears the reference so a later start can create a new thread.
		if (usbMonitorThread == null) {
			Log.d(LOG_TAG, "[UsbMonitorThread] ..... UsbMonitorThread is created & started");
			usbMonitorThread = new PermissionWaitThread(PGPenService.this);
			usbMonitorThread.start();
		}
	}
	
	public final void stopUsbMonitor() {
		Log.d(LOG_TAG, "[UsbMonitorThread] penUsbStopMonitor()");
		monitorStopped = true;

		if (usbMonitorThread != null) {
			try {
				// join blocks the caller until the monitor thread ends; an interrupt cuts the wait
				// short, but the reference is still cleared.
				usbMonitorThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			usbMonitorThread = null;
		}

		// Cleared last, after the thread has ended, undoing the flag that checkUsbPermission2
		// sets.
		usbPermissionRequested = false;
	}

	/**
	 * Starts listening on the USB pen as pen type 4 and reports the result to the connect listener.
	 */
	void startPgd601Listen() {
		Log.w(LOG_TAG, "[PGPenService] penPGD601StartListen ------------------------");
		if (penSdk != null) {
			try {
				// Type 4 connects with no UsbManager, unlike the type 3 path, and uses the device
				// stored by checkUsbPermission2.
				if (penSdk.connectUsb(this, 4, null, usbDevice)) {
					if (connectListener != null) {
						Log.d(LOG_TAG, "[PGPenService] m_penConnectListener.onConnected() - penType 4");
						// The type-4 reader starts only when a listener is set; without one, the
						// connection is made but no reader is started.
						connectListener.notifyConnected(4);
						HidStreamManager.startHidReader2(4);
					} else {
						Log.e(LOG_TAG, "[PGPenService] m_penConnectListener is null");
					}
				} else if (connectListener != null) {
					Log.d(LOG_TAG, "[PGPenService:PenEvent] m_penConnectListener.onConnectFailed() - " + "CAUSE_TIMEOUT");
					// A false result is reported as failure code 1; exceptions below are only
					// logged, so the listener hears nothing about them.
					connectListener.notifyConnectFailed(1);
				} else {
					Log.e(LOG_TAG, "[PGPenService] m_penConnectListener is null");
				}
			} catch (Exception e) {
				Log.e(LOG_TAG, "[PGPenService] exception:" + e.getMessage());
			}
		}
	}

	/**
	 * Starts listening on the USB pen as pen type 3 using the stored USB manager,
	 * which is released afterwards.
	 */
	void startTdn101Listen() {
		Log.d(LOG_TAG, "[SDK_601] penTDN101StartListen -------------------------");
		if (penSdk != null) {
			// usbManager is set only by enumerateUsbPenDevice when it finds the second device id,
			// so that call must come first.
			if (usbManager == null) {
				Log.e(LOG_TAG, "[SDK_601] penStartListenUsbPenConnect] m_usbMng is null !!! there is ciritical error!!");
			} else {
				try {
					if (penSdk.connectUsb(this, 3, usbManager, usbDevice)) {
						if (connectListener != null) {
							connectListener.notifyConnected(3);
							HidStreamManager.startHidReader2(3);
						}
					} else if (connectListener != null) {
						connectListener.notifyConnectFailed(1);
					}
				} catch (Exception e) {
					Log.e(LOG_TAG, "[SDK_601] penStartListenUsbPenConnect] exception" + e.getMessage());
				}
				// Cleared after every attempt, whether it connected, failed or threw, so each type
				// 3 listen needs a fresh enumeration.
				usbManager = null;
			}
		}
	}

	public final void setPenSerial(String serial) {
		Log.w(LOG_TAG, "[PGPenService] penSetPenSerial()  ");
		HidStreamManager.setPenSerial(serial);
	}

	public final int getPenType() {
		// Each getter logs the SDK value and then reads it again for the return, so the two reads
		// can differ if the SDK changes in between.
		Log.w(LOG_TAG, "[PGPenService] penGetPenType() -- "+HidStreamManager.getPenType());
		return HidStreamManager.getPenType(); 
	}
	
	public final String getBtAddress() {
		Log.w(LOG_TAG, "[PGPenService] penGetBtAddress() -- "+HidStreamManager.getPenBtAddress());

		return HidStreamManager.getPenBtAddress(); 
	}
	
	public final String getPenSerial() {
		Log.w(LOG_TAG, "[PGPenService] penGetPenSerial() -- "+HidStreamManager.getPenSerial());
		return HidStreamManager.getPenSerial(); 
	}

	public final int getState() {
		Log.w(LOG_TAG, "[PGPenService] penGetState() -- "+HidStreamManager.getPenState());
		return HidStreamManager.getPenState();
	}

	public final void setBtAddress(String addr) {
		Log.w(LOG_TAG, "[PGPenService] penSetBtAddress() -- ");
		// Writes to the SDK, not to the btAddress field.
		HidStreamManager.setPenBtAddress(addr);
	}

	/**
	 * Starts true so the first startUsbMonitor can proceed; stopUsbMonitor and exceptions in
	 * enumerateUsbPenDevice and checkUsbPermission2 set it to true.
	 */
	boolean	monitorStopped = true;

	/**
	 * Requests USB permission for a known pen device.
	 * Returns true only if the permission is already granted.
	 */
	boolean checkUsbPermission2(final UsbDevice device) {
		boolean granted = false;
		try {
			// This local manager shadows the usbManager field, which stays untouched here.
			UsbManager usbManager = (UsbManager) this.getSystemService(Context.USB_SERVICE);
			// With request code 0 and flags 0, the permission answer comes back as a PG_ACTION_USB
			// broadcast to usbReceiver.
			PendingIntent permissionIntent = PendingIntent.getBroadcast(this, 0, new Intent(PG_ACTION_USB), 0);

			Log.e(LOG_TAG, "[UsbMonitorThread] CheckUsbPermission() ");
			// Set for any device passed in, even one whose id matches neither type.
			usbPermissionRequested = true;

			String strIsisType = "1E61:1F00";
			String stradp601Type = "1E61:0501";
			// Vendor and product ids become four uppercase hex digits each; for example, vendor
			// 0x1E61 and product 0x0501 give 1E61:0501, which matches the second constant.
			String id = String.format("%04X:%04X",device.getVendorId(), device.getProductId());

			if (id.equals(strIsisType)) {
				if (!usbManager.hasPermission(device)) {
					Log.e(LOG_TAG, "[UsbMonitorThread] CheckUsbPermission1() - requestPermission ");
					usbPermissionGranted = false;
					// requestPermission returns at once and the answer arrives later by broadcast,
					// so granted stays false while the device is stored for the later connect
					// step.
					usbManager.requestPermission(device, permissionIntent);
					usbDevice = device;
				} else {
					Log.e(LOG_TAG, "[UsbMonitorThread] CheckUsbPermission1() - m_usbPermission is already existed ");
					usbPermissionGranted = true;
					usbDevice = device;
					granted = true;
				}
			} else if (id.equals(stradp601Type)) {
				if (!usbManager.hasPermission(device)) {
					Log.e(LOG_TAG, "[UsbMonitorThread] CheckUsbPermission2() - requestPermission ");
					usbPermissionGranted = false;
					usbManager.requestPermission(device, permissionIntent);
					usbDevice = device;
				} else {
					Log.e(LOG_TAG, "[UsbMonitorThread] CheckUsbPermission2() - m_usbPermission is already existed ");
					usbPermissionGranted = true;
					usbDevice = device;
					granted = true;
				}
			} 

			// A device matching neither id leaves usbDevice and usbPermissionGranted unchanged and
			// returns false.
			return granted;

		} catch (Exception e) {
			Log.e(LOG_TAG, "[SDK_601] checkUsbPermission() Exception ");
			// On any exception the monitor is marked stopped and false is returned.
			monitorStopped = true;
		}

		return granted;
	}


	/**
	 * Non-null from the moment startUsbMonitor starts a thread until stopUsbMonitor has joined it.
	 */
	private PermissionWaitThread usbMonitorThread = null;
	
	
	final UsbDevice enumerateUsbPenDevice() {

		try {
			// Get the manager
			UsbManager manager = (UsbManager) this.getSystemService(Context.USB_SERVICE);
			// Iterate over the devices until the correct device is found
			Iterator<UsbDevice> i = manager.getDeviceList().values().iterator();
			// Returns the first device in map iteration order whose id matches either constant;
			// the code sets no order among several attached pens.
			while (i.hasNext()) {
				UsbDevice d = i.next();									
				String id = String.format("%04X:%04X",d.getVendorId(), d.getProductId());
				String strIsisType = "1E61:1F00";
				String stradp601Type = "1E61:0501";

				if (id.equals(strIsisType)) {
					return d;
				}
				else if(id.equals(stradp601Type)) {
					// Only the second id stores the manager, which startTdn101Listen needs; a
					// device with the first id leaves usbManager as it was.
					usbManager = manager;
					return d;
				}

			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "[UsbMonitorThread] UsbEnumerate() Exception ");
			// A failure marks the monitor stopped and falls through to return null.
			monitorStopped = true;
		}
		return null;
	}


}

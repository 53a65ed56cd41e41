/*
 * Reads HID input reports from a USB pen and turns coordinate events, delivered by native code
 * through the static CallBackCoordinate, into calls on one static PenStreamListener. connect or
 * connectWithApr must run first; they open the device and set the connection, endpoints, context
 * and pen serial that the other methods use. run is the reader loop: it waits on lockObject while
 * paused, reads one report per pass through usbReadReport and hands it to handleReport.
 * CallBackCoordinate starts a session on the first pen-down or coordinate, drops the first
 * coordinate after each pen-up and reports unsupported page segments. disconnect stops the loop,
 * wakes a paused reader, releases the USB resources and tells the listener.
 */
package com.rallavio.sdk.adp601.hid;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.os.Handler;
import android.util.Log;

import com.rallavio.android.penservice.common.PageAddress;
import com.rallavio.android.penservice.common.PenDeviceState;
import com.rallavio.android.penservice.common.PenSerial;

import java.nio.ByteBuffer;
import java.util.LinkedList;

/**
 * Runs as the reader thread's Runnable, and is also the event sink that the base class calls back
 * through the onXxx overrides.
 */
public class HidUsbCollector extends PenEventBase implements Runnable {
	private static final String SDK = "HidUsbCollector";

	/**
	 * Monitor for the paused wait in run, shared with pause, resume and disconnect.
	 */
	private Object lockObject = null;
	/**
	 * Volatile because disconnect and notifyError clear it from other threads while run reads it
	 * on every loop pass.
	 */
	private volatile boolean runFlag = true;

	private android.content.Context context = null;
	
	private UsbEndpoint inEndpoint = null;
	private UsbEndpoint outEndpoint = null;

	private UsbDeviceConnection connection = null;
	
	private UsbInterface usbInterface = null;

	private final LinkedList pendingRequests = new LinkedList();

	public UsbApr m_UsbApr = new UsbApr() ;

	/**
	 * Static, so its value is shared by every instance and survives a single collector.
	 */
	private static boolean connected = false;
	private long penSerialLong = 0;
	static {
		// If the native library fails to load, only a warning is printed and class initialisation
		// still completes.
		try {
			System.loadLibrary("apr3_jni");
			HidClassInit();
		} catch (UnsatisfiedLinkError e) {
			System.err.println("WARNING: Could not load library libapr3_jni.so!");
		}
		new Handler();
	}

	protected HidUsbCollector() {
		Log.d(SDK, "[PGPenService] HidUsbCollector()");
		if (this.lockObject == null) {
			this.lockObject = new Object();
		}
		this.paused = false;
		this.runFlag = true;
	}

	private static int coordSkipCount = 0;

	/**
	 * Static so that the native callback, which has no instance, can reach it; a null listener is
	 * allowed and CallBackCoordinate checks for it.
	 */
	private static PenStreamListener listener = null;

	protected static void setListener(PenStreamListener listener) {
		if (listener == null) {
			HidUsbCollector.listener = null;
		} else {
			HidUsbCollector.listener = listener;
		}
	}

	// Called from the native layer with each decoded coordinate event
	public static synchronized void CallBackCoordinate(int coordType, int x, int y, int force, int reserved,
			long addressLow, long addressHigh) {
		// Shift binds tighter than OR, so the high half moves up 32 bits: high 1 and low 5 give
		// 0x100000005. addressLow must hold only 32 bits, because any higher bits would be ORed
		// into the high half.
		long page_address = addressHigh << 32 | addressLow;
		PageAddress pageAddress = new PageAddress(page_address);
		String address = pageAddress.toString();
		Log.d(SDK, "[SDK-601]CheckActionArea] page address = " + address);

		// A matching segment yields 5 whatever coordType is; codes 1 to 4 pass through, and any
		// other code becomes 6, which the default case ignores.
		int eventType;
		// segments that are not supported
		if (containsSegment(address, "2237.0.14.92") || containsSegment(address, "2237.0.15.0")
				|| containsSegment(address, "2237.0.15.16") || containsSegment(address, "2237.0.29.72")
				|| containsSegment(address, "2237.0.29.88") || containsSegment(address, "2237.0.0.20")) {
			eventType = 5;
		} else if (coordType >= 1 && coordType <= 4) {
			eventType = coordType;
		} else {
			eventType = 6;
		}

		switch (eventType) {
		case 1: // pen down
			// sessionStarted is set here and by the coordinate case but never cleared in this
			// class, so onNewSession2 is sent once per session flag.
			if (!sessionStarted) {
				long now = System.currentTimeMillis();
				if (listener != null) {
					listener.onNewSession2(now, 7777, 1281, penSerial.toString());
				}
				sessionStarted = true;
			}
			if (listener != null) {
				listener.onPenDown();
			}
			// Clearing the flag lets the next unsupported segment send its single pen-up again.
			segmentNotSupported = false;
			break;
		case 2: // pen up
			if (listener != null) {
				listener.onPenUp();
			}
			// With the count at zero, the next coordinate is dropped: coordinate, pen-up, then
			// coordinates A, B give only B.
			coordSkipCount = 0;
			segmentNotSupported = false;
			break;
		case 3: // coordinate
			// The coordinate that opens the session is not forwarded and leaves coordSkipCount
			// unchanged, so the first two coordinates of a session are dropped and forwarding
			// starts with the third.
			if (!sessionStarted) {
				long now = System.currentTimeMillis();
				if (listener != null) {
					listener.onNewSession2(now, 7777, 1281, penSerial.toString());
				}
				sessionStarted = true;
			} else if (coordSkipCount > 0) {
				// Shifts raw values by 256 into a short, so x = 100 becomes 356; values above
				// 32511 wrap to negative.
				short fX = (short) (x + 256);
				short fY = (short) (y + 256);
				byte fsr = convertForce((byte) force);
				Log.d(SDK, "[PGPenService]CallBackCoordinate] Coord : X :" + fX + ", Y : " + fY
							+ ", fsr :" + fsr + ", page_address : " + page_address
							+ " / page_address : " + pageAddress.toString());
				if (listener != null) {
					listener.onPenStroke(System.currentTimeMillis(), page_address, fX, fY, fsr);
				}
			} else {
				// the first coordinate after pen up is skipped
				coordSkipCount++;
			}
			segmentNotSupported = false;
			break;
		case 4: // pen disconnected
			Log.e(SDK, "[PGPenService:CMLog] COORD_EVENT_TYPE_PEN_DISCONNECTED event !!!!");
			if (listener != null) {
				listener.onDisconnected2();
			}
			break;
		case 5: // segment not supported
			Log.d(SDK, "[PGPenService]CallBackCoordinate] Not support segment");
			// onPenUp fires only for the first unsupported event in a run, while onNoCoord2(2)
			// fires for every one.
			if (!segmentNotSupported && listener != null) {
				listener.onPenUp();
			}
			segmentNotSupported = true;
			coordSkipCount = 0;
			if (listener != null) {
				listener.onNoCoord2(2);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Matches the segment only as a whole run of digits: "2237.0.15.0" matches in "2237.0.15.0.3"
	 * because a dot is not a digit, but not in "2237.0.15.05" or "12237.0.15.0". The search
	 * restarts one character past each rejected hit, so overlapping occurrences are checked too.
	 */
	private static boolean containsSegment(String address, String segment) {
		int i = address.indexOf(segment);
		while (i >= 0) {
			int end = i + segment.length();
			if ((i == 0 || !Character.isDigit(address.charAt(i - 1)))
					&& (end == address.length() || !Character.isDigit(address.charAt(end)))) {
				return true;
			}
			i = address.indexOf(segment, i + 1);
		}
		return false;
	}

	static native void HidClassInit();

	static native void HidJniInit();

	/**
	 * Claims interface 0 with force and returns at the first interrupt IN endpoint. Interrupt OUT
	 * endpoints met before it are kept in outEndpoint. With no IN endpoint, the interface is
	 * released, the connection closed and null returned.
	 */
	private UsbDeviceConnection openConnection(UsbDevice usb_device) {
		Log.d(SDK, "[SDK 601] usbGetEndpointer]");
		UsbDeviceConnection connection = null;
		if (usb_device == null)
			return connection;

		// "usb" is the value of Context.USB_SERVICE, and context must already be set, which is why
		// connect assigns it first.
		UsbManager usbManager = (UsbManager) context.getSystemService("usb");
		connection = usbManager.openDevice(usb_device);
		if (connection == null)
			return null;
		
		if (connection.claimInterface(usb_device.getInterface(0), true)) {
			usbInterface = usb_device.getInterface(0);
			for ( int i = 0; i < usbInterface.getEndpointCount(); i++ ){
				if (usbInterface.getEndpoint(i).getType() == UsbConstants.USB_ENDPOINT_XFER_INT) {
					if(usbInterface.getEndpoint(i).getDirection() == UsbConstants.USB_DIR_IN) {
						inEndpoint = usbInterface.getEndpoint(i);
						return connection;
					}
					outEndpoint = usbInterface.getEndpoint(i);
				}
			}
		} else {
			connection.close();
			return null;
		}
		// no interrupt IN endpoint found
		connection.releaseInterface(usbInterface);
		connection.close();
		return null;
	}

	/**
	 * A failed transfer ends in a full disconnect, so the listener hears onDisconnected2.
	 */
	private void notifyError(Exception exception) {
		Log.e(SDK,"[PGPenService:UsbCollectorThread:CMLog] notifyError " + exception.getMessage());
		disconnect();
	}

	@Override
	public void run() {
		// 96 bytes matches the length queued in usbReadReport and holds the longest copy that
		// method makes, 46 bytes.
		byte[] readData = new byte[96];
		Log.e(SDK, "[PGPenService:UsbCollectorThread] +++++++++++++++++++++++++++++++++ " + runFlag);
		int ulBytesRead = 0;
		int inpktCount = 0;

		runFlag = true;

		Log.e(SDK, "[PGPenService:UsbCollectorThread] Started, runFlag is " + runFlag);

		// The whole loop holds this instance's monitor, so a second run on the same instance
		// blocks until the first exits.
		synchronized (this) {
			Log.e(SDK, "[PGPenService:UsbCollectorThread] Got a Synchronized object");
			
			while (runFlag) {
				try {
					//	<< onPause, onResume
					synchronized (this.lockObject) {
						// paused is rechecked after every wake, so the loop resumes only after
						// resume() clears it or disconnect() clears runFlag.
						while (this.paused && runFlag) 	{
							try {
								Log.e(SDK, "[PGPenService:UsbCollectorThread] wait pause event");
								this.lockObject.wait();
							}catch (Exception e) {
								Log.e(SDK, "[PGPenService:UsbCollectorThread] wait pause exception: "+e.getMessage());
							}
						}
					}
					// Reached after disconnect wakes a paused reader; continue returns to the loop
					// test, which now fails.
					if (!runFlag) continue;
					
					try {
						ulBytesRead = usbReadReport(readData, 0);
						if (ulBytesRead > 0 ) {
							handleReport(4, readData[0], readData[0], readData);
						}else {
							// A count of 0 means an unknown report ID; -1 means no connection,
							// which returns at once, so the loop keeps polling until runFlag
							// clears.
							Log.e(SDK, "[PGPenService:UsbCollectorThread] Run read cnt = " + ulBytesRead);
						}
					} catch (Exception e) {
						Log.e(SDK, "[PGPenService:UsbCollectorThread] Exception@USBReadThread " 
											+ e.getMessage());
						// An exception while reading disconnects and ends the loop on its first
						// occurrence.
						notifyError(e);
						runFlag = false;
					}
				} catch (Exception e) {
					// inpktCount is never reset, so the loop ends at the 11th exception in total,
					// not the 11th in a row.
					if (++inpktCount > 10) {
						Log.e(SDK, "[PGPenService:UsbCollectorThread] Exception@USBReadThread " 
											+ e.getMessage());
						runFlag = false;
					}
				}
			}
		}		
		connected = false;
		Log.e(SDK, "[PGPenService:UsbCollectorThread] exited thread");
		Log.e(SDK, "[PGPenService:UsbCollectorThread] +++++++++++++++++++++++++");
	}

	/**
	 * Queues one 96-byte read on the interrupt IN endpoint, blocks in requestWait, then copies
	 * only as many bytes as the report ID in byte 0 calls for.
	 */
	protected int usbReadReport(byte buffer[], int offset) {
		int len = -1;
		UsbRequest request = new UsbRequest();
		
		ByteBuffer currBuffer = ByteBuffer.allocate(288);
		
		if (connection == null) {
			return len;
		} else {

			synchronized (pendingRequests) {
				if (pendingRequests.isEmpty()) {
					request.initialize(connection, inEndpoint);
				}
			}
		}
		
		request.setClientData(context);
		
		request.queue(currBuffer, 96);
		
		connection.requestWait();
		request.close();
	
		// report length by report ID
		switch(currBuffer.get(0)) {
		case 6:
			len = 6;
			break;
		case 11:
			len = 35;
			break;
		case 9:
			len = 25;
			break;
		case 12:
			len = 46;
			break;
		case 14:
			len = 11;
			break;
		case 1: 
			len = 10;
			break;
		case 5:
		case 15:
		case 20:
			len = 3;
			break;
		case 13:
			len = 4;
			break;
		default:
			len = 0;
			break;
		}
		
		System.arraycopy(currBuffer.array(), 0, buffer, offset, len);
		return len;
	}

	@Override
	protected void usbWriteReport(byte buffer[], int length) {
		
		if ( connection == null)
			return;
		
		// 0x20 OR 0x01 gives 0x21: host-to-device, class request, interface recipient, the
		// standard USB setup for the HID SET_REPORT request.
		int direction = (0x00 << 7) | (0x01 << 5);
		int requestType = (direction | 0x01);
		int request_code = 0x0009; // SET_REPORT for HID class;
		
		try {
			// Timeout 0 makes the transfer wait with no time limit; index 0 addresses interface 0.
			connection.controlTransfer(requestType, request_code, 0x0214, 0, buffer, length, 0);

		} catch (Exception e) {
			notifyError(e);
		}

	}

	public final boolean connect(Context context, UsbDevice usb_device) {
		Log.d(SDK, "[PGPenService:CMLog] HidUsbConnect to USB PGD-601 " + usb_device.getDeviceName());
		Log.d(SDK, "[PGPenService:CMLog] ..... g_app_context: " + this.context + " g_usb_device:  " + usb_device
					+ " m_usb_reader: " + connection);
		
		// Set before opening and cleared again if openConnection returns null, so the return value
		// reflects the outcome.
		connected = true;

		setDeviceCategory(3);
		this.context = context;
		connection = openConnection(usb_device);
		if (connection == null) {
			connected = false;
		}
		return connected;
	}

	/**
	 * Opens the device through UsbApr instead of a raw connection; any exception during native
	 * init, open or serial read returns false with connected cleared.
	 */
	public final boolean connectWithApr(Context context, UsbManager manager,
			UsbDevice usb_device) 
	{
		m_UsbApr = new UsbApr() ;
		UsbApr.prepare(context);
		m_UsbApr.setUsbManager(manager);		
		m_UsbApr.attachDevice(usb_device);
		
		Log.d(SDK, "[PGPenService:CMLog] HidUsbConnect() to " + usb_device.getDeviceName());
		Log.d(SDK, "[PGPenService:CMLog] ..... g_app_context : " + this.context + " g_usb_device: " + usb_device
					+ " m_usb_reader: " + connection);

		setDeviceCategory(3);
		this.context = context;

		Log.d(SDK, "[SIO] InitUsbPenDevice() ");
		try {
			HidJniInit();

			m_UsbApr.openDevice();
			m_UsbApr.setDebug(true);

			Log.d(SDK, "[PGPenService]SetUsbDeviceInfo]");
			
			// Read Serial Number
			penSerialLong = (null != m_UsbApr)?m_UsbApr.getSerialNumber():0;
			
			// penSerial supplies the serial string that CallBackCoordinate sends with
			// onNewSession2.
			penSerial = new PenSerial(m_UsbApr.getSerialNumber());
			Log.d(SDK, "[PGPenService]SetUsbDeviceInfo]PenSerial long = " + penSerialLong + ", Pen Serial  = " + penSerial.toString());
		} catch (Exception e) {
			Log.d(SDK, e.toString());
			connected = false;
			return false;
		}
		// Reached only when setup completed without an exception.
		connected = true;
		return true;
	}
	
	
	private boolean paused;
	
	/**
	 * The reader checks the flag only at the top of each pass, so a read already blocked finishes
	 * before it waits.
	 */
	protected final void pause(){
		synchronized (this.lockObject) {
			Log.d(SDK, "[PGPenService:UsbCollectorThread] onPause()");
			this.paused = true;
		}
	}
	
	protected final void resume(){
		synchronized (this.lockObject) {
			Log.d(SDK, "[PGPenService:UsbCollectorThread] onResume()");
			setDeviceCategory(3);
			this.paused = false;
			// notify wakes the single reader waiting in run; it then rechecks paused before
			// reading again.
			this.lockObject.notify();
		}
	}

	/**
	 * Stops the reader, releases the USB resources and informs the listener. It does not wait for
	 * the reader thread to exit.
	 */
	public final void disconnect() {
		Log.i(SDK, "[PGPenService::CMLog] HidDisconnectReq");
		try {
			Thread.sleep(100);
		}catch (InterruptedException e) {
		}
		runFlag = false;
		synchronized (this.lockObject) {
			// notifyAll wakes a paused reader, which then sees runFlag false and leaves its wait.
			this.lockObject.notifyAll();
		}
		connected = false;
		
		Log.d(SDK, "[PGPenService] UsbDisconnectReq ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~ start!!");
		if (connection != null) {
			if (usbInterface == null) {
				Log.d(SDK, "[PGPenService] usb Interface is null.\n");
			}
			if (connection.releaseInterface(usbInterface)) {
				Log.d(SDK, "[PGPenService] releaseInterface successfully \n");
			} else {
				Log.d(SDK, "[PGPenService] releaseInterface failed \n");
			}
			connection.close();
		}

		// With connection cleared, later reads return -1 and writes return at once.
		if (context != null)
			context = null;

		if (connection != null)
			connection = null;

		if (inEndpoint != null)
			inEndpoint = null;
		
		if(outEndpoint != null)
			outEndpoint = null;
		
		if (null != m_UsbApr) 
		{
			Log.d(SDK, "[PGPenService] ReqUsbDisconnect]stop] call usbApr.Close_device ");
			m_UsbApr.closeDevice();

			try {
				Thread.sleep(100);
			}catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		Log.d(SDK, "[PGPenService] UsbDisconnectReq ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~ end!!");
		
		Log.i(SDK, "[PGPenService:CMLog] onDisconnected()");
		// Category 0 is set after teardown; connect, connectWithApr and resume set category 3.
		PenDeviceState.setDeviceCategory(0);
		listener.onDisconnected2();
		connected = false;
	}

	/**
	 * Static; turns on native streaming, which feeds CallBackCoordinate.
	 */
	public static void startStreaming() {
		Log.d(SDK, "[PGPenService][Service]StartusbPen]");
		HidSetStreamingFlag(true);
	}

	static native void HidSetStreamingFlag(boolean bStreaming);

	private static boolean segmentNotSupported = false;

	@Override
	protected final void onReportData(byte[] data, int offset, int length) {
	}

	/**
	 * The overrides below forward base-class events to the listener without a null check; onStatus
	 * and onFlag only return 0.
	 */
	@Override
	public final int onNoCoord(int status) {
		Log.d(SDK, "[PGPenService:CMLog] onNoCoord]");
		listener.onNoCoord2(status);
		return 0;
	}

	@Override
	public final int onStatus(byte status) {
		return 0;
	}

	@Override
	public final int onFlag(byte param) {
		return 0;
	}

	@Override
	public final int onPendown() {
		Log.d(SDK, "[PGPenService:CMLog] onPendown]");
		listener.onPenDown();
		return 0;
	}

	@Override
	public final int onPenup() {
		Log.d(SDK, "[PGPenService:CMLog]onPenup]");
		listener.onPenUp();
		return 0;
	}


	@Override
	public final int onNewSession3(long mNewTimeStamp, int mPenVid, int mProductID, String mPenSerial) 
	{
		Log.d(SDK, "[PGPenService:CMLog] onNewSession() - nTimeStamp :" + mNewTimeStamp 
					+ ", nVid : " + mPenVid 
					+ ", nPid : " + mProductID 
					+ ", penSerial : " + mPenSerial);

		return listener.onNewSession2(mNewTimeStamp, mPenVid, mProductID, mPenSerial);
		
	}

	@Override
	public final int onCoordinate(long nNewTimeStamp, long page_address,
			short nFX, short nFY, byte nFF) {
		
		int nOffsetX = 0;
		int nOffsetY = 0;
		
		// With both offsets at zero this subtracts 255, so nFX = 356 gives fLX = 101.
		short fLX = (short) (nFX - 255 - nOffsetX);
		short fLY = (short) (nFY - 255 - nOffsetY);
		listener.onPenStroke(nNewTimeStamp, page_address, fLX, fLY, nFF);

		return 0;
	}
}

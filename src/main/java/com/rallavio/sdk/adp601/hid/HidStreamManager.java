/*
 * Coordinates one pen connection over Bluetooth or USB through two statically held collectors and
 * the shared PenController state. getInstance creates the singleton and both collectors, so it
 * must run before any static method that uses them. The connect methods attach internalListener to
 * the collector in use and null to the other. They move the pen state from 1 while connecting to 3
 * on success or 0 on failure, and startHidReader2 starts reading only when the state is 3.
 * disconnect ends the active link and also cancels a pending PGC request started by requestPgc.
 */
package com.rallavio.sdk.adp601.hid;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.rallavio.android.penservice.control.PenController;

import java.io.IOException;

public final class HidStreamManager
{
    private static HidStreamManager instance = null;
    private static HidBluetoothCollector bluetoothCollector = null;
    private static HidUsbCollector usbCollector = null;
    /**
     * Finished by disconnect when a pending PGC request is cancelled.
     */
    StfWriter session;
    public boolean connected;
    protected PenStreamListener listener;
    /**
     * Relay handed to whichever collector is active; it is constructed with this manager.
     */
    private PenStreamListener internalListener;
    String pgc;
    /**
     * Set by requestPgc; disconnect checks it to cancel the request and then clears it.
     */
    boolean pgcPending;
    PgcResultBroadcaster pgcCallback;
    
    public HidStreamManager()
    {
        super();
        session = new StfWriter();
        connected = false;
        listener = null;
        internalListener = new StreamEventRelay(this);
        pgc = null;
        pgcPending = false;
        pgcCallback = null;
    }
    /**
     * Synchronized so concurrent first calls cannot create two sets of collectors; later calls
     * ignore context and return the existing instance.
     */
    public static synchronized HidStreamManager getInstance(Context context) {
        if (instance == null) {
            Log.d("HidStreamManager", "[SDK_601] CreateInstance() PenConnectManager is null create new instance!!!");
            instance = new HidStreamManager();
            bluetoothCollector = new HidBluetoothCollector();
            usbCollector = new HidUsbCollector();
            PenController.initialize();
        }
        return instance;
    }
    
    /**
     * Starts reading for the given pen type only when PenController reports state 3. Types 1 and 4
     * get a new thread whose priority is set to 10, Java's maximum, right after start. Type 3
     * calls startStreaming on the caller's thread, and other types do nothing.
     */
    public static void startHidReader2(int penType)
    {
        Log.w("HidStreamManager", "[PGPenService] startHidReader()");
        if(PenController.getPenState() != 3)
        {
            Log.e("HidStreamManager", "[PGPenService] devState is not connected so just return!!!!!");
            return;
        }
        if(penType == 1)
        {
            Thread thread = new Thread(bluetoothCollector);
            thread.start();
            thread.setPriority(10);
            return;
        }
        if(penType == 4)
        {
            Thread thread1 = new Thread(usbCollector);
            thread1.start();
            thread1.setPriority(10);
            return;
        }
        if(penType == 3) {
            usbCollector.startStreaming();
        }
    }

    public static void setPenBtAddress(String address)
    {
        Log.e("HidStreamManager", (new StringBuilder()).append("[SDK_601] HidSetPenBtAddress").toString());
        PenController.setPenBtAddress(address);
    }

    /**
     * Pauses both collectors whichever one is connected; on the Bluetooth side this only sets a
     * flag that the reader thread checks before its next read.
     */
    public static void pauseCollectors()
    {
        Log.d("HidStreamManager", "[PGPenService:UsbCollectorThread] onPause]");
        if(bluetoothCollector != null)
            bluetoothCollector.sendReset();
        if(usbCollector != null)
        {
            usbCollector.pause();
        }
    }

    public static void setPenSerial(String serial)
    {
        Log.e("HidStreamManager", (new StringBuilder()).append("[SDK_601] HidSetPenSerial").toString());
        PenController.setPenSerial(serial);
    }

    /**
     * Counterpart of pauseCollectors; resumes both collectors whichever one is connected.
     */
    public static void resumeCollectors()
    {
        Log.d("HidStreamManager", "[PGPenService:UsbCollectorThread] onResume]");
        if(bluetoothCollector != null)
            bluetoothCollector.sendPenInfoRequest();
        if(usbCollector != null)
        {
            usbCollector.resume();
        }
    }

    public static int getPenState()
    {
        Log.e("HidStreamManager", (new StringBuilder()).append("[SDK_601] HidGetPenState").toString());
        return PenController.getPenState();
    }

    public static int getPenType()
    {
        Log.e("HidStreamManager", (new StringBuilder()).append("[SDK_601] HidGetPenType").toString());
        return PenController.getPenType();
    }

    public static String getPenBtAddress()
    {
        Log.e("HidStreamManager", (new StringBuilder()).append("[SDK_601] HidGetPenBtAddress").toString());
        return PenController.getPenBtAddress();
    }

    public static String getPenSerial()
    {
        Log.e("HidStreamManager", (new StringBuilder()).append("[SDK_601] HidGetPenSerial").toString());
        return PenController.getPenSerial();
    }

    /**
     * The collector is created in getInstance, so that must have run first.
     */
    public static void startBluetoothReader()
    {
        bluetoothCollector.startCollecting();
    }

    public static void stopBluetoothReader()
    {
        bluetoothCollector.stopCollecting();
    }

    public static void stopAllReaders()
    {
        HidBluetoothCollector.stopReaders();
        HidUsbCollector.stopReaders();
    }

    /**
     * Does nothing when the state is already 0. For type 1 a pending PGC request is cancelled
     * first: the session is finished and the callback gets result 2 before the Bluetooth link is
     * torn down. Types 3 and 4 share the USB disconnect. The state is set to 0 and connected is
     * cleared for every type, unknown ones included.
     */
    public final void disconnect()
    {
        if(PenController.getPenState() == 0)
        {
            Log.i("HidStreamManager", (new StringBuilder()).append("[PGPenService:CMLog]").append(" HidDisconnectReq()").append(" - already disconnected").toString());
            return;
        }
        switch(PenController.getPenType())
        {
            case 1:
            	if(pgcPending)
            	{
            		Log.i("HidStreamManager", "pgs cancel");
            		session.finishRecording();
            		if(pgcCallback != null)
            		{
            			pgcCallback.notifyPgcResult(2);
            			pgcCallback = null;
            		}
            		pgcPending = false;
            	}
                bluetoothCollector.advanceSeqNum();
                break;
            case 3: 
            case 4:
            	usbCollector.disconnect();
                break;
            default:
                break;
        }
        // An exception from setting the state is printed, so connected is still cleared
        // afterwards.
        try {
        	 PenController.setPenState(0);
        }catch(Exception e) {
        	e.printStackTrace();
        }
        connected = false;
    }

    public final void setListener(PenStreamListener penlistener)
    {
        Log.e("HidStreamManager", (new StringBuilder()).append("[Disconnect] ").append("SetListener()").append(" - eventListener is ").append(penlistener).toString());
        listener = penlistener;
    }

    /**
     * The callback is stored before startPgc runs and pgcPending is set after it; if disconnect
     * runs while the flag is set, the callback receives 2.
     */
    public final void requestPgc(String path, PgcResultBroadcaster pgcResultBroadcaster)
    {
        Log.d("PGCT", "penGetPGC");
        pgcCallback = pgcResultBroadcaster;
        bluetoothCollector.startPgc(true);
        pgc = path;
        pgcPending = true;
    }

    /**
     * Always sets the pen type to 1. The state is 1 while connecting, then 3 on success and 0 on
     * failure or exception, and any exception is rethrown. The USB collector's listener is cleared
     * so only the Bluetooth collector reports events.
     */
    public final boolean connectBluetooth(int penType, String address)
        throws IOException
    {
        Log.e("HidStreamManager", (new StringBuilder()).append("[PGPenService:CMLog]").append(" ..... HidConnectReq()").toString());
        PenController.setPenType(1);
        PenController.setPenState(1);
        bluetoothCollector.setListener(internalListener);
        usbCollector.setListener(null);
        try  {
        	connected = bluetoothCollector.connectToDevice(address);
        } catch(Exception e) {
        	 Log.e("HidStreamManager", (new StringBuilder()).append("[PGPenService:CMLog]").append(" ..... ").append("Exception@Connect - ").append(e.getMessage()).toString());
        	 PenController.setPenState(0);
        	 throw e;
        }
        if(!connected) 
        {
        	PenController.setPenState(0);
        } 
        else {
        	PenController.setPenState(3);
        }
        return connected;
    }

    /**
     * Accepts only types 3 and 4 and returns false for others without touching PenController. Type
     * 3 connects through connectWithApr with the UsbManager and type 4 through connect. On failure
     * both type and state go back to 0; on success the state becomes 3.
     */
    public final boolean connectUsb(Context context, int penType, UsbManager usbManager, UsbDevice usbDevice)
    {
        String deviceName;
        // The name is used only in the log line below.
        if(penType == 3)
            deviceName = "TDN-101";
        else
            deviceName = "PGD_601";
        Log.e("HidStreamManager", (new StringBuilder()).append("[PGPenService:CMLog]").append(" HidConnectReq()").append(" - Usb connect for ").append(deviceName).toString());
        if(penType != 3 && penType != 4)
        {
            Log.e("HidStreamManager", (new StringBuilder()).append("[PGPenService:CMLog]").append(" ..... Invalid device type : ").append(penType).toString());
            return false;
        }
        HidUsbCollector usbCollector2 = usbCollector;
        usbCollector2.setListener(internalListener);
        bluetoothCollector.setListener(null);
        if(penType == 3) 
        {
        	PenController.setPenType(3);
            PenController.setPenState(1);
            connected = usbCollector2.connectWithApr(context, usbManager, usbDevice);
            Log.e("HidStreamManager", (new StringBuilder()).append("[PGPenService:CMLog]").append(" ..... ").append("m_usbCtrl.Connect() for TDN-101").append(" - result : ").append(connected).toString());
        }
        else if(penType == 4) 
        {
        	PenController.setPenType(4);
            PenController.setPenState(1);
            connected = usbCollector2.connect(context, usbDevice);
            Log.e("HidStreamManager", (new StringBuilder()).append("[PGPenService:CMLog]").append("  ..... ").append("m_usbCtrl.Connect() for PGD-601").append(" - result : ").append(connected).toString());
        } else {
            Log.e("HidStreamManager", (new StringBuilder()).append("[PGPenService:CMLog]").append("  ..... HidConnectReq()").append(" - error device type : ").append(penType).toString());
            return false;
        }
        if(!connected) {
        	Log.e("HidStreamManager", (new StringBuilder()).append("[PGPenService:CMLog]").append("  ..... setPenState(PEN_STATE.DISCONNECTED)").toString());
        	PenController.setPenType(0);
        	PenController.setPenState(0);
        }
        else {
            Log.e("HidStreamManager", (new StringBuilder()).append("[PGPenService:CMLog]").append("  ..... setPenState(PEN_STATE.CONNECTED)").toString());
         	PenController.setPenState(3);
        }
        return connected;
    }
}

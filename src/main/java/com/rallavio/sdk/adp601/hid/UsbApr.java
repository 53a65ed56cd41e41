/*
 * Connects a USB serial pen device to a native streaming library. The static block loads the JNI
 * library, and attachDevice builds a SerialDevice from the UsbManager stored earlier. openDevice
 * then opens the device and reads a 128-byte EEPROM block, passes it to native code and decodes
 * fields at fixed offsets. It next submits a SerialInputOut runner to a single-thread executor and
 * starts the native streaming thread. The static UsbRead and UsbWrite move bytes through the one
 * shared device with 2-second timeouts. The device, runner and error count are static and shared
 * by every instance, while each instance owns its executor, so calls run setUsbManager,
 * attachDevice, openDevice, then closeDevice.
 */
package com.rallavio.sdk.adp601.hid;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.rallavio.android.penservice.serial.driver.SerialDevice;
import com.rallavio.android.penservice.serial.driver.SerialDeviceFactory;
import com.rallavio.android.penservice.serialio.RunnerStopper;
import com.rallavio.android.penservice.serialio.SerialInputOut;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class UsbApr implements Parcelable {
    private final String tag = UsbApr.class.getSimpleName();

    /**
     * Once closeDevice shuts this executor down, a later submit in onDeviceStateChange2 throws
     * RejectedExecutionException, so a closed instance cannot be reopened.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private static SerialInputOut ioManager;
    /**
     * Shared by all instances; while null, readBytes and writeBytes return 0 instead of touching a
     * device.
     */
    private static SerialDevice mSerialDevice = null;
    private UsbManager mUsbManager = null;
    /**
     * Counts consecutive read failures across all instances; any successful read resets it to 0.
     */
    private static int mErrorCnt = 0;
    public boolean   debug 	= true;
    
    private final RunnerStopper mListener = new RunnerStopper(this);

    // For Native
    public static native void AprClassInit();
    public static native void AprSetStreamingFlag(boolean mode);
    public static native void AprJniInit();
    public static native String AprStringFromJNIppp();
    public static native void AprStartStreamingThread();
    public static native void AprStopStreamingThread();

    public static native void AprUpdateRcvData(byte[] rcv_data, int serialnumber, int size);
    public static native void AprUpdateEEpromData(byte[] eeprom_data, int size);

    static {
        // If the library fails to load, only a warning is printed, so later native calls such as
        // AprJniInit in the constructor throw UnsatisfiedLinkError.
        try {
            System.loadLibrary("apr3_jni");
            AprClassInit();
        } catch (UnsatisfiedLinkError localUnsatisfiedLinkError) {
            System.err.println("WARNING: Could not load library libapr3_jni.so!");
        }
    }

    private long mSerialNumber = 0;

    public UsbApr() {
        if (debug) Log.d(tag, "Start Usb Apr Manager");
        AprJniInit();
    }

    public static int UsbRead(final byte[] rcv_data, int size) {
        int rx = 0;

        try {
            // readBytes fills at most rcv_data.length bytes and returns 0 when no device is
            // attached.
            rx = readBytes(rcv_data);
            mErrorCnt = 0;
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("UsbApr", "[SIO] test_read -- error : ------- You should stop Native Thread and Close connection...");

            // Failures one to three only log; the fourth in a row makes mErrorCnt 4, which exceeds
            // 3 and stops native streaming and then the runner.
            int errTh=3;
            mErrorCnt++;
            if (mErrorCnt > errTh) {
                Log.d("UsbApr", "[SIO] test_read -- Call stop thread");
                try {
                    AprStopStreamingThread();
                } catch (Exception e1) {
                    Log.e("UsbApr", "[SIO] : " + e1.toString());
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                stopIoManager();
            }
        }
        return rx;
    }

    public static int UsbWrite(byte[] buffer, int size) {
        int rx = 0;
        try {
            // An IOException is printed and 0 is returned, the same result a caller gets when no
            // device is attached.
            rx = writeBytes(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rx;
    }

    public static String getTag(UsbApr thiz) {
        return thiz.tag;
    }

    /**
     * Writes bytes to the serial device.
     *
     * @param src  the bytes to write
     * @return the number of bytes written, or 0 if no device is attached
     * @throws IOException if an error occurred during writing
     */
    private static synchronized int writeBytes(final byte[] src) throws IOException {
        int sec=2;
        // Both this and readBytes are static synchronized and share the class lock, so a read
        // waiting out its full 2000 ms timeout delays any write.
        return (mSerialDevice != null) ? mSerialDevice.write(src, sec*1000) : 0;
    }

    /**
     * Reads bytes from the serial device.
     *
     * @param dest the destination byte buffer
     * @return the number of bytes read, or 0 if no device is attached
     * @throws IOException if an error occurred during reading
     */
    private static synchronized int readBytes(byte[] dest) throws IOException {
        int sec=2;
        return (mSerialDevice != null) ? mSerialDevice.read(dest, sec*1000) : 0;
    }

    /**
     * Clearing the field after stop makes a second call a no-op.
     */
    private static void stopIoManager() {
        if (ioManager != null) {
            Log.e("UsbApr", "[SIO] Stopping io manager .........................");
            ioManager.stop();
            ioManager = null;
        }
    }

    /**
     * Builds a fresh runner over the current shared device with mListener and hands it to the
     * executor; with no device attached it does nothing.
     */
    private void onDeviceStateChange2() {
        if (debug) Log.i(tag, "[SIO] onDeviceStateChange()");

        if (mSerialDevice != null ) {
            if (debug) Log.e(tag, "[SIO] ..........................");
            ioManager = new SerialInputOut(mSerialDevice, mListener);
            executor.submit(ioManager);
        }
    }

    /**************************************************************************
     ****                     PUBLIC PROPERTIES                            ****
     ***************************************************************************/

    public final long getSerialNumber() {
        return mSerialNumber;
    }

    /**************************************************************************
     ****                     PUBLIC METHODS                               ****
     ***************************************************************************/
    public static void prepare(Context context) {
    }

    public final void attachDevice(UsbDevice device) {
        // Reads mUsbManager, so setUsbManager must be called first.
        mSerialDevice = SerialDeviceFactory.createDevice(mUsbManager, device);
    }

    public final void setUsbManager(UsbManager usbManager) {
        mUsbManager = usbManager;
    }

    public final void setDebug(boolean setdebug) {
    }

    public final void openDevice() {
        if (debug) Log.d(tag, "[SIO] OpenDevice() #####################################");

        final int EEPROM_SIZE = 128;
        byte[] eeprData = new byte[EEPROM_SIZE];

        try {
        	//	Usb 포트 Open ( HID Open )
            Log.d(tag, "mSerialDevice : " + mSerialDevice);
            // Reset before opening, so a failure in open or readEeprom leaves getSerialNumber at
            // 0.
            mSerialNumber = 0;
            // Throws NullPointerException if attachDevice was never called or an earlier failed
            // open cleared the device.
            mSerialDevice.open();
            mSerialDevice.readEeprom(eeprData);
            AprUpdateEEpromData(eeprData, 127);
            byte[] snn = new byte[8];
            for (int ix = 0; ix < 8; ix++) snn[ix] = eeprData[ix + 90];

            // With exactly 8 bytes the padding step copies straight across, so this is a plain
            // little-endian read: byte 90 = 0x01 with bytes 91..97 zero gives 1.
            mSerialNumber = parseLittleEndianLong(snn);

            // Reused for every field below; parseShort reads only indexes 0 and 1, so leftover
            // bytes from earlier fields never change a result.
            byte[] snn2 = new byte[10];
            snn2[0] = eeprData[90];
            snn2[1] = eeprData[91];
            snn2[2] = eeprData[92];
            snn2[3] = eeprData[93];
            snn2[4] = eeprData[94];
            snn2[5] = eeprData[95];
            snn2[6] = eeprData[96];
            snn2[7] = eeprData[97];
            // Decodes the same bytes 90..97 little-endian, so it equals mSerialNumber.
            long mPenSerialNumber = parseLong(snn2);
            snn2[0] = eeprData[108];
            snn2[1] = eeprData[109];
            short mHardwareVersion = parseShort(snn2);
            snn2[0] = eeprData[124];
            snn2[1] = eeprData[125];
            short mReadAreaVersion = parseShort(snn2);
            snn2[0] = eeprData[114];
            snn2[1] = eeprData[115];
            snn2[2] = eeprData[116];
            snn2[3] = eeprData[117];
            snn2[4] = eeprData[118];
            snn2[5] = eeprData[119];
            snn2[6] = eeprData[120];
            snn2[7] = eeprData[121];
            long mProductionTimestamp = parseLong(snn2);
            snn2[0] = eeprData[110];
            snn2[1] = eeprData[111];
            snn2[2] = eeprData[112];
            snn2[3] = eeprData[113];
            // Bytes 110..113 are combined little-endian, with byte 113 as the highest-order byte.
            long mProductionStatus = (snn2[3] & 0xFF) << 24 | (snn2[2] & 0xFF) << 16 | (snn2[1] & 0xFF) << 8 | (snn2[0] & 0xFF);

            if (debug) Log.d(tag, "mPenSerialNumber : " + Long.toHexString(mPenSerialNumber));
            if (debug) Log.d(tag, "mHardwareVersion  : " + Long.toHexString(mHardwareVersion));
            if (debug) Log.d("TOM", "readAreaVersion      : " + Long.toHexString(mReadAreaVersion));
            if (debug) Log.d("TOM", "mProductionTimestamp : " + Long.toHexString(mProductionTimestamp));
            if (debug) Log.d("TOM", "mProductionStatus : " + Long.toHexString(mProductionStatus));
            if (debug) Log.d("TOM", "mPenSerialNumber : " + mPenSerialNumber);
            if (debug) Log.d("TOM", "mHardwareVersion  : " + mHardwareVersion);
            if (debug) Log.d("TOM", "readAreaVersion      : " + mReadAreaVersion);
            if (debug) Log.d("TOM", "mProductionTimestamp : " + mProductionTimestamp);
            if (debug) Log.d("TOM", "mProductionStatus : " + mProductionStatus);

            byte[] raw0 = new byte[4];
            raw0[0] = eeprData[102];
            raw0[1] = eeprData[103];
            raw0[2] = eeprData[104];
            raw0[3] = eeprData[105];
            // Reinterprets bytes 102..105, read little-endian, as IEEE float bits; for example 00
            // 00 80 3F gives 0x3F800000, which is 1.0f.
            float coef0 = Float.intBitsToFloat((raw0[0] & 0xFF) | (raw0[1] & 0xFF) << 8 | (raw0[2] & 0xFF) << 16
                    | (raw0[3] & 0xFF) << 24);
            
            byte[] raw1 = new byte[4];
            raw1[0] = eeprData[98];
            raw1[1] = eeprData[99];
            raw1[2] = eeprData[100];
            raw1[3] = eeprData[101];
            float coef1 = Float.intBitsToFloat((raw1[0] & 0xFF) | (raw1[1] & 0xFF) << 8 | (raw1[2] & 0xFF) << 16
                    | (raw1[3] & 0xFF) << 24);
            byte mPenDownThres = eeprData[107];
            byte mPenUpThres = eeprData[106];
            
            if (debug) Log.d(tag, "Calc = X  :  " + coef1);
            if (debug) Log.d(tag, "Calc = Y  :  " + coef0);
            if (debug) Log.d(tag, "mPenDownThres :  " + mPenDownThres);
            if (debug) Log.d(tag, "mPenUpThres  :  " + mPenUpThres);

            onDeviceStateChange2();

            long time = System.currentTimeMillis();
            
            AprStartStreamingThread();
            String jniMessage = AprStringFromJNIppp();
            
            if (debug) Log.i(tag, jniMessage);
            
            if (debug) Log.d(tag, "[SIO] ####################################");
            if (debug) Log.d(tag, "[SIO] Start USB Device ");
            if (debug) Log.d(tag, "[SIO] ####################################");

            // Spins until more than 50 ms have passed since the reset of time, then sleeps 10 ms
            // once and leaves, holding openDevice for roughly 60 ms.
            boolean done = false;
            long dt = 0;
            long unsleep = 50;
            time = System.currentTimeMillis();
            while (done == false)  {
                dt = System.currentTimeMillis() - time;
                if ( dt > unsleep ) {
                    done = true;
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

        } catch (IOException e) {
            // Deal with error.
            if (debug) Log.e(tag, "[SIO] Error setting up device: " + e.getMessage(), e);
            if (debug) Log.d(tag, "[SIO] Error opening device: " + e.getMessage());
            // Closes the device and interrupts executor tasks; clearing mSerialDevice means a new
            // attachDevice is needed before another open.
            try {
                mSerialDevice.close();
                executor.shutdownNow();
            } catch (IOException e2) {
                // Ignore.
            }
            mSerialDevice = null;
            return;
        }

        if (debug) Log.d(tag, "[SIO] Serial device: " + mSerialDevice);

        onDeviceStateChange2();
    }

    /**
     * Closes the device, stops the runner, drains the executor, and only then stops the native
     * streaming thread.
     */
    public final void  closeDevice() {
        if (mSerialDevice != null) {
            Log.d(tag, "[SIO] USB Driver is stopped.......................!");

            try {
                mSerialDevice.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        stopIoManager();

        if (executor != null) {
            ExecutorService pool = executor;
            pool.shutdown();
            try {
                // Waits up to one second for an orderly shutdown, then interrupts running tasks
                // and waits one more second before reporting failure.
                if (!pool.awaitTermination(1, TimeUnit.SECONDS)) {
                    pool.shutdownNow();
                    if (!pool.awaitTermination(1, TimeUnit.SECONDS)) {
                        System.err.println("Pool did not terminate");
                    }
                }
            } catch (InterruptedException ie) {
                pool.shutdownNow();
                // Restores the interrupt flag that awaitTermination cleared, so the caller can
                // still see the interruption.
                Thread.currentThread().interrupt();
            }
        }

        AprStopStreamingThread();
    }

    /**
     * Little-endian 16-bit read: {0x34, 0x12} gives 0x1234; a high byte of 0x80 or above gives a
     * negative short.
     */
    private static short parseShort(byte[] b) {
        // ( first byte ) + ( second byte << 8 )
        return (short)((b[0] & 0xFF) | (b[1] & 0xFF) << 8);
    }

    /**
     * Byte value's range -128~+127
     */
    private static long parseLong(byte[] b) {
        // Masking with 0xFFL stops sign extension, so a byte of -1 adds 0xFF in its own position
        // instead of setting every higher bit.
        return ((b[0] & 0xFFL) | (b[1] & 0xFFL) << 8 | (b[2] & 0xFFL) << 16 | (b[3] & 0xFFL) << 24 | (b[4] & 0xFFL) << 32 | (b[5] & 0xFFL) << 40 | (b[6] & 0xFFL) << 48 | (b[7] & 0xFFL) << 56);
    }
    /**
     * Shorter input is copied to the end of an 8-byte zero array and read little-endian, so {0x01,
     * 0x02} becomes 0,0,0,0,0,0,1,2 and yields 0x0201000000000000; input longer than 8 bytes
     * throws ArrayIndexOutOfBoundsException.
     */
    private static long parseLittleEndianLong(byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.allocate(8);
        byte[] padded = new byte[8];

        for(int i=0; i<padded.length; i++) padded[i] = 0x00;

        /** Little Endian Data add Big Endian Zero */
        for(int i=0; i<bytes.length; i++) padded[padded.length-1-i] = bytes[bytes.length-1-i];

        ByteBuffer bb = ByteBuffer.wrap(padded);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        return bb.getLong();
    }

    @Override public int describeContents() {
        return 0;
    }

    /**
     * Only parcelValue is written; device, executor and serial number are not carried across the
     * parcel.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(parcelValue);
    }

    private int parcelValue;

    /**
     * Restores only parcelValue and, unlike the no-argument constructor, does not call AprJniInit.
     */
    public UsbApr(Parcel in) {
        parcelValue = in.readInt();
    }

    public static final Parcelable.Creator CREATOR = new UsbAprCreator();
}

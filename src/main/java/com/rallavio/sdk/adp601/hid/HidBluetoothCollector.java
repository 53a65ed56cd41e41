/*
 * Connects to a pen over two Bluetooth L2CAP channels and turns the bytes read from one of them
 * into HID report callbacks. connectToDevice drives setupConnection2, which opens the control
 * channel first and then the interrupt channel. sendBytes writes to the control channel's output
 * stream, and run reads from the interrupt channel's input stream. run is meant for its own
 * thread: it reads into a fixed buffer, hands the bytes to parseInputData, carries any partial
 * report over to the next read, and blocks while paused. The paused flag, the running flag and
 * pauseLock are shared between that thread and callers of sendReset, sendPenInfoRequest and
 * advanceSeqNum, which pause, resume and tear down the link, and parsed events are forwarded to
 * the PenStreamListener.
 */
package com.rallavio.sdk.adp601.hid;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.ParcelUuid;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;

public final class HidBluetoothCollector extends HidParser implements Runnable
{
    /**
     * Reflective handle on the seven-argument BluetoothSocket constructor, looked up once in the
     * static block; null if the lookup failed, in which case every socket creation throws
     * NoSuchMethodException.
     */
    private static final Constructor socketConstructor;
    /**
     * Scratch arrays keyed by payload length, so each length gets one array that is reused for
     * every report of that size; created only when connectToDevice succeeds, which parseInputData
     * relies on.
     */
    private Hashtable pendingBuffers;
    /**
     * Set by sendReset and cleared by sendPenInfoRequest under pauseLock; run checks it before
     * each read.
     */
    private boolean paused;
    private InputStream inputStream;
    private OutputStream outputStream;
    private BluetoothSocket interruptSocket;
    private BluetoothSocket controlSocket;
    /**
     * Volatile because advanceSeqNum clears it from another thread to end the run loop; resetState
     * sets it back to true on each new connection.
     */
    private volatile boolean running;
    private boolean connectFlag;
    private BluetoothDevice remoteDevice;
    private boolean connected;
    /**
     * Monitor for the pause handshake between run and the pause, resume and teardown calls;
     * resetState creates it, so it is non-null from construction on.
     */
    private Object pauseLock;
    /**
     * Receives every forwarded event; the callbacks call it without a null check, so it must be
     * set while data can arrive.
     */
    private PenStreamListener listener;

    /**
     * Fields are nulled first and resetState then creates pauseLock and clears the flags, so a new
     * collector starts unpaused and running.
     */
    public HidBluetoothCollector()
    {
        inputStream = null;
        outputStream = null;
        interruptSocket = null;
        controlSocket = null;
        running = true;
        connectFlag = false;
        remoteDevice = null;
        connected = false;
        pauseLock = null;
        listener = null;
        Log.d("HidBluetoothCollector", "[SDK_601]HidBluetoothCollector] start");
        resetState();
    }

    /**
     * Skips bytes until one of the two accepted header values, then reads a report id and a
     * payload whose length is the table entry minus one. Returns how many trailing bytes form an
     * incomplete report and must be kept for the next read; 0 means everything was consumed or
     * dropped. Example: 40 bytes hold a header and id 11 (entry 35, so 34 payload bytes at 2..35),
     * then a header at 36 and id 9 needing 24 bytes with only 2 left: the method returns 4,
     * covering bytes 36..39.
     */
    private int parseInputData(byte data[], int length)
    {
        byte header;
        // Lazily fills the inherited table mapping each report id to its length including the id
        // byte; it is built once and reused on later calls.
        if(table == null)
        {
            Hashtable hashtable = new Hashtable();
            hashtable.put(Byte.valueOf((byte)11), Integer.valueOf(35));
            hashtable.put(Byte.valueOf((byte)5), Integer.valueOf(3));
            hashtable.put(Byte.valueOf((byte)9), Integer.valueOf(25));
            hashtable.put(Byte.valueOf((byte)13), Integer.valueOf(4));
            hashtable.put(Byte.valueOf((byte)14), Integer.valueOf(11));
            hashtable.put(Byte.valueOf((byte)15), Integer.valueOf(3));
            hashtable.put(Byte.valueOf((byte)12), Integer.valueOf(46));
            table = hashtable;
        }
        Log.d("HidBluetoothCollector", (new StringBuilder()).append("[parseInputData] #### input length : ").append(length).toString());
        Log.d("HidBluetoothCollector", (new StringBuilder()).append("[parseInputData] #### Input Data dump :").append(hexDump(data, 0, length)).toString());
        // Two bytes or fewer cannot hold a header, an id and a payload, so the whole input is
        // handed back to be kept in front of the next read.
        if(length <= 2) 
        {
        	Log.e("HidBluetoothCollector", "[parseInputData] #### just return remaining data less than 2");
        	return length;
        }
        Log.d("HidBluetoothCollector", "[parseInputData] #### -------------------------------------------");
        int remaining = length;
        int pos = 0;
        do
        {
            if(remaining <= 0)
                break;
            int next = pos + 1;
            header = data[pos];
            remaining--;
            // Any other byte is skipped one at a time until a header appears.
            if(header == -95 || header == -79)
            {
                // The header was the last byte; returning 1 keeps just that header for the next
                // read.
                if(remaining <= 0)
                    return 1;
                int reportPos = next + 1;
                byte reportId = data[next];
                // Bytes left after the report id, which may hold the payload.
                int available = remaining - 1;
                Log.d("HidBluetoothCollector", (new StringBuilder()).append("[parseInputData] #### report id : ").append((short)(reportId & 255)).toString());
                if(table.containsKey(Byte.valueOf(reportId)))
                {
                    int neededBytes = ((Integer)table.get(Byte.valueOf(reportId))).intValue() - 1;
                    Log.d("HidBluetoothCollector", (new StringBuilder()).append("[parseInputData] #### needed Bytes : ").append(neededBytes).toString());
                    if(neededBytes > available)
                    {
                        Log.d("HidBluetoothCollector", (new StringBuilder()).append("[parseInputData] #### incomplete report : remained: ").append(available).toString());
                        // The tail from the header on is the available payload plus the header and
                        // id bytes, so the caller can retry the whole report once more data
                        // arrives.
                        return available + 2;
                    }
                    // The same array is passed to handleReport for every report of this length, so
                    // its contents are overwritten by the next such report.
                    if(!pendingBuffers.containsKey(Integer.valueOf(neededBytes)))
                        pendingBuffers.put(Integer.valueOf(neededBytes), new byte[neededBytes]);
                    byte report[] = (byte[])pendingBuffers.get(Integer.valueOf(neededBytes));
                    java.lang.System.arraycopy(data, reportPos, report, 0, neededBytes);
                    try
                    {
                        Log.d("HidBluetoothCollector", (new StringBuilder()).append("[parseInputData] #### HidHandleMessage : ").append((short)(header & 255)).append(" ReportId:").append((short)(reportId & 255)).toString());
                        Log.d("HidBluetoothCollector", (new StringBuilder()).append("[parseInputData] #### buffer dump :").append(hexDump(report, 0, neededBytes)).toString());
                        handleReport(1, header, reportId, report);
                        // Position and count advance past this report only after handleReport
                        // returns normally.
                        remaining = available - neededBytes;
                        reportPos += neededBytes;
                    }
                    catch(Exception exception)
                    {
                        Log.e("HidBluetoothCollector", (new StringBuilder()).append("[parseInputData] #### HidHandleMessage:exception:").append(exception.getMessage()).toString());
                        // A failing report drops the rest of the buffer: remaining 0 ends the loop
                        // and nothing is carried over.
                        remaining = 0;
                        reportPos = 0;
                    }
                } else
                {
                    Log.e("HidBluetoothCollector", (new StringBuilder()).append("[parseInputData] #### remain data may be padding : remained: ").append(available).toString());
                    // An unknown report id cannot be sized, so everything after it is discarded
                    // rather than scanned for the next header.
                    remaining = 0;
                    reportPos = 0;
                }
                pos = reportPos;
            } else
            {
                pos = next;
            }
        } while(true);
        return remaining;
    }

    /**
     * Returns the declared constructor made accessible, or null on any failure, such as a missing
     * constructor or denied access, so the static block never throws.
     */
    private static Constructor findConstructor(Class cls, Class paramTypes[])
    {
        Constructor constructor;
        try
        {
            constructor = cls.getDeclaredConstructor(paramTypes);
            if(!constructor.isAccessible())
                constructor.setAccessible(true);
        }
        catch(Exception exception)
        {
            constructor = null;
        }
        return constructor;
    }

    // Opens an L2CAP socket on the given PSM through the hidden BluetoothSocket constructor
    private BluetoothSocket createSecureSocket(int psm)
    {
        Constructor constructor;
        Object args[];
        try
        {
            constructor = socketConstructor;
            if(constructor == null)
                throw new NoSuchMethodException("new BluetoothSocket");
            try {
                args = new Object[7];
                args[0] = Integer.valueOf(3);
                args[1] = Integer.valueOf(-1);
                // The two boolean arguments are true here and false in createInsecureSocket; all
                // other arguments are the same in both.
                args[2] = Boolean.valueOf(true);
                args[3] = Boolean.valueOf(true);
                args[4] = remoteDevice;
                args[5] = Integer.valueOf(psm);
                args[6] = null;
                return (BluetoothSocket) constructor.newInstance(args);
            } catch (InvocationTargetException e) {
                // Unwraps InvocationTargetException so a failure inside the constructor, such as
                // an IOException, reaches the caller as itself; a cause that is not an Exception
                // leaves the wrapper to be thrown.
                if (e.getCause() instanceof Exception) {
                    throw (Exception) e.getCause();
                }
                throw e;
            }
        }
        catch(Throwable throwable)
        {
            // Checked exceptions escape without a throws clause, which is why setupConnection2
            // catches Exception around these calls.
            throw rethrowUnchecked(throwable);
        }
    }

    /**
     * Same as createSecureSocket except that both boolean constructor arguments are false.
     */
    private BluetoothSocket createInsecureSocket(int psm)
    {
        Constructor constructor;
        Object args[];
        try
        {
            constructor = socketConstructor;
            if(constructor == null)
                throw new NoSuchMethodException("new BluetoothSocket");
            try {
                args = new Object[7];
                args[0] = Integer.valueOf(3);
                args[1] = Integer.valueOf(-1);
                args[2] = Boolean.valueOf(false);
                args[3] = Boolean.valueOf(false);
                args[4] = remoteDevice;
                args[5] = Integer.valueOf(psm);
                args[6] = null;
                return (BluetoothSocket) constructor.newInstance(args);
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof Exception) {
                    throw (Exception) e.getCause();
                } 
                throw e;
            }
        }
        catch(Throwable throwable)
        {
            throw rethrowUnchecked(throwable);
        }
    }

    /**
     * Runs from the constructor and at the end of each successful setupConnection2, so a reconnect
     * clears an earlier pause and stop before run starts again.
     */
    private void resetState()
    {
        if(pauseLock == null)
            pauseLock = new Object();
        paused = false;
        running = true;
    }

    /**
     * Opens PSM 17 first with the secure socket and, if that fails, with the insecure one, then
     * opens PSM 19 in whichever mode worked. The control channel comes first because sendBytes
     * writes to its output stream, while run reads from the interrupt channel's input stream. The
     * method returns true or throws; a failure in the insecure attempt or on PSM 19 propagates to
     * connectToDevice, which closes both sockets.
     */
    private boolean setupConnection2()
        throws IOException
    {
        boolean secure = false;
        Log.d("HidBluetoothCollector", (new StringBuilder()).append("[CMLog] ..... setupConnection() ").append("entered").append(" ~~~~~~~~~~~~~~~~").toString());
        try
        {
            Log.e("HidBluetoothCollector", (new StringBuilder()).append("[CMLog] ..... ").append("1) try").append(" to connect to ").append(" == ").append("HIDP_CONTROL_CHANNEL == with secure mode").toString());
            Log.d("HidBluetoothCollector", (new StringBuilder()).append("[CMLog] ..... ..... ").append("createLCAPSocket()").toString());
            controlSocket = createSecureSocket(17);
            Log.d("HidBluetoothCollector", (new StringBuilder()).append("[CMLog] ..... ..... ").append("connect()").toString());
            controlSocket.connect();
            secure = true;
        }
        catch(Exception exception)
        {
            Log.e("HidBluetoothCollector", (new StringBuilder()).append("[CMLog] ..... ..... ").append("exception").append("-1:").append(exception.getMessage()).toString());
            secure = false;
            // The half-made socket is closed and dropped before the insecure attempt so no secure
            // socket stays open.
            if(controlSocket != null)
            {
                try
                {
                    controlSocket.close();
                }
                catch(Exception closeexception) { }
            }
            controlSocket = null;
        }
        if(!secure)
            try
            {
                Log.e("HidBluetoothCollector", (new StringBuilder()).append("[CMLog] ..... ").append("2) try").append(" to connect to ").append(" == ").append("HIDP_CONTROL_CHANNEL == with non-secure mode").toString());
                Log.d("HidBluetoothCollector", (new StringBuilder()).append("[CMLog] ..... ..... ").append("createInsecureLCAPSocket()").toString());
                controlSocket = createInsecureSocket(17);
                Log.d("HidBluetoothCollector", (new StringBuilder()).append("[CMLog] ..... ..... ").append("connect()").toString());
                controlSocket.connect();
            }
            catch(Exception exception1)
            {
                Log.e("HidBluetoothCollector", (new StringBuilder()).append("[CMLog] ..... ..... ").append("exception").append("-2:").append(exception1.getMessage()).toString());
                secure = false;
                controlSocket = null;
                throw exception1;
            }
        Log.e("HidBluetoothCollector", (new StringBuilder()).append("[CMLog] ..... ").append("3) getOutputStream").append(" to ").append("HIDP_CONTROL_CHANNEL").toString());
        outputStream = null;
        outputStream = controlSocket.getOutputStream();
        if(outputStream == null)
            Log.e("HidBluetoothCollector", (new StringBuilder()).append("[CMLog] ..... ..... ").append("outputstream is null").append(" ").toString());
        Log.e("HidBluetoothCollector", (new StringBuilder()).append("[CMLog] ..... ").append("4) try").append(" to createInsecureLCAPSocket of").append(" == ").append("HIDP_INTERRUPT_CHANNEL").append(" ==").toString());
        try
        {
            Log.d("HidBluetoothCollector", (new StringBuilder()).append("[CMLog] ..... ..... ").append("createLCAPSocket()").toString());
            BluetoothSocket bluetoothsocket;
            // The interrupt channel reuses the mode that the control channel succeeded with.
            if(secure)
                bluetoothsocket = createSecureSocket(19);
            else
                bluetoothsocket = createInsecureSocket(19);
            interruptSocket = bluetoothsocket;
            Log.d("HidBluetoothCollector", (new StringBuilder()).append("[CMLog] ..... ..... ").append("connect()").toString());
            interruptSocket.connect();
        }
        catch(Exception exception2)
        {
            Log.e("HidBluetoothCollector", (new StringBuilder()).append("[CMLog] ..... ..... ").append("exception").append("-3:").append(exception2.getMessage()).toString());
            throw exception2;
        }
        Log.e("HidBluetoothCollector", (new StringBuilder()).append("[CMLog] ..... ").append("5) getInputStream").append(" to interrupt ").append("HIDP_INTERRUPT_CHANNEL").toString());
        try
        {
            inputStream = interruptSocket.getInputStream();
            if(inputStream == null)
                Log.e("HidBluetoothCollector", (new StringBuilder()).append("[CMLog] ..... ..... ").append(" m_input is null").append(" ").toString());
        }
        catch(IOException ioexception)
        {
            Log.e("HidBluetoothCollector", (new StringBuilder()).append("[CMLog] ..... ..... ").append("exception").append("-4:").append(ioexception.getMessage()).toString());
            throw ioexception;
        }
        // Pause is cleared and running set only after both streams exist, so a run loop started
        // afterwards goes straight to reading.
        resetState();
        Log.e("HidBluetoothCollector", (new StringBuilder()).append("[CMLog] ..... setupConnection() ").append("leaved").append(" ~~~~~~~~~~~~~~~~").toString());
        return true;
    }

    @Override
    public final int onBatteryLevel(byte level)
    {
        Log.d("HidBluetoothCollector", (new StringBuilder()).append("[SDK_601] onBatteryStatusUpdated] ").append(level).toString());
        // The level is forwarded unchanged; this callback and the ones below always return 0.
        listener.onBatteryStatus(level);
        return 0;
    }

    @Override
    public final int onStatus(int status)
    {
        Log.d("HidBluetoothCollector", "[SDK_601]onNoCoord]");
        // Status codes are passed through as they are to onNoCoord2.
        listener.onNoCoord2(status);
        return 0;
    }

    @Override
    public final int onNewSession4(long timeStamp, int vid, int pid, String serial)
    {
        Log.d("HidBluetoothCollector", "[SDK_601]onNewSession]");
        Log.d("HidBluetoothCollector", (new StringBuilder()).append("[SDK_601]onNewSession] nTimeStam = ").append(timeStamp).append(" : vid = ").append(vid).append(" : pid = ").append(pid).append(" : serial = ").append(serial).toString());
        listener.onNewSession2(timeStamp, vid, pid, serial);
        return 0;
    }

    @Override
    public final int onCoord2(long timeStamp, long pageAddress, short x, short y, byte force)
    {
        Log.i("HidBluetoothCollector", (new StringBuilder()).append("[SDK_601]onCoord] nTimeStamp :").append(timeStamp).append(", ullPageAddress : ").append(pageAddress).append(", nX : ").append(x).append(", nY : ").append(y).append(", nForce : ").append(force).toString());
        // Both coordinates are shifted down by 255 before forwarding, so an x of 300 arrives as 45
        // and 255 as 0; timestamp, page and force pass unchanged.
        listener.onPenStroke(timeStamp, pageAddress, (short)(x - 255), (short)(y - 255), force);
        return 0;
    }

    /**
     * Only raises the pause flag; run notices it before its next read and waits on pauseLock until
     * sendPenInfoRequest clears it, so a read already under way still completes.
     */
    protected final void sendReset()
    {
        synchronized(pauseLock)
        {
            paused = true;
            Log.d("HidBluetoothCollector", (new StringBuilder()).append("[AIDL] onPause() - pause flag --> ").append(paused).toString());
        }
    }

    /**
     * HidStreamManager passes null here for the collector it is not using.
     */
    protected final void setListener(PenStreamListener penlistener)
    {
        if(penlistener == null)
        {
            listener = null;
            return;
        }
        else
        {
            listener = penlistener;
            return;
        }
    }

    /**
     * Writes to the control channel's output stream and flushes at once; an IOException is printed
     * and logged but not rethrown. outputStream is null before a connection and after
     * advanceSeqNum.
     */
    @Override
    protected final void sendBytes(byte data[], int offset, int length)
    {
        Log.d("HidBluetoothCollector", (new StringBuilder()).append("[SDK_601]onSendBluetoothData] data:").append(data.toString()).toString());
        try
        {
            outputStream.write(data, 0, length);
            outputStream.flush();
            return;
        }
        catch(IOException ioexception)
        {
            ioexception.printStackTrace();
        }
        Log.d("HidBluetoothCollector", (new StringBuilder()).append("[SDK_601]onSendBluetoothData] Error:").append(data.toString()).toString());
        return;
    }

    /**
     * Makes at most two attempts at setupConnection2. After a failed attempt both sockets are
     * closed and nulled so the retry starts fresh, and the second failure is rethrown. The result
     * is true only when both streams were obtained, and only then is pendingBuffers created.
     */
    final boolean connectToDevice(String address)
        throws IOException
    {
        Log.d("HidBluetoothCollector", (new StringBuilder()).append("[PGPenService:CMLog] ..... penConnectReq() to ").append(address).toString());
        initialize2(1);
        remoteDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        // i counts the attempts down from 2; setting it to 0 on success ends the loop.
        for(int i = 2; i > 0; i--)
        {
            Log.d("HidBluetoothCollector", (new StringBuilder()).append("[PGPenService::CMLog] ..... ReqBTConnect() start. retry count ----> ").append(i).toString());
            try
            {
                setupConnection2();
                i = 0;
            }
            catch(Exception exception)
            {
                Log.e("HidBluetoothCollector", (new StringBuilder()).append("[PGPenService::CMLog] ..... ").append("..... Exception@setupConnection. Code : ").append(exception.getMessage()).toString());
                try
                {
                    if(interruptSocket != null)
                    {
                        Log.e("HidBluetoothCollector", (new StringBuilder()).append("[PGPenService::CMLog] ..... ").append("..... socket close()").toString());
                        interruptSocket.close();
                        interruptSocket = null;
                    }
                }
                catch(Exception exception1) { }
                try
                {
                    if(controlSocket != null)
                    {
                        controlSocket.close();
                        controlSocket = null;
                        outputStream = null;
                    }
                }
                catch(Exception exception2) { }
                // i is 1 only on the last attempt, so only that failure escapes.
                if(i == 1)
                {
                    Log.e("HidBluetoothCollector", (new StringBuilder()).append("[PGPenService::CMLog] ..... ").append("..... throw exception...").toString());
                    throw exception;
                }
            }
        }

        Log.d("HidBluetoothCollector", (new StringBuilder()).append("[PGPenService::CMLog] ..... ").append("..... ReqBTConnect()").append(" ended").toString());
        if(inputStream != null && outputStream != null)
        {
            pendingBuffers = new Hashtable();
            Log.d("HidBluetoothCollector", (new StringBuilder()).append("[SDK_601]ReqBTConnect]").append(" stop").toString());
            connected = true;
        } else
        {
            connected = false;
        }
        return connected;
    }

    @Override
    public final int onMemoryLevel(byte level)
    {
        Log.d("HidBluetoothCollector", (new StringBuilder()).append("[SDK_601] onMemoryStatusUpdated] ").append(level).toString());
        listener.onMemoryStatus(level);
        return 0;
    }

    /**
     * Clears the pause flag and wakes the run thread waiting on pauseLock; notify wakes a single
     * waiting thread.
     */
    protected final void sendPenInfoRequest()
    {
        synchronized(pauseLock)
        {
            paused = false;
            Log.d("HidBluetoothCollector", (new StringBuilder()).append("[AIDL] onResume() - pause flag --> ").append(paused).toString());
            pauseLock.notify();
            Log.d("HidBluetoothCollector", (new StringBuilder()).append("[AIDL] ").append("..... m_pauseLock").toString());
        }
    }

    /**
     * Tears down the connection. It stops the run loop, wakes run if it is paused so it can exit,
     * closes the control output stream and both sockets while ignoring close errors, clears the
     * references, and reports onDisconnected2 to the listener. run calls it itself after more than
     * ten read failures in a row.
     */
    public final void advanceSeqNum()
    {
        Log.i("HidBluetoothCollector", "[PGPenService::CMLog] HidDisconnectReq");
        try
        {
            Thread.sleep(10L);
        }
        catch(InterruptedException interruptedexception) { }
        // Cleared before notifyAll so the woken run loop sees running as false and leaves its wait
        // loop.
        running = false;
        synchronized(pauseLock)
        {
            pauseLock.notifyAll();
        }
        if(controlSocket != null)
        {
            if(outputStream != null)
            {
                try
                {
                    outputStream.close();
                }
                catch(IOException ioexception1) { }
                outputStream = null;
            }
            try
            {
                controlSocket.close();
            }
            catch(IOException ioexception) { }
        }
        if(interruptSocket != null)
        {
            try
            {
                interruptSocket.close();
            }
            catch(Exception exception)
            {
                Log.e("HidBluetoothCollector", (new StringBuilder()).append("[SDK_601]stop] exception:").append(exception.getMessage()).toString());
            }
        }
        controlSocket = null;
        interruptSocket = null;
        inputStream = null;
        connected = false;
        Log.d("HidBluetoothCollector", "[PGPenService:CMLog] onDisconnected]");
        listener.onDisconnected2();
    }

    /**
     * Only sends the battery info request through the parent class; an IOException is printed and
     * swallowed.
     */
    public final void startCollecting()
    {
        try
        {
            requestBatteryInfo();
        }
        catch(IOException ioexception)
        {
            ioexception.printStackTrace();
        }
    }

    /**
     * Only sends the memory info request through the parent class; an IOException is printed and
     * swallowed.
     */
    public final void stopCollecting()
    {
        try
        {
            requestMemoryInfo();
        }
        catch(IOException ioexception)
        {
            ioexception.printStackTrace();
        }
    }

    @Override
    public final int onPenDown()
    {
        Log.d("HidBluetoothCollector", "[SDK_601]onPendown]");
        listener.onPenDown();
        return 0;
    }

    @Override
    public final int onPenUp()
    {
        Log.d("HidBluetoothCollector", "[SDK_601]onPenup]");
        listener.onPenUp();
        return 0;
    }

    /**
     * Reader loop for its own thread. Each pass waits while paused, reads into the space after any
     * carried bytes, parses, and moves the unparsed tail to the front. It ends when running is
     * cleared, or after more than ten consecutive read failures, in which case it tears the
     * connection down itself.
     */
    @Override
    public final void run()
    {
        // 96 bytes fit two reports of the longest table entry, 46 bytes each, with 4 bytes to
        // spare.
        byte buffer[] = new byte[96];
        int carried = 0;
        int errorCount = 0;
        Log.e("HidBluetoothCollector", (new StringBuilder()).append("[AIDL:Thread] run()").append(" - start thread").toString());
        while(running) 
        {
            int total;
            try
            {
                synchronized(pauseLock)
                {
                    // running is checked here as well, so the notifyAll from advanceSeqNum ends
                    // the wait even while paused; exceptions from wait are logged and the
                    // condition is checked again.
                    while(paused && running)
                    {
                        try
                        {
                            Log.e("HidBluetoothCollector", (new StringBuilder()).append("[AIDL] #### ").append("wait for m_pauseLock").append(".................").toString());
                            pauseLock.wait();
                            Log.e("HidBluetoothCollector", (new StringBuilder()).append("[AIDL] #### ").append("got m_pauseLock").append(" .....................").toString());
                        }
                        catch(Exception exception11)
                        {
                            Log.e("HidBluetoothCollector", (new StringBuilder()).append("[AIDL] #### ").append("wait:exception:").append(exception11.getMessage()).toString());
                        }
                    }
                }
                if(!running)
                    break;
                // Reads only into the free space after the carried bytes, so total covers the old
                // tail plus the new data.
                total = carried + inputStream.read(buffer, carried, buffer.length - carried);
            }
            catch(Exception exception1)
            {
                // only repeated read failures in a row end the connection
                if(++errorCount > 10)
                {
                    Log.e("HidBluetoothCollector", (new StringBuilder()).append("[AIDL] #### ").append("exception:").append(exception1.getMessage()).toString());
                    Log.e("HidBluetoothCollector", (new StringBuilder()).append("[Disconnect] ").append("notifyError()").append(" - error ").append(exception1.getMessage()).toString());
                    advanceSeqNum();
                    running = false;
                }
                continue;
            }
            try
            {
                Log.d("HidBluetoothCollector", (new StringBuilder()).append("[AIDL] #### ").append("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~").toString());
                Log.d("HidBluetoothCollector", (new StringBuilder()).append("[AIDL] #### ").append("parseInputData").append(" start: ").append("read").append(" ").append(total).toString());
                int unparsed = parseInputData(buffer, total);
                Log.d("HidBluetoothCollector", (new StringBuilder()).append("[AIDL] #### ").append("parseInputData").append(" end: unparsed").append(" ").append(unparsed).toString());
                Log.d("HidBluetoothCollector", (new StringBuilder()).append("[AIDL] #### ").append("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~").toString());
                if(unparsed < 0)
                    unparsed = 0;
                // A tail of 86 bytes or more would leave fewer than 10 free bytes for the next
                // read, so it is dropped instead of carried.
                if(unparsed >= buffer.length - 10)
                    carried = 0;
                else
                    carried = unparsed;
                // keep the unparsed tail at the start of the buffer for the next read
                if(carried > 0 && total != carried)
                    java.lang.System.arraycopy(buffer, total - carried, buffer, 0, carried);
                // A full read-and-parse pass resets the count of consecutive failures.
                errorCount = 0;
            }
            catch(Exception exception)
            {
                // a failed parse counts as a single error
                errorCount = 1;
            }
        }
        Log.e("HidBluetoothCollector", (new StringBuilder()).append("[AIDL] run() - exited thread").toString());
        return;
    }

    @Override
    protected final void usbWriteReport(byte outputReport[], int pkSize)
    {
    }

    /**
     * Lets a checked exception be thrown without declaring it: the cast to T is unchecked and T is
     * inferred as RuntimeException at the call site. It never returns normally; the
     * RuntimeException return type only lets callers write throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T
    {
        throw (T) throwable;
    }

    /**
     * Resolves the socket constructor once per class load; a missing or inaccessible constructor
     * leaves socketConstructor null instead of failing class initialization.
     */
    static 
    {
        Class paramTypes[] = new Class[7];
        paramTypes[0] = Integer.TYPE;
        paramTypes[1] = Integer.TYPE;
        paramTypes[2] = Boolean.TYPE;
        paramTypes[3] = Boolean.TYPE;
        paramTypes[4] = BluetoothDevice.class;
        paramTypes[5] = Integer.TYPE;
        paramTypes[6] = ParcelUuid.class;
        socketConstructor = findConstructor(BluetoothSocket.class, paramTypes);
    }
}

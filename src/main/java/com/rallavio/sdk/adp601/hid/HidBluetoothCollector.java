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
    private static final Constructor socketConstructor;
    private Hashtable pendingBuffers;
    private boolean paused;
    private InputStream inputStream;
    private OutputStream outputStream;
    private BluetoothSocket interruptSocket;
    private BluetoothSocket controlSocket;
    private volatile boolean running;
    private boolean connectFlag;
    private BluetoothDevice remoteDevice;
    private boolean connected;
    private Object pauseLock;
    private PenStreamListener listener;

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

    private int parseInputData(byte abyte0[], int i)
    {
        byte byte0;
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
        Hashtable hashtable1 = table;
        Log.d("HidBluetoothCollector", (new StringBuilder()).append("[parseInputData] #### input length : ").append(i).toString());
        Log.d("HidBluetoothCollector", (new StringBuilder()).append("[parseInputData] #### Input Data dump :").append(hexDump(abyte0, 0, i)).toString());
        if(i <= 2) 
        {
        	Log.e("HidBluetoothCollector", "[parseInputData] #### just return remaining data less than 2");
        	return i;
        }
        Log.d("HidBluetoothCollector", "[parseInputData] #### -------------------------------------------");
        int j = i;
        int k = 0;
        do
        {
            if(j <= 0)
                break;
            int i1 = k + 1;
            byte0 = abyte0[k];
            j--;
            if(byte0 == -95 || byte0 == -79)
            {
                if(j <= 0)
                    return 1;
                int j1 = i1 + 1;
                byte byte1 = abyte0[i1];
                int k1 = j - 1;
                Log.d("HidBluetoothCollector", (new StringBuilder()).append("[parseInputData] #### report id : ").append((short)(byte1 & 255)).toString());
                if(hashtable1.containsKey(Byte.valueOf(byte1)))
                {
                    int l1 = ((Integer)hashtable1.get(Byte.valueOf(byte1))).intValue() - 1;
                    Log.d("HidBluetoothCollector", (new StringBuilder()).append("[parseInputData] #### needed Bytes : ").append(l1).toString());
                    if(l1 > k1)
                    {
                        Log.d("HidBluetoothCollector", (new StringBuilder()).append("[parseInputData] #### incomplete report : remained: ").append(k1).toString());
                        return k1 + 2;
                    }
                    if(!pendingBuffers.containsKey(Integer.valueOf(l1)))
                        pendingBuffers.put(Integer.valueOf(l1), new byte[l1]);
                    byte abyte1[] = (byte[])pendingBuffers.get(Integer.valueOf(l1));
                    java.lang.System.arraycopy(abyte0, j1, abyte1, 0, l1);
                    try
                    {
                        Log.d("HidBluetoothCollector", (new StringBuilder()).append("[parseInputData] #### HidHandleMessage : ").append((short)(byte0 & 255)).append(" ReportId:").append((short)(byte1 & 255)).toString());
                        Log.d("HidBluetoothCollector", (new StringBuilder()).append("[parseInputData] #### buffer dump :").append(hexDump(abyte1, 0, l1)).toString());
                        handleReport(1, byte0, byte1, abyte1);
                        j = k1 - l1;
                        j1 += l1;
                    }
                    catch(Exception exception)
                    {
                        Log.e("HidBluetoothCollector", (new StringBuilder()).append("[parseInputData] #### HidHandleMessage:exception:").append(exception.getMessage()).toString());
                        j = 0;
                        j1 = 0;
                    }
                } else
                {
                    Log.e("HidBluetoothCollector", (new StringBuilder()).append("[parseInputData] #### remain data may be padding : remained: ").append(k1).toString());
                    j = 0;
                    j1 = 0;
                }
                k = j1;
            } else
            {
                k = i1;
            }
        } while(true);
        return j;
    }

    private static Constructor findConstructor(Class class1, Class aclass[])
    {
        Constructor constructor;
        try
        {
            constructor = class1.getDeclaredConstructor(aclass);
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
    private BluetoothSocket createSecureSocket(int i)
    {
        Constructor constructor;
        Object aobj[];
        try
        {
            constructor = socketConstructor;
            if(constructor == null)
                throw new NoSuchMethodException("new BluetoothSocket");
            try {
                aobj = new Object[7];
                aobj[0] = Integer.valueOf(3);
                aobj[1] = Integer.valueOf(-1);
                aobj[2] = Boolean.valueOf(true);
                aobj[3] = Boolean.valueOf(true);
                aobj[4] = remoteDevice;
                aobj[5] = Integer.valueOf(i);
                aobj[6] = null;
                return (BluetoothSocket) constructor.newInstance(aobj);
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

    private BluetoothSocket createInsecureSocket(int i)
    {
        Constructor constructor;
        Object aobj[];
        try
        {
            constructor = socketConstructor;
            if(constructor == null)
                throw new NoSuchMethodException("new BluetoothSocket");
            try {
                aobj = new Object[7];
                aobj[0] = Integer.valueOf(3);
                aobj[1] = Integer.valueOf(-1);
                aobj[2] = Boolean.valueOf(false);
                aobj[3] = Boolean.valueOf(false);
                aobj[4] = remoteDevice;
                aobj[5] = Integer.valueOf(i);
                aobj[6] = null;
                return (BluetoothSocket) constructor.newInstance(aobj);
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

    private void resetState()
    {
        if(pauseLock == null)
            pauseLock = new Object();
        paused = false;
        running = true;
    }

    private boolean setupConnection2()
        throws IOException
    {
        boolean flag = false;
        Log.d("HidBluetoothCollector", (new StringBuilder()).append("[CMLog] ..... setupConnection() ").append("entered").append(" ~~~~~~~~~~~~~~~~").toString());
        try
        {
            Log.e("HidBluetoothCollector", (new StringBuilder()).append("[CMLog] ..... ").append("1) try").append(" to connect to ").append(" == ").append("HIDP_CONTROL_CHANNEL == with secure mode").toString());
            Log.d("HidBluetoothCollector", (new StringBuilder()).append("[CMLog] ..... ..... ").append("createLCAPSocket()").toString());
            controlSocket = createSecureSocket(17);
            Log.d("HidBluetoothCollector", (new StringBuilder()).append("[CMLog] ..... ..... ").append("connect()").toString());
            controlSocket.connect();
            flag = true;
        }
        catch(Exception exception)
        {
            Log.e("HidBluetoothCollector", (new StringBuilder()).append("[CMLog] ..... ..... ").append("exception").append("-1:").append(exception.getMessage()).toString());
            flag = false;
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
        if(!flag)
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
                flag = false;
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
            if(flag)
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
        resetState();
        Log.e("HidBluetoothCollector", (new StringBuilder()).append("[CMLog] ..... setupConnection() ").append("leaved").append(" ~~~~~~~~~~~~~~~~").toString());
        return true;
    }

    @Override
    public final int onBatteryLevel(byte byte0)
    {
        Log.d("HidBluetoothCollector", (new StringBuilder()).append("[SDK_601] onBatteryStatusUpdated] ").append(byte0).toString());
        listener.onBatteryStatus(byte0);
        return 0;
    }

    @Override
    public final int onStatus(int i)
    {
        Log.d("HidBluetoothCollector", "[SDK_601]onNoCoord]");
        listener.onNoCoord2(i);
        return 0;
    }

    @Override
    public final int onNewSession4(long l, int i, int j, String s)
    {
        Log.d("HidBluetoothCollector", "[SDK_601]onNewSession]");
        Log.d("HidBluetoothCollector", (new StringBuilder()).append("[SDK_601]onNewSession] nTimeStam = ").append(l).append(" : vid = ").append(i).append(" : pid = ").append(j).append(" : serial = ").append(s).toString());
        listener.onNewSession2(l, i, j, s);
        return 0;
    }

    @Override
    public final int onCoord2(long l, long l1, short word0, short word1, byte byte0)
    {
        Log.i("HidBluetoothCollector", (new StringBuilder()).append("[SDK_601]onCoord] nTimeStamp :").append(l).append(", ullPageAddress : ").append(l1).append(", nX : ").append(word0).append(", nY : ").append(word1).append(", nForce : ").append(byte0).toString());
        listener.onPenStroke(l, l1, (short)(word0 - 255), (short)(word1 - 255), byte0);
        return 0;
    }

    protected final void sendReset()
    {
        synchronized(pauseLock)
        {
            paused = true;
            Log.d("HidBluetoothCollector", (new StringBuilder()).append("[AIDL] onPause() - pause flag --> ").append(paused).toString());
        }
    }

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

    @Override
    protected final void sendBytes(byte abyte0[], int i, int j)
    {
        Log.d("HidBluetoothCollector", (new StringBuilder()).append("[SDK_601]onSendBluetoothData] data:").append(abyte0.toString()).toString());
        try
        {
            outputStream.write(abyte0, 0, j);
            outputStream.flush();
            return;
        }
        catch(IOException ioexception)
        {
            ioexception.printStackTrace();
        }
        Log.d("HidBluetoothCollector", (new StringBuilder()).append("[SDK_601]onSendBluetoothData] Error:").append(abyte0.toString()).toString());
        return;
    }

    final boolean connectToDevice(String s)
        throws IOException
    {
        Log.d("HidBluetoothCollector", (new StringBuilder()).append("[PGPenService:CMLog] ..... penConnectReq() to ").append(s).toString());
        initialize2(1);
        remoteDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(s);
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
    public final int onMemoryLevel(byte byte0)
    {
        Log.d("HidBluetoothCollector", (new StringBuilder()).append("[SDK_601] onMemoryStatusUpdated] ").append(byte0).toString());
        listener.onMemoryStatus(byte0);
        return 0;
    }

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

    public final void advanceSeqNum()
    {
        Log.i("HidBluetoothCollector", "[PGPenService::CMLog] HidDisconnectReq");
        try
        {
            Thread.sleep(10L);
        }
        catch(InterruptedException interruptedexception) { }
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

    @Override
    public final void run()
    {
        byte abyte0[] = new byte[96];
        int i = 0;
        int j = 0;
        Log.e("HidBluetoothCollector", (new StringBuilder()).append("[AIDL:Thread] run()").append(" - start thread").toString());
        while(running) 
        {
            int k;
            try
            {
                synchronized(pauseLock)
                {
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
                k = i + inputStream.read(abyte0, i, abyte0.length - i);
            }
            catch(Exception exception1)
            {
                // only repeated read failures in a row end the connection
                if(++j > 10)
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
                Log.d("HidBluetoothCollector", (new StringBuilder()).append("[AIDL] #### ").append("parseInputData").append(" start: ").append("read").append(" ").append(k).toString());
                int l = parseInputData(abyte0, k);
                Log.d("HidBluetoothCollector", (new StringBuilder()).append("[AIDL] #### ").append("parseInputData").append(" end: unparsed").append(" ").append(l).toString());
                Log.d("HidBluetoothCollector", (new StringBuilder()).append("[AIDL] #### ").append("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~").toString());
                if(l < 0)
                    l = 0;
                if(l >= abyte0.length - 10)
                    i = 0;
                else
                    i = l;
                // keep the unparsed tail at the start of the buffer for the next read
                if(i > 0 && k != i)
                    java.lang.System.arraycopy(abyte0, k - i, abyte0, 0, i);
                j = 0;
            }
            catch(Exception exception)
            {
                // a failed parse counts as a single error
                j = 1;
            }
        }
        Log.e("HidBluetoothCollector", (new StringBuilder()).append("[AIDL] run() - exited thread").toString());
        return;
    }

    @Override
    protected final void usbWriteReport(byte abyte0[], int i)
    {
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T
    {
        throw (T) throwable;
    }

    static 
    {
        Class aclass[] = new Class[7];
        aclass[0] = Integer.TYPE;
        aclass[1] = Integer.TYPE;
        aclass[2] = Boolean.TYPE;
        aclass[3] = Boolean.TYPE;
        aclass[4] = BluetoothDevice.class;
        aclass[5] = Integer.TYPE;
        aclass[6] = ParcelUuid.class;
        socketConstructor = findConstructor(BluetoothSocket.class, aclass);
    }
}

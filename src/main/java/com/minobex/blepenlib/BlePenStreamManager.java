/*
 * Facade over BlePenManager that runs a pen's BLE data channel. It forwards scan and connect
 * calls. It serialises outgoing hex commands through a main-looper Handler queue. It parses each
 * notification frame into BlePenStreamCallback events after a CRC-8 check, dispatching on the type
 * byte at index 1. Commands enter the queue through MSG_WRITE_ADD; MSG_WRITE_EXECUTE writes the
 * head, and the next head is only written after onWriteSuccess. openPenStream must run first
 * because it creates cmdList and both BLE callbacks, and closePenStream drops them again. A
 * firmware update is a reply-driven chain: download, app-location query, IAP reboot and reconnect,
 * package writes with pen-requested resends, then restart.
 */
package com.minobex.blepenlib;

import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.minobex.blepenlib.callback.BleCheckVersionCallback;
import com.minobex.blepenlib.callback.BleDownLoadCallback;
import com.minobex.blepenlib.callback.BleGattCallback;
import com.minobex.blepenlib.callback.BleNotifyCallback;
import com.minobex.blepenlib.callback.BlePenStreamCallback;
import com.minobex.blepenlib.callback.BleScanCallback;
import com.minobex.blepenlib.callback.BleUpdateCallback;
import com.minobex.blepenlib.callback.BleWriteCallback;
import com.minobex.blepenlib.crccalc.Crc8;
import com.minobex.blepenlib.crccalc.CrcCalculator;
import com.minobex.blepenlib.data.BleDevice;
import com.minobex.blepenlib.data.CoordinateInfo;
import com.minobex.blepenlib.exception.BleException;
import com.minobex.blepenlib.update.Updater;
import com.minobex.blepenlib.utils.BleLog;
import com.minobex.blepenlib.utils.HexUtil;
import com.minobex.blepenlib.utils.SharedPreferencesUtil;
import com.minobex.blepenlib.utils.ThreadManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Process-wide singleton that holds all session state, so only one pen stream can be open at a
 * time; every parser and the Handler read and write the same fields.
 */
public class BlePenStreamManager {
    private static final String TAG = "BlePenStreamManager_tag";
    //获取笔状态信息
    private static final String PEN_INFO = "0218007C";
    //设置5D模式
    private static final String HOVER_MODE = "021000D4";

    //获取品牌信息
    private static final String GET_PEN_NAME = "020F0040";
    //设置品牌信息
    private static final String SET_PEN_NAME = "0202";
    //设置正常坐标模式
    private static final String STAND_MODE = "021200FE";
    //设置P101站立状态
    private static final String P101_STAND_MODE = "02190069";
    //笔写验证数据
    private static final String SET_PEN_IAP = "02000083";
    //获取应用区地址
    private static final String GET_APP_LOCTION = "0208002B";
    //同步笔内唯一码(资源码)
    private static final String PEN_SYN_NUM = "02140080";


    //清除所存储的数据
    private static final String CLRAR_MEMORY_CACHE = "021700BF";

    //设置笔内时间
    private static final String SET_PEN_RTC = "021604";

    //设置定时关机
    private static final String SET_OFF_TIME = "021A02";

    //获取笔内时间信息
    private static final String GET_PEN_RTC = "02150095";


    //数据包应答
    private static final String SET_PAG_NUM = "021F";

    //设置SPP模式
    private static final String SET_SPP = "021B06";
    //笔重启
    private static final String PEN_RESTART_APP = "020300BC";

    //重启进入boot模式
    private static final String SET_BOOT_INIT = "024201003C";


    /**
     * Reference instant for every pen timestamp: the pen counts seconds from here. It is parsed
     * with simpleDateFormat, so it is read in the device's default time zone.
     */
    private static final String BASE_TIME_LONG = "2018-01-01 00:00:00 000";


    /**
     * Created eagerly; closePenStream sets this back to null, and the next getInstance call then
     * builds a fresh instance with empty state.
     */
    private static BlePenStreamManager mBlePenStreamManager = new BlePenStreamManager();

    private String mSoftVersion;
    private String mHardVersion;
    private String mPenSyncNum;

    /**
     * Firmware from the downloader: each SparseArray is one package whose hex command strings are
     * read by keys 0..size-1, and packageCurrentItem picks the package being written.
     */
    private ArrayList<SparseArray<String>> mPackageList;
    private MyHandle mHandle;
    private BleUpdateCallback mBleUpdateCallback;

    /**
     * Pending outgoing commands; the head is the command currently being written. It is null
     * before openPenStream and after closePenStream, and MSG_WRITE_ADD then drops new commands
     * silently.
     */
    private LinkedList<String> cmdList;
    private BleWriteCallback bleWriteCallback;
    private BleNotifyCallback bleNotifyCallback;
    /**
     * Index into mPackageList of the firmware package being written; it passes size-1 after the
     * last package so later write replies no longer match either branch.
     */
    private int packageCurrentItem;

    /**
     * Set to false each time a command starting with "0242" is written, and set to true by a
     * resend request from the pen; while false, MSG_TIME_200 rewrites the command every 200 ms.
     */
    private boolean response;

    /**
     * True while reconnecting after the pen reboots for IAP. It makes onNotifySuccess resume the
     * update, and it makes disconnect events trigger another reconnect attempt.
     */
    private boolean reBootConnect;
    /**
     * Failed reconnect or notify attempts during the reboot phase; once it exceeds 5, the update
     * is reported as finished with code 2.
     */
    private int reBootConnectCount;
    private String mBleDeviceKey;
    private String mBleDeviceMac;
    /**
     * Last frame number seen: v1 checks it as a 6-bit counter that wraps 63 to 0, and v2 sets it
     * at pen-down and advances it at pen-up.
     */
    private int mFrameNum = -1;
    /**
     * Last accepted 5-bit coordinate package number (0..31); -1 means none yet, which
     * openPenStream restores.
     */
    private int mPackageNum = -1;

    /**
     * Counters of decoded points and decode failures in v1 frames, kept only to compute a success
     * rate.
     */
    private long rightCount;
    private long errorCount;
    private boolean consequent;//帧号是否连续

    private boolean isPenDown = false;

    /**
     * Running timestamp in epoch milliseconds: a pen-down record sets it, and each later point
     * adds its tick count times 4 ms.
     */
    private long timeLong;
    private int strokeNum;
    /**
     * Page address as "section.shelf.booked.page" from the most recent address record; null until
     * the first one arrives.
     */
    private String pageAddres;

    //电池 存储 离线数据
    private int batteryNum; //0-100
    private int memoryNum;
    private int offLineDataLength;// 离线数据总长度(字节)
    private SimpleDateFormat simpleDateFormat;

    private int mForceNum;
    private int mX;
    private int mY;

    private int mExpertAnalyzeNum;

    private BleDevice mBleDevice;
    private BlePenStreamCallback mBlePenStreamCallback;
    /**
     * True from notify success until the first pen-info reply is handled; only that reply captures
     * the offline data total.
     */
    private boolean openFirstCMD;//防止第一次打开每次都执行多余的事情

    /**
     * Offline replay progress: the total comes from pen info, each parsed record adds 8 to the
     * current count, and isOfflineData stays true while current <= total.
     */
    private int offLineDataAllSize;
    private int offLineDateCurrentSize;
    private boolean isOfflineData;

    /**
     * Set by the mode replies; while true, offline counting and v2 lost-package tracking are both
     * skipped.
     */
    private boolean hoverMode;

    //坐标协议版本 1或2
    private int penVersion = 0;

    /**
     * Holds v2 frames that arrive out of order while lost packages are pending; they are replayed
     * in order once the gap is filled.
     */
    private ConcurrentLinkedQueue<byte[]> concurrentDataLinkedQueue;
    /**
     * Missing v2 package numbers. They are listed in every acknowledgement, and each is removed
     * when its package is parsed.
     */
    private ConcurrentLinkedQueue<Integer> concurrentLostNumLinkedQueue;
    private ConcurrentLinkedQueue<Integer> concurrentLostNumSendLinkedQueue;

    private boolean isStartOverTime;
    /**
     * Resend start index from the last pen request (reply type 0xC2).
     */
    private int expertNum;

    /**
     * Handler message codes, all processed on the main looper in MyHandle.
     */
    private static final int MSG_TIME_200 = 0;
    private static final int MSG_WRITE_ADD = 1;
    private static final int MSG_WRITE_EXECUTE = 2;
    private static final int MSG_NOTIFY_WHAT = 3;
    private static final int MSG_SCAN_DELAY = 4;
    private static final int MSG_CONNECT = 5;
    private static final int MSG_OVERTIME = 6;


    /**
     * The Handler is bound to the main looper, so queue changes, writes and reconnect steps run on
     * the main thread even when requested from BLE callback threads.
     */
    private BlePenStreamManager() {
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS", Locale.CHINA);
        mHandle = new MyHandle(Looper.getMainLooper());
    }


    /**
     * Rebuilds the instance if closePenStream has cleared it; the lock only guards that rebuild.
     */
    public static BlePenStreamManager getInstance() {
        synchronized (BlePenStreamManager.class) {
            if (mBlePenStreamManager == null) {
                mBlePenStreamManager = new BlePenStreamManager();
            }
        }
        return mBlePenStreamManager;
    }


    /**
     * 初始化
     */
    public boolean init(Context context, byte[] config) {
        return BlePenManager.getInstance().init(context, config);
    }


    /**
     * 扫描
     */
    public void scan(BleScanCallback bleScanCallback) {
        BlePenManager.getInstance().scan(bleScanCallback);
    }

    /**
     * 取消扫描
     */
    public void cancelScan() {
        BlePenManager.getInstance().cancelScan();
    }

    /**
     * 连接设备
     */
    public void connect(BleDevice bleDevice, final BleGattCallback bleGattCallback) {
        // Both arguments are checked here rather than in BlePenManager, so misuse fails fast with
        // IllegalArgumentException.
        if (bleDevice == null) {
            throw new IllegalArgumentException("bleDevice can not be Null!");
        }
        if (bleGattCallback == null) {
            throw new IllegalArgumentException("BleGattCallback can not be Null!");
        }
        BlePenManager.getInstance().connect(bleDevice, bleGattCallback);
    }

    /**
     * 连接设备
     */
    public void connect(final String mac, final BleGattCallback bleGattCallback) {
        if (TextUtils.isEmpty(mac)) {
            throw new IllegalArgumentException("mac can not be Null!");
        }
        if (bleGattCallback == null) {
            throw new IllegalArgumentException("BleGattCallback can not be Null!");
        }
        BlePenManager.getInstance().connect(mac, bleGattCallback);
    }


    public void disconnect(final BleDevice device) {
        if (device == null) {
            throw new IllegalArgumentException("bleDevice can not be Null!");
        }
        BlePenManager.getInstance().disconnect(device);
    }

    public void disconnect(final String mac) {
        if (TextUtils.isEmpty(mac)) {
            throw new IllegalArgumentException("mac can not be Null!");
        }
        BlePenManager.getInstance().disconnect(mac);
    }

    public boolean isConnected(BleDevice bleDevice) {
        return BlePenManager.getInstance().isConnected(bleDevice);
    }


    public boolean isConnected(String mac) {
        return BlePenManager.getInstance().isConnected(mac);
    }


    public void enableLog(boolean enable) {
        BlePenManager.getInstance().enableLog(enable);
    }


    /**
     * Like the other command senders, this only queues a fixed frame after 10 ms; the reply (type
     * 0x98) arrives later through handPenInfoData.
     */
    public void getPenInfo() {

        Message message = Message.obtain();
        message.what = MSG_WRITE_ADD;
        message.obj = PEN_INFO;
        if (null != mHandle)
            mHandle.sendMessageDelayed(message, 10);
    }

    public void setHoverMode() {
        Message message = Message.obtain();
        message.what = MSG_WRITE_ADD;
        message.obj = HOVER_MODE;
        if (null != mHandle)
            mHandle.sendMessageDelayed(message, 10);
    }

    public void setStandMode() {
        Message message = Message.obtain();
        message.what = MSG_WRITE_ADD;
        Log.d(TAG, "setStandMode: " + STAND_MODE);
        message.obj = STAND_MODE;
        if (null != mHandle)
            mHandle.sendMessageDelayed(message, 10);
    }

    private void getPenName() {
        Message message = Message.obtain();
        message.what = MSG_WRITE_ADD;
        message.obj = GET_PEN_NAME;
        if (null != mHandle)
            mHandle.sendMessageDelayed(message, 10);
    }

    /**
     * Builds SET_PEN_NAME + length + ASCII hex + CRC-8 ITU over all preceding bytes. For a
     * four-letter name "ABCD", the frame before the CRC is 02 02 04 41 42 43 44.
     */
    private void setPenName(String setName) {
        Message message = Message.obtain();
        message.what = MSG_WRITE_ADD;
        String nameAscii = HexUtil.stringToAscii(setName);
        CrcCalculator mCrcCalculator = new CrcCalculator(Crc8.Crc8Itu);
        // The length is written as "0" plus decimal digits, which makes one hex byte only for
        // names shorter than ten characters.
        String proNum = "0" + setName.length();
        String timeBaseRTC = SET_PEN_NAME + proNum + nameAscii;
        byte[] timeRTCArray = HexUtil.hexStringToBytes(timeBaseRTC);
        long crcResult = mCrcCalculator.Calc(timeRTCArray, 0, timeRTCArray.length);
        String crcHexStr = Long.toHexString(crcResult);

        // Long.toHexString drops leading zeros, so a CRC such as 0x7 is padded to "07" to keep the
        // hex string byte-aligned; the other builders do the same.
        if (crcHexStr.length() == 1) {
            crcHexStr = "0" + crcHexStr;
        }
        message.obj = timeBaseRTC + crcHexStr;
        Log.d(TAG, "setPenName: " + timeBaseRTC + crcHexStr);
        if (null != mHandle) {
            mHandle.sendMessageDelayed(message, 10);
        }
    }


    public void clearMemoryCache() {
        Message message = Message.obtain();
        message.what = MSG_WRITE_ADD;
        message.obj = CLRAR_MEMORY_CACHE;
        if (null != mHandle)
            mHandle.sendMessageDelayed(message, 10);
    }


    public void getPenSyncNum() {
        Message message = Message.obtain();
        message.what = MSG_WRITE_ADD;
        message.obj = PEN_SYN_NUM;
        if (null != mHandle)
            mHandle.sendMessageDelayed(message, 10);
    }


    public void getPenRTC() {
        Message message = Message.obtain();
        message.what = MSG_WRITE_ADD;
        message.obj = GET_PEN_RTC;
        if (null != mHandle)
            mHandle.sendMessageDelayed(message, 10);

    }


    /**
     * The pen time is whole seconds since BASE_TIME_LONG plus one, as 4 little-endian bytes. For
     * example, 90,500 ms after the base gives 90 + 1 = 91 = 0x5B, sent as 5B 00 00 00.
     */
    public void setPenRTC(long timeLong) {
        Message message = Message.obtain();
        message.what = MSG_WRITE_ADD;
        try {
            long baseTimeInter = simpleDateFormat.parse(BASE_TIME_LONG).getTime();//毫秒级别
            // Integer division truncates sub-second milliseconds before the +1 is added; a parse
            // failure of the constant skips sending entirely.
            long timeGap = (timeLong - baseTimeInter) / 1000 + 1;

            long minorGap = timeGap;
            byte[] bytes = new byte[4];
            for (int i = 0; i < bytes.length; i++) {
                // The low byte goes first, and each shift by 8 exposes the next byte; bits above
                // 32 are discarded.
                bytes[i] = new Long(minorGap & 0xff).byteValue();
                minorGap = minorGap >> 8;
            }
            String proNum = HexUtil.formatHexString(bytes, false);

            CrcCalculator mCrcCalculator = new CrcCalculator(Crc8.Crc8Itu);
            String timeBaseRTC = SET_PEN_RTC + proNum;
            byte[] timeRTCArray = HexUtil.hexStringToBytes(timeBaseRTC);
            long crcResult = mCrcCalculator.Calc(timeRTCArray, 0, timeRTCArray.length);
            String crcHexStr = Long.toHexString(crcResult);

            if (crcHexStr.length() == 1) {
                crcHexStr = 0 + crcHexStr;
            }


            message.obj = SET_PEN_RTC + proNum + crcHexStr;
            if (null != mHandle)
                mHandle.sendMessageDelayed(message, 10);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public void setPenOFFTime(int minuteTime) {
        Log.d(TAG, "setPenOFFTime: 该固件不支持设置定时关机");
    }

    /**
     * 建立SPP连接
     *
     * @param PageTimeOut        page timeout
     * @param PageScanInterval   page scan interval
     * @param PageScanWindow     page scan window
     */
    public void setSPP(int PageTimeOut, int PageScanInterval, int PageScanWindow) {
        // Each of the three parameters is sent as 2 little-endian bytes, so only its low 16 bits
        // count. For example, 0x1234 becomes 34 12.
        Message message = Message.obtain();
        message.what = MSG_WRITE_ADD;
        byte[] out1 = new byte[2];
        int temp = PageTimeOut;

        for (int i = 0; i < out1.length; i++) {
            out1[i] = new Integer(temp & 0xff).byteValue();
            temp = temp >> 8;
        }

        byte[] out2 = new byte[2];
        temp = PageScanInterval;

        for (int i = 0; i < out2.length; i++) {
            out2[i] = new Integer(temp & 0xff).byteValue();
            temp = temp >> 8;
        }

        byte[] out3 = new byte[2];
        temp = PageScanWindow;

        for (int i = 0; i < out3.length; i++) {
            out3[i] = new Integer(temp & 0xff).byteValue();
            temp = temp >> 8;
        }


        String pageTimeOutStr = HexUtil.formatHexString(out1, false);
        String pageScanIntervalStr = HexUtil.formatHexString(out2, false);
        String pageScanWindowStr = HexUtil.formatHexString(out3, false);


        CrcCalculator mCrcCalculator = new CrcCalculator(Crc8.Crc8Itu);
        String setSPPcmdStr = SET_SPP + pageTimeOutStr + pageScanIntervalStr + pageScanWindowStr;
        byte[] minuteArray = HexUtil.hexStringToBytes(setSPPcmdStr);
        long crcResult = mCrcCalculator.Calc(minuteArray, 0, minuteArray.length);
        String crcHexStr = Long.toHexString(crcResult);
        if (crcHexStr.length() == 1) {
            crcHexStr = 0 + crcHexStr;
        }

        // The frame is SET_SPP, then timeout, interval and window, then the CRC of all of those
        // bytes.
        message.obj = SET_SPP + pageTimeOutStr + pageScanIntervalStr + pageScanWindowStr + crcHexStr;
        Log.d(TAG, "setSPP: " + message.obj);
        if (null != mHandle)
            mHandle.sendMessageDelayed(message, 10);

    }


    public void restartApplication() {
        Message message = Message.obtain();
        message.what = MSG_WRITE_ADD;
        String crcMessage = PEN_RESTART_APP;
        message.obj = crcMessage;
        if (null != mHandle)
            mHandle.sendMessageDelayed(message, 10);

    }

    /**
     * 检查是否有新版本
     *
     * @param update                   true 为测试版    false 正式版
     * @param bleCheckVersionCallback 回调接口
     */
    public void checkVersion(boolean update, final BleCheckVersionCallback bleCheckVersionCallback) {
        // Both versions come from the pen-info reply, so this returns without calling the callback
        // until that reply has been parsed.
        if (mSoftVersion == null || mHardVersion == null) {
            return;
        }
        String uri = "https://203.0.113.10:83/Main/Down?pen" +
                "type=" + "TD-602" + "&prrv=Official&version=" + mSoftVersion + "&hversion=" + mHardVersion;

        // true selects the test download endpoint and the test release channel; both URLs carry
        // the soft and hard version strings.
        if (update) {
            uri = "https://203.0.113.10:83/Main/TestDown?pen" +
                    "type=" + "TD-602" + "&prrv=OfficialTest&version=" + mSoftVersion + "&hversion=" + mHardVersion;
        }

        // A null callback skips the check, since the result has nowhere to go.
        if (null != bleCheckVersionCallback) {
            Updater.check(uri, bleCheckVersionCallback);
        }
    }

    /**
     * 下载并解压缩固件
     */
    public void updata(String downLoadUrl, final BleUpdateCallback bleUpdateCallback) {


        // Stores the callback for the whole update chain. A successful download starts the chain
        // by asking the pen for its application location, and handleAppLocation picks up from that
        // reply.
        if (TextUtils.isEmpty(downLoadUrl) || null == bleUpdateCallback) {
            Log.d(TAG, "updata: url/callback为null");
            return;
        }
        mBleUpdateCallback = bleUpdateCallback;
        Updater.downloadAndUnzip(downLoadUrl, new BleDownLoadCallback() {
            @Override
            public void onDownLoadFirmware(ArrayList packages) {
                // An empty or null package list ends the update with code 1 and touches no pen
                // state.
                if (packages != null && packages.size() > 0) {
                    bleUpdateCallback.onUpdateStart();
                    bleUpdateCallback.onUpdating(1, "1、下载解压缩", 0);

                    mPackageList = packages;

                    getApplicationLocation();//获取下位机固件装载地址
                    bleUpdateCallback.onUpdating(2, "2、进入boot并重启", 0);
                    return;
                }
                bleUpdateCallback.onUpdateFinished(1, "1、下载解压缩失败");
            }
        });

    }


    /**
     * 写入固件 bin
     */
    private void writeFirmware(int position) {
        // Queues every command string of one package. The progress percent is position*100/size,
        // so package 3 of 10 reports 30. The queue then writes these strings one per write
        // success.
        if (mPackageList != null && mPackageList.size() > 0) {
            int size = mPackageList.size();
            mBleUpdateCallback.onUpdating(3, "3、写入固件信息:" + position + "/" + size, position * 100 / size);

            // Strings are read by key i, so a package must hold its strings under keys 0..size-1
            // in send order.
            SparseArray<String> sparseArray = mPackageList.get(position);
            if (sparseArray != null) {

                int size1 = sparseArray.size();
                for (int i = 0; i < size1; i++) {
                    String string = sparseArray.get(i);

                    Message message = Message.obtain();
                    message.what = MSG_WRITE_ADD;
                    message.obj = string;
                    if (null != mHandle) {
                        mHandle.sendMessageDelayed(message, 0);
                    }
                }
            }
        }

    }


    /**
     * 笔写入验证数据
     */
    private void setPenIAP() {
        Message message = Message.obtain();
        message.what = MSG_WRITE_ADD;
        message.obj = SET_PEN_IAP;
        if (null != mHandle) {
            mHandle.sendMessageDelayed(message, 10);
        }
    }


    /**
     * 获取下位机固件装载地址
     */
    private void getApplicationLocation() {
        Message message = Message.obtain();
        message.what = MSG_WRITE_ADD;
        message.obj = GET_APP_LOCTION;
        if (null != mHandle) {
            mHandle.sendMessageDelayed(message, 10);
        }
    }


    /**
     * 重启进入boot模式
     */
    private void setBootInit() {
        Message message = Message.obtain();
        message.what = MSG_WRITE_ADD;
        message.obj = SET_BOOT_INIT;
        if (null != mHandle) {
            mHandle.sendMessageDelayed(message, 10);
        }
    }


    /**
     * @param address mac地址
     */
    public void openPenStream(String address, BlePenStreamCallback blePenStreamCallback) {
        BleDevice device = BlePenManager.getInstance().mac2BleDevice(address);
        openPenStream(device, blePenStreamCallback);
    }


    /**
     * 打开数据通道
     */
    public void openPenStream(final BleDevice bleDevice, final BlePenStreamCallback blePenStreamCallback) {
        // Must run before any command: it stores the device, resets parser and update state, and
        // creates cmdList and both BLE callbacks that the Handler uses.
        this.mBleDevice = bleDevice;
        String key = bleDevice.getKey();
        String mac = bleDevice.getMac();
        // Key and MAC are persisted so handlePenIAP can read them back for the reconnect after the
        // pen reboots.
        SharedPreferencesUtil.getInstance(BlePenManager.getInstance().getmContext()).putSP("bleDeviceKey", key);
        SharedPreferencesUtil.getInstance(BlePenManager.getInstance().getmContext()).putSP("bleDeviceMac", mac);

        isPenDown = false;
        mPackageNum = -1;
        reBootConnect = false;
        // Fresh queues drop any lost-package state and buffered frames from an earlier session.
        concurrentDataLinkedQueue = new ConcurrentLinkedQueue<>();
        concurrentLostNumLinkedQueue = new ConcurrentLinkedQueue<>();
        concurrentLostNumSendLinkedQueue = new ConcurrentLinkedQueue<>();
        packageCurrentItem = 0;
        mBlePenStreamCallback = blePenStreamCallback;


        // A new cmdList discards commands still pending from an earlier stream.
        cmdList = new LinkedList<>();
        bleWriteCallback = new BleWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                Log.d("MinobexBle__tag", "onWriteSuccess: " + HexUtil.formatHexString(justWrite, true));

                // Removes the head, the command just written, then schedules the new head. This
                // success callback is what advances the whole queue.
                if (cmdList != null && cmdList.size() > 0) {
                    cmdList.remove();
                }
                if (cmdList != null && cmdList.size() > 0) {//发送下一条
                    String temp = cmdList.getFirst();
                    Message message = Message.obtain();
                    message.what = MSG_WRITE_EXECUTE;
                    message.obj = temp;
                    mHandle.sendMessageDelayed(message, 1);
                }
            }

            @Override
            public void onWriteFailure(BleException exception) {
                BleLog.d("onWrite Failure " + exception.getDescription());

                // Rewrites the same head after 2 ms with no retry limit, so a command that keeps
                // failing blocks the commands behind it.
                if (cmdList != null && cmdList.size() > 0) {
                    String temp = cmdList.getFirst();
                    Message message = Message.obtain();
                    message.what = MSG_WRITE_EXECUTE;
                    message.obj = temp;
                    mHandle.sendMessageDelayed(message, 2);
                    BleLog.d("onWrite Failure and delaed 10 reWrite" + exception.getDescription());
                }
            }
        };

        bleNotifyCallback = new BleNotifyCallback() {

            @Override
            public void onNotifySuccess() {
                // A normal open asks for the sync number and then pen info, so mPenSyncNum is set
                // before the version callback. A reboot reconnect instead re-queries the app
                // location to continue the update.
                BleLog.d("bleNotifyCallback onNotifySuccess: ");
                openFirstCMD = true;
                reBootConnectCount = 0;
                isOfflineData = false;
                if (reBootConnect) {
                    getApplicationLocation();
                } else {
                    getPenSyncNum();
                    getPenInfo();
                }

                // Success is reported 1 s later, after the first queued commands have had time to
                // go out.
                mHandle.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mBlePenStreamCallback.onOpenPenStreamStatus(true, "建立通讯成功");
                    }
                }, 1000);
            }


            @Override
            public void onNotifyFailure(BleException exception) {
                // During a reboot reconnect each failure is counted, and more than 5 reports the
                // update as failed; in every case the device is disconnected and the stream
                // reported as not opened.
                BleLog.d("onNotifyFailure " + exception.toString());
                if (reBootConnect) {
                    reBootConnectCount++;
                    if (reBootConnectCount > 5) {
                        mBleUpdateCallback.onUpdateFinished(2, "进入boot并重启重连失败");
                    }
                }
                BlePenManager.getInstance().disconnect(bleDevice);
                mBlePenStreamCallback.onOpenPenStreamStatus(false, "建立通讯失败");

            }

            @Override
            public void onCharacteristicChanged(byte[] data) {
                HexUtil.formatHexString(data, true);
                handleBLEData(data);

            }

        };
        // Notifications are enabled 200 ms later on the Handler thread, through MSG_NOTIFY_WHAT.
        mHandle.sendEmptyMessageDelayed(MSG_NOTIFY_WHAT,200);


    }


    /**
     * 从文本文件读取数据
     */
    private void dataFormAssets() {
        // Replays hex lines from the asset "pen.txt" through handleBLEData on a pool thread, one
        // line per millisecond. Lines go through the same CRC check and dispatch as live data.
        ThreadManager.getThreadPollProxy().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream is = BlePenManager.getInstance().getmContext().getAssets().open("pen.txt");
                    InputStreamReader inputStreamReader = new InputStreamReader(is);
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    while (true) {
                        String str = bufferedReader.readLine();
                        if (str == null) {
                            break;
                        }
                        Log.d(TAG, "onNotifySuccess:readfromFile str " + str.replace(" ", ""));
                        byte[] data = HexUtil.hexStringToBytes(str.replace(" ", ""));

                        String hexString = HexUtil.formatHexString(data, true);
                        Log.d(TAG, "onNotifySuccess:readfromFile hexString " + hexString);
                        BlePenStreamManager.this.handleBLEData(data);
                        Thread.sleep(1);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 关闭数据通道
     */
    public boolean closePenStream() {
        // After this, cmdList is null, so queued and later commands are dropped. Clearing the
        // singleton means the next getInstance returns a new instance with default fields.
        openFirstCMD = false;
        if (null != mPackageList) {
            mPackageList.clear();
        }
        if (cmdList != null) {
            cmdList.clear();
            cmdList = null;
        }
        mBlePenStreamManager = null;
        // Returns false when no stream was opened, because there is no device to stop
        // notifications on.
        return mBleDevice != null ? BlePenManager.getInstance().stopNotify(mBleDevice, "0000fff0-0000-1000-8000-00805f9b34fb", "0000fff2-0000-1000-8000-00805f9b34fb")
                : false;

    }


    public BlePenStreamCallback getBlePenStreamCallback() {
        return mBlePenStreamCallback;
    }


    /**
     * Frame layout: byte 1 is the type, byte 2 the payload length that most handlers check,
     * payload from byte 3, and the last byte a CRC-8 ITU over all earlier bytes. Short frames and
     * CRC mismatches are dropped silently.
     */
    private synchronized void handleBLEData(byte[] payloadData) {
        int payloadDataLength = payloadData.length;
        if (payloadDataLength < 2) {
            BleLog.d("ignore handleBLEData penData.length < 2");
            return;
        }
        BleLog.d("handleBLEData: " + HexUtil.formatHexString(payloadData, true));
        CrcCalculator mCrcCalculator = new CrcCalculator(Crc8.Crc8Itu);
        long crcResult = mCrcCalculator.Calc(payloadData, 0, payloadData.length - 1);
        int srcCrc = payloadData[payloadData.length - 1] & 0XFF;

        if (srcCrc != crcResult) {
            BleLog.d("ignore handleBLEData: crc-->" + crcResult + "         srcCrc-->" + srcCrc);
            return;
        }
        // Unknown types fall through to default and are ignored. The method is synchronized, so
        // asset replay and live notifications never parse at the same time.
        switch (payloadData[1] & 0xff) {
            case 0x80://笔写入IAP反馈
                handlePenIAP(payloadData);
                break;
            case 0x82: //写入固件反馈
                handlePenWriteResult(payloadData);
                break;

            case 0x83://笔重启反馈
                handlePenReStart(payloadData);
                break;

            case 0x88://应用区地址
                handleAppLocation(payloadData);
                break;
            case 0x8F://获取笔名返回
                handlePenName(payloadData);
                break;
            case 0x94://同步笔内唯一码(资源码)
                handPenSyncNumData(payloadData);
                break;
            case 0x95://获取笔内RTC
                handGetPenRTC(payloadData);
                break;
            case 0x96://设置本机时间返回
                handSetPenRTCResult(payloadData);
                break;
            case 0x97://删除笔内存储数据
                handDelectMemoryResult(payloadData);
                break;
            case 0x98://获取笔状态信息命令返回 PEN_INFO
                handPenInfoData(payloadData);
                break;
            case 0x92://设置正常坐标返回
                handStanderCoorData(payloadData);
                break;
            case 0x99://设置正常坐标返回
                handStanderCoorData(payloadData);
                break;
            case 0x90://设置五维坐标返回
                handHoverCoordData(payloadData);
                break;
            case 0x9B://设置SPP模式
                handSetSPPData(payloadData);
                break;
            case 0x9C:// 活跃上报
                handleActiveReport(payloadData);
                break;
            case 0x9F:
                //坐标数据
                if (penVersion == 1) {
                    handleCoordDataV1(payloadData);
                } else {
                    handleCoordDataV2(payloadData);
                }
                break;
            // 0xDF frames expect an acknowledgement. Under v1 it is sent after parsing; under v2,
            // handleCoordDataV2 sends it itself, including for duplicates.
            case 0xdf:
                //需要应答的坐标数据
                if (penVersion == 1) {
                    handleCoordDataV1(payloadData);
                    handleResponseData();
                } else {
                    handleCoordDataV2(payloadData);
                }

                break;
            case 0xC2:// 笔端请求重发固件数据
                handlePenExpert(payloadData);
                break;
            default:
                break;
        }
    }

    /**
     * 处理笔重启反馈 83
     */
    private void handlePenReStart(byte[] payloadData) {
        // Any restart reply drops the connection. Byte 3 equal to 0x06 reports update success with
        // code 0 and, when both strings are known, uploads a log of version and sync number.
        int payloadDataLength = payloadData.length;
        if (payloadDataLength < 5) {
            BleLog.d("ignore handlePenReStart payloadDataLength<5");
            return;
        }
        BlePenManager.getInstance().disconnect(mBleDevice);
        int rebootType = payloadData[3] & 0xff;
        if (rebootType == 0x06) {
            reBootConnect = false;
            BleLog.d("OTA升级成功");
            if (mBleUpdateCallback != null) {
                mBleUpdateCallback.onUpdateFinished(0, "OTA升级成功");
            }
            if (!TextUtils.isEmpty(mSoftVersion) && !TextUtils.isEmpty(mPenSyncNum)) {
                Updater.uploadUpdateLog(mSoftVersion, mPenSyncNum);
            }
        } else {
            BleLog.d("OTA升级失败");
            if (mBleUpdateCallback != null) {
                mBleUpdateCallback.onUpdateFinished(4, "OTA升级失败");
            }
        }
    }

    /**
     * 处理笔端请求重发固件数据 C2
     */
    private void handlePenExpert(byte[] payloadData) {
        // The pen asks for the current package again from index expertNum. For example, with 8
        // strings and expertNum 3, strings 3..7 are re-queued 10 ms apart. The sleeps run on the
        // thread that delivered the notification.
        int payloadDataLength = payloadData.length;
        if (payloadDataLength < 5) {
            BleLog.d("ignore handlePenExpert payloadDataLength<5");
            return;
        }
        // Cancels the pending 200 ms rewrite because the pen has answered, and setting response
        // below keeps later timer checks from rewriting.
        mHandle.removeMessages(MSG_TIME_200);


        expertNum = payloadData[3] & 0xff;
        Log.d(TAG, "handlePenExpert: expertNum" + expertNum);
        // Non-last packages return early on 5 or 0x85; the last package returns early on size + 5.
        // Any other value is treated as a start index.
        if (packageCurrentItem < mPackageList.size() - 1) {

            SparseArray<String> stringSparseArray = mPackageList.get(packageCurrentItem);
            int size = stringSparseArray.size();
            response = true;

            if (5 == expertNum || expertNum == 0x85) {
                return;
            }

            for (int i = expertNum; i < size; i++) {

                String string = stringSparseArray.get(i);
                Message message = Message.obtain();
                message.what = MSG_WRITE_ADD;
                message.obj = string;
                mHandle.sendMessageDelayed(message, 1);
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } else {
            SparseArray<String> stringSparseArray = mPackageList.get(packageCurrentItem);
            int size = stringSparseArray.size();
            response = true;

            if (expertNum == size + 0x05) {
                return;
            }

            for (int i = expertNum; i < size; i++) {

                String string = stringSparseArray.get(i);
                Message message = Message.obtain();
                message.what = MSG_WRITE_ADD;
                message.obj = string;
                mHandle.sendMessageDelayed(message, 1);
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * 处理笔写入固件反馈 82
     */
    private void handlePenWriteResult(byte[] payloadData) {
        // Byte 3 0x06 moves to the next package, 0x0F reports failure, and any other value sends
        // the IAP command again.
        int payloadDataLength = payloadData.length;
        if (payloadDataLength < 5) {
            BleLog.d("ignore handlePenWriteResult payloadDataLength<5");
            return;
        }

        int result = payloadData[3] & 0xff;
        if (0x06 == result) {   //写入正常
            int size = mPackageList.size();

            // With 3 packages, successes move the index 0→1→2. At index 2, which is size-1, it
            // becomes 3 and a restart is queued; the pen's restart reply then reports the final
            // result.
            if (packageCurrentItem == size - 1) {
                BleLog.d("updata last package restart application");
                packageCurrentItem++;
                mBleUpdateCallback.onUpdating(4,"4、笔端重启",100);
                restartApplication();
            } else if (packageCurrentItem < size - 1) {
                packageCurrentItem++;
                writeFirmware(packageCurrentItem);
                BleLog.d("updata package position: " + packageCurrentItem);
            }
        } else if (0x0F == result) {
            mBleUpdateCallback.onUpdateFinished(4, "OTA升级失败");
        } else {// 继续
            setPenIAP();

        }
    }


    /**
     * 处理笔写入IAP 80
     */
    private void handlePenIAP(byte[] payloadData) {
        // The pen is about to reboot, so the stream disconnects and reconnects by MAC:
        // MSG_SCAN_DELAY after 1 s, then MSG_CONNECT 500 ms later. The MAC is read back from
        // preferences stored by openPenStream.
        int payloadDataLength = payloadData.length;
        if (payloadDataLength < 4) {
            BleLog.d("ignore handlePenIAP payloadDataLength<4");
            return;
        }

        mBleDeviceKey = SharedPreferencesUtil.getInstance(BlePenManager.getInstance().getmContext()).getSP("bleDeviceKey");
        mBleDeviceMac = SharedPreferencesUtil.getInstance(BlePenManager.getInstance().getmContext()).getSP("bleDeviceMac");

        BlePenManager.getInstance().disconnect(mBleDevice);
        reBootConnect = true;
        mHandle.sendEmptyMessageDelayed(MSG_SCAN_DELAY, 1000);


    }

    /**
     * 处理品牌名称 8f
     */
    private void handlePenName(byte[] payloadData) {
        // The name is the bytes from index 3 up to, but not including, the CRC byte, each read as
        // one char. A zero or negative length byte ends processing without a reply.
        if (payloadData == null) {
            return;
        }
        int length = payloadData.length;
        int payloadDataLength = payloadData.length;

        if (payloadDataLength < 4) {
            BleLog.d("ignore handlePenName payloadDataLength<4");
            return;
        }

        StringBuilder stringBuilder = new StringBuilder();

        if (payloadData[2] <= 0) {
            return;
        }

        for (int i = 3; i < length - 1; i++) {
            char c = (char) (payloadData[i] & 0xff);
            stringBuilder.append(c);
        }
        String str = stringBuilder.toString();
        Log.d(TAG, "8F handlePenName: " + str);
        // Exactly one name string triggers a rename through setPenName; any other name leads to
        // setPenIAP.
        if ("TD-602".equals(str)) {
            setPenName("P101");
        } else {
            setPenIAP();
        }
    }

    /**
     * 处理笔应用区地址 88
     */
    private void handleAppLocation(byte[] payloadData) {
        // Byte 3 0x01 starts writing from package 0. Byte 3 0x02 sends IAP, which reboots the pen;
        // after the reconnect, onNotifySuccess asks for the location again. Other values do
        // nothing.
        int payloadDataLength = payloadData.length;
        if (payloadDataLength < 5) {
            BleLog.d("ignore handleAppLocation payloadDataLength<5");
            return;
        }

        int gottenResult = payloadData[3] & 0xff;//应用区地址
        if (gottenResult == 0x01) {
            packageCurrentItem = 0;
            writeFirmware(packageCurrentItem);// 开始写固件
        } else if (gottenResult == 0x02) {
            setPenIAP();//笔写入IAP
        }
    }

    /**
     * Acknowledgement frame: SET_PAG_NUM, count (lost + 1, 5 bits), next package number, each lost
     * number, then CRC. For example, mPackageNum 6 with lost 4 and 5 gives 021F 03 07 04 05 plus
     * the CRC.
     */
    private void handleResponseData() {
        Message message = Message.obtain();
        message.what = MSG_WRITE_ADD;
        StringBuffer stringBuffer = new StringBuffer();
        // + binds tighter than &, so this is (mPackageNum + 1) & 0x1f: 31 wraps to "00", and -1
        // gives "00".
        String packageNumHex = Integer.toHexString(mPackageNum + 1 & 0x1f);
        if (packageNumHex.length() == 1) {
            packageNumHex = 0 + packageNumHex;
        }

        CrcCalculator mCrcCalculator = new CrcCalculator(Crc8.Crc8Itu);

        if (concurrentLostNumLinkedQueue != null) {

            int lostListSize = concurrentLostNumLinkedQueue.size();
            Log.d(TAG, "handleResponseData: lostListSize--->" + lostListSize);

            // The count is cut to 5 bits. The list is not cleared here; entries leave only when
            // handleCoordDataV2 parses the package.
            String lostListSizeStr = Integer.toHexString((byte) (lostListSize + 1) & 0x1f);

            if (lostListSizeStr.length() == 1) {
                lostListSizeStr = 0 + lostListSizeStr;
            }

            stringBuffer.append(SET_PAG_NUM).append(lostListSizeStr).append(packageNumHex);

            Iterator<Integer> iterator = concurrentLostNumLinkedQueue.iterator();
            while (iterator.hasNext()) {
                int data = iterator.next();
                String temp = Integer.toHexString(data & 0x1f);
                if (temp.length() == 1) {
                    temp = 0 + temp;
                }
                stringBuffer.append(temp);
            }


        } else {
            // Before openPenStream creates the queue, the frame claims no lost packages and uses a
            // count of 1.
            String lostListSizeStr = Integer.toHexString(1);
            if (lostListSizeStr.length() == 1) {
                lostListSizeStr = 0 + lostListSizeStr;
            }

            stringBuffer.append(SET_PAG_NUM).append(lostListSizeStr).append(packageNumHex);

        }
        byte[] minuteArray = HexUtil.hexStringToBytes(stringBuffer.toString());
        long crcResult = mCrcCalculator.Calc(minuteArray, 0, minuteArray.length);
        String crcHexStr = Long.toHexString(crcResult);
        if (crcHexStr.length() == 1) {
            crcHexStr = 0 + crcHexStr;
        }
        message.obj = stringBuffer.append(crcHexStr).toString();
        if (null != mHandle) {
            mHandle.sendMessageDelayed(message, 1);
        }
    }

    /**
     * 处理设置本机时间反馈 96
     */
    private void handSetPenRTCResult(byte[] payloadData) {

        // The length byte is signed, so a declared length above 127 turns negative and passes this
        // check; the result is only logged, with 0 meaning success.
        int payloadDataLength = payloadData.length;
        //数据包 payload
        byte payloadLength = payloadData[2];
        if (payloadDataLength < 4 + payloadLength) {
            BleLog.d("ignore handSetPenRTCResult payloadDataLength<payloadLength+4");
            return;
        }
        int payloadIndex = 3;
        //设置结果
        int resultCode = payloadData[payloadIndex] & 0xff;
        if (resultCode == 0) {
            BleLog.d("handSetPenRTCResult: 设置时间成功");
        } else {
            BleLog.d("handSetPenRTCResult: 设置时间失败");
        }
    }

    /**
     * 处理获取本机时间(rtc值)95
     */
    private void handGetPenRTC(byte[] payloadData) {
        // Reads a 4-byte little-endian seconds count. Seconds×1000 plus the base instant gives
        // epoch ms; for example, 86,400 s is one day after BASE_TIME_LONG.
        int payloadDataLength = payloadData.length;
        //数据包 payload
        byte payloadLength = payloadData[2];
        if (payloadDataLength < 4 + payloadLength) {
            BleLog.d("ignore handGetPenRTC payloadDataLength<payloadLength+4");
            return;
        }
        int payloadIndex = 3;

        long rtcCount1 = payloadData[payloadIndex++] & 0xff;//低
        long rtcCount2 = (payloadData[payloadIndex++] & 0xff) << 8;
        long rtcCount3 = (payloadData[payloadIndex++] & 0xff) << 16;
        long rtcCount4 = (payloadData[payloadIndex++] & 0xff) << 24;
        long countTime = rtcCount1 + rtcCount2 + rtcCount3 + rtcCount4;


        // Overwrites the shared timeLong, which the coordinate parsers also advance.
        timeLong = countTime * 1000;


        try {
            long baseTimeInter = simpleDateFormat.parse(BASE_TIME_LONG).getTime();//毫秒级别

            timeLong += baseTimeInter;
            mBlePenStreamCallback.onCurrentTime(timeLong);
            String formatTime = simpleDateFormat.format(new Date(timeLong));
            BleLog.d("handleCoordDataV1: get formatTime" + formatTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    /**
     * 处理活跃上报  9c
     */
    private synchronized void handleActiveReport(byte[] payloadData) {
        // Byte 3 is an event code: 0x01 is only logged, 0x04 disconnects, 0x05 and 0x08 go to
        // onWarnActiveReport, and any other code is ignored.
        int payloadDataLength = payloadData.length;
        //数据包 payload
        byte payloadLength = payloadData[2];
        if (payloadDataLength < 4 + payloadLength) {
            BleLog.d("ignore handleActiveReport payloadDataLength<payloadLength+4");
            return;
        }
        int payloadIndex = 3;

        switch (payloadData[payloadIndex]) {
            case 0x01://设备启动
                BleLog.d("handleActiveReport: 设备启动");
                break;
            case 0x04:
                //断开蓝牙连接
                BleLog.d("handleActiveReport: 断开蓝牙连接");
                BlePenManager.getInstance().disconnect(mBleDevice);
                break;
            case 0x05:
                mBlePenStreamCallback.onWarnActiveReport(0x05);
                break;
            case 0x08:
                mBlePenStreamCallback.onWarnActiveReport(0x08);
                break;
        }


    }

    /**
     * 正常坐标
     */
    private void handStanderCoorData(byte[] payloadData) {
        // Clearing hoverMode resumes offline byte counting and v2 lost-package detection.
        hoverMode = false;
    }


    /**
     * 五维坐标
     */
    private void handHoverCoordData(byte[] payloadData) {
        // While set, v2 frames skip gap detection and simply overwrite nothing in mPackageNum
        // unless they need an acknowledgement.
        hoverMode = true;
    }


    /**
     * 处理设置SPP反馈
     */
    private void handSetSPPData(byte[] payloadData) {


        // Forwards byte 3 unchanged through onWarnActiveReport, with no length check.
        byte b = payloadData[3];
        mBlePenStreamCallback.onWarnActiveReport(b);
    }


    /**
     * 处理机笔存储数据删除反馈 97
     */
    private void handDelectMemoryResult(byte[] payloadData) {
        int payloadDataLength = payloadData.length;
        //数据包 payload
        byte payloadLength = payloadData[2];
        if (payloadDataLength < 4 + payloadLength) {
            BleLog.d("ignore handDelectMemoryResult payloadDataLength<payloadLength+4");
            return;
        }

        // After the pen erases its store, offline tracking stops and later points are reported as
        // live.
        offLineDataAllSize = 0;
        isOfflineData = false;
    }

    /**
     * 同步笔内唯一码(资源码) 94
     */
    private void handPenSyncNumData(byte[] payloadData) {
        // Needs at least 18 bytes. Every byte between index 3 and the CRC becomes one char of
        // mPenSyncNum, which is later sent with the version callback and the update log.
        int length = payloadData.length;
        int payloadDataLength = payloadData.length;

        if (payloadDataLength < 18) {
            BleLog.d("ignore handDelectMemoryResult payloadDataLength<18");
            return;
        }


        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 3; i < length - 1; i++) {
            char c = (char) (payloadData[i] & 0xff);
            stringBuilder.append(c);
        }
        mPenSyncNum = stringBuilder.toString();//同步笔内唯一码
        Log.d(TAG, "handPenSyncNumData: " + mPenSyncNum);
    }

    /**
     * 处理笔状态消息
     *
     * @param payloadData 笔状态信息
     */
    private synchronized void handPenInfoData(byte[] payloadData) {
        int payloadDataLength = payloadData.length;
        //数据包 payload
        byte payloadLength = payloadData[2];
        if (payloadDataLength < 4 + payloadLength) {
            BleLog.d("ignore handleActiveReport payloadDataLength<payloadLength+4");
            return;
        }
        // The payload start depends on the length byte: 0x0A starts at 3, 0x0C starts at 5 (two
        // leading bytes skipped). Other lengths leave the index at 0.
        int payloadIndex = 0;


        // 按负载长度区分数据起始位置
        if (payloadLength == 0x0A) {
            payloadIndex = 3;
        } else if (payloadLength == 0x0C)
        {
            payloadIndex = 5;
        }


        BleLog.d("handPenInfoData: " + HexUtil.formatHexString(payloadData, true));

        // Values outside 0..100 are forced to 0; the mask already rules out negatives.
        batteryNum = payloadData[payloadIndex++] & 0xff;//剩余电量 0-100
        if (batteryNum > 100 || batteryNum < 0) {
            batteryNum = 0;
        }
        memoryNum = payloadData[payloadIndex++] & 0xff;//存储容量
        //离线数据总长度(字节)
        int offLineDataLength2 = (payloadData[payloadIndex++] & 0xff);//低
        int offLineDataLength3 = (payloadData[payloadIndex++] & 0xff) << 8;
        int offLineDataLength4 = (payloadData[payloadIndex++] & 0xff) << 16;
        int offLineDataLength5 = (payloadData[payloadIndex++] & 0xff) << 24;
        // Little-endian 4-byte byte count of stored offline data, which feeds offLineDataAllSize
        // on the first reply.
        offLineDataLength = offLineDataLength2 + offLineDataLength3 + offLineDataLength4 + offLineDataLength5;
        if (openFirstCMD) {
            offLineDataAllSize = offLineDataLength;
            offLineDateCurrentSize = 0;
        }
        //软件版本: 同一字节高4位和低4位, 下一字节为主版本
        int softVersionController = (payloadData[payloadIndex] & 0Xf0) >> 4;
        // For example, version bytes 0x23 0x01 give main 1, middle nibble 2 and low nibble 3:
        // mSoftVersion "1.2.3", digit string "123".
        int softVersionBug = payloadData[payloadIndex++] & 0Xf;
        int softVersionNum = payloadData[payloadIndex++] & 0Xff;
        mSoftVersion = softVersionNum + "." + softVersionController + "." + softVersionBug;
        // Concatenated digits, not a numeric version. 1.6.0 gives "160", and 1.10.0 gives "1100",
        // so the comparison below follows the joined string.
        String softVersionStr = "" + softVersionNum + softVersionController + softVersionBug;

        //硬件版本号
        int hardVersionNum = payloadData[payloadIndex++] & 0Xff;
        // The hardware string is printed in the order low nibble, high nibble, main byte, the
        // reverse of the software format.
        int hardVersionBug = (payloadData[payloadIndex] & 0Xf0) >> 4;
        int hardVersionController = payloadData[payloadIndex++] & 0Xf;


        // The joined digits pick the coordinate parser: at least 160 selects v2, below selects v1.
        // Before any pen info, penVersion is 0, and only 1 selects v1, so v2 is the default.
        if (Integer.parseInt(softVersionStr) >= 160) {
            penVersion = 2;
        } else {
            penVersion = 1;
        }

        mHardVersion = hardVersionController + "." + hardVersionBug + "." + hardVersionNum;


        // Version 132 reports at once. Otherwise, on the first reply of a connected session, the
        // MTU is requested and the report waits 300 ms; in every branch openFirstCMD ends false.
        if (Integer.parseInt(softVersionStr) == 132) {
            mBlePenStreamCallback.onVersionAndserialNumber(mHardVersion, mSoftVersion, mPenSyncNum);
            mBlePenStreamCallback.onRemainBatteryAndMemory(batteryNum, memoryNum, offLineDataLength);
            BleLog.d("handPenInfoData: batteryNum-->" + batteryNum + "   memoryNum" + memoryNum + "    offLineDataLength" + offLineDataLength);
            openFirstCMD = false;
        } else if (BlePenManager.getInstance().isConnected(mBleDevice) && openFirstCMD) {

            BlePenManager.getInstance().setMtu(mBleDevice);
            mHandle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mBlePenStreamCallback.onVersionAndserialNumber(mHardVersion, mSoftVersion, mPenSyncNum);
                    mBlePenStreamCallback.onRemainBatteryAndMemory(batteryNum, memoryNum, offLineDataLength);
                }
            }, 300);
            openFirstCMD = false;
        } else {
            mBlePenStreamCallback.onVersionAndserialNumber(mHardVersion, mSoftVersion, mPenSyncNum);
            mBlePenStreamCallback.onRemainBatteryAndMemory(batteryNum, memoryNum, offLineDataLength);
            BleLog.d("handPenInfoData: batteryNum-->" + batteryNum + "   memoryNum" + memoryNum + "    offLineDataLength" + offLineDataLength);
            openFirstCMD = false;
        }


    }

    /**
     * 处理坐标点
     */
    private synchronized void handleCoordDataV1(byte[] payloadData) {

        // Each record starts with a byte whose low 3 bits are the function code. Record sizes
        // after that byte: 1→5, 2→2, 3→7, 4→7, 5→3, 6→3, 7→7 bytes.
        if (simpleDateFormat == null) {
            simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS", Locale.CHINA);
        }
        int payloadDataLength = payloadData.length;
        //数据包 payload
        byte payloadLength = payloadData[2];
        if (payloadDataLength < 4 + payloadLength) {
            BleLog.d("ignore handleCoordDataV1 payloadDataLength<payloadLength+4");
            return;
        }
        int payloadIndex = 3;
        // 包编号在高5位, 低3位是第一条数据的功能码
        int currentPackageNum = payloadData[payloadIndex] & 0xff;
        // The top 5 bits of byte 3 give the package number 0..31.
        currentPackageNum = currentPackageNum >> 3;


        // A gap is only logged; unlike v2, v1 never requests lost packages, though a 0xDF frame
        // still gets an acknowledgement.
        if ((mPackageNum + 1) % 32 != currentPackageNum) {
            BleLog.d("ignore handleCoordDataV1 lastPackageNum -->" + mPackageNum + "   currentPackageNum-->" + currentPackageNum);
        }
        // A repeat of the last number is dropped without another acknowledgement, so each package
        // is parsed at most once in a row.
        if (mPackageNum == currentPackageNum) {
            BleLog.d("ignore handleCoordDataV1 mPackageNum == packageNum  重复询问" + currentPackageNum);
            return;
        }
        mPackageNum = currentPackageNum;
        Log.d(TAG, "handleCoordDataV1:mPackageNum " + mPackageNum);

        // Records are read until the declared payload end, which is payload length plus the 3
        // header bytes.
        while (payloadIndex < payloadLength + 3) {


            // Each record counts as 8 offline bytes. With a total of 16, records one and two are
            // offline, and record three reaches 24, ends offline mode and zeroes the total so
            // counting stops.
            if (offLineDataAllSize > 0 && !hoverMode) {
                offLineDateCurrentSize = offLineDateCurrentSize + 8;
                BleLog.d("handleCoordDataV1: offLineDateCurrentSize" + offLineDateCurrentSize + "         offLineDataAllSize" + offLineDataAllSize);
                isOfflineData = (offLineDateCurrentSize <= offLineDataAllSize);
                if (!isOfflineData) {
                    offLineDataAllSize = 0;
                }
            }

            int functionNum = payloadData[payloadIndex++] & 0x07;
            switch (functionNum) {
                case 0x01://0x01 笔下落
                    BleLog.d("handleCoordDataV1: penDown");


                    strokeNum = payloadData[payloadIndex++] & 0xff;//笔画数
                    long timeD1 = payloadData[payloadIndex++] & 0xff;//低
                    long timeD2 = (payloadData[payloadIndex++] & 0xff) << 8;
                    long timeD3 = (payloadData[payloadIndex++] & 0xff) << 16;
                    long timeD4 = (payloadData[payloadIndex++] & 0xff) << 24;
                    long timeD = timeD1 + timeD2 + timeD3 + timeD4;
                    // Pen-down sets an absolute time: 4-byte seconds ×1000 plus the base instant.
                    // Later point records add their ticks to this value.
                    timeLong = timeD * 1000;
                    try {
                        long baseTimeInter = simpleDateFormat.parse(BASE_TIME_LONG).getTime();//毫秒级别
                        BleLog.d("handleCoordDataV1: baseTime--->" + baseTimeInter + "   解析timeLong" + timeLong);

                        timeLong += baseTimeInter;

                        String formatTime = simpleDateFormat.format(new Date(timeLong));
                        BleLog.d("handleCoordDataV1: strokeNum--->" + strokeNum + "    formatTime" + formatTime);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }


                    isPenDown = true;

                    // Action code -26 marks pen-down, -25 pen-up, and -24 both series-code and
                    // decode-failure records. Here the stroke number fills the slot that point
                    // records use for force.
                    CoordinateInfo pendownCoordinateInfo = new CoordinateInfo(-26, pageAddres, 0, 0, 0, strokeNum, timeLong, isOfflineData, offLineDataAllSize, offLineDateCurrentSize);


                    mBlePenStreamCallback.onCoordDraw(pendownCoordinateInfo);
                    break;

                case 0x02://系列编码
                    BleLog.d("handleCoordDataV1: 系列编码 02:--->");


                    CoordinateInfo szbmCoordinateInfo = new CoordinateInfo(-24, pageAddres, 0, 0, 0, strokeNum, timeLong, isOfflineData, offLineDataAllSize, offLineDateCurrentSize);
                    mBlePenStreamCallback.onCoordDraw(szbmCoordinateInfo);

                    // The 2 payload bytes of a series-code record are skipped unread.
                    payloadIndex++;
                    payloadIndex++;
                    break;
                case 0x03://0x03 应用页地址  记录当前页码信息

                    BleLog.d("handleCoordDataV1:应用页地址 ");
                    byte yypeas1 = payloadData[payloadIndex++];
                    byte yypeas2 = payloadData[payloadIndex++];
                    byte yypeas3 = payloadData[payloadIndex++];
                    int page = ((yypeas1 & 0xFF) + ((yypeas2 & 0x0F) << 8));
                    int booked = (((yypeas2 & 0xF0) >> 4) + ((yypeas3 & 0xFF) << 4));
                    byte yypeas4 = payloadData[payloadIndex++];
                    byte yypeas5 = payloadData[payloadIndex++];
                    byte yypeas6 = payloadData[payloadIndex++];
                    byte yypeas7 = payloadData[payloadIndex++];
                    int shelf = ((yypeas5 & 0x0F) << 8) + (yypeas4 & 0xFF);
                    int section = ((yypeas7 & 0x0F) << 8) + (yypeas6 & 0xFF);
                    pageAddres = String.format("%s.%s.%s.%s", String.valueOf(section), String.valueOf(shelf),
                            String.valueOf(booked), String.valueOf(page));
                    BleLog.d("handleCoordDataV1   pageAddres==" + pageAddres);
                    break;

                case 0x04://0x04 页内地址
                    rightCount++;
                    float rightRate = rightCount / (float) (rightCount + errorCount);
                    String rate = "" + rightCount + "/ " + (rightCount + errorCount) + "  " + rightRate;

                    BleLog.d("handleCoordDataV1: 页内地址");
                    // The low 6 bits are the frame number; consecutive means previous + 1, or 63
                    // followed by 0. A break is only logged.
                    int framePosition = payloadData[payloadIndex] & 0Xff;//该点第几帧
                    int frameNum = framePosition & 0X3F;//该点第几帧
                    if (frameNum == 0) {
                        consequent = (mFrameNum == 63);
                    } else {
                        consequent = (frameNum == mFrameNum + 1);
                    }
                    if (!consequent) {
                        BleLog.d("handleCoordDataV1: 丢帧 lastFrame: " + mFrameNum + "    frameNum" + frameNum);
                    }
                    mFrameNum = frameNum;

                    // 压感: 帧号字节高2位为低位, 下一字节为高8位
                    int short1 = (payloadData[payloadIndex++] & 0XC0) >> 6;
                    int shot2 = (payloadData[payloadIndex++] & 0Xff) << 2;
                    int force = short1 + shot2;
                    // The tick counts 4 ms steps, so a tick of 5 adds 20 ms to timeLong.
                    long timeRaw1 = payloadData[payloadIndex++] & 0xff;
                    byte timeRaw2 = payloadData[payloadIndex++];
                    byte timeRaw3 = payloadData[payloadIndex++];
                    byte timeRaw4 = payloadData[payloadIndex++];
                    byte timeRaw5 = payloadData[payloadIndex++];
                    ByteBuffer buffer = ByteBuffer.allocate(8);
                    // Bytes are stored as 3,2,5,4 and then read big-endian, which decodes each
                    // coordinate as little-endian: 0x34 then 0x12 gives x = 0x1234 = 4660.
                    buffer.put(timeRaw3).put(timeRaw2).put(timeRaw5).put(timeRaw4);

                    int x = buffer.getShort(0) & 0xFFFF;
                    int y = buffer.getShort(2) & 0xFFFF;


                    timeLong = timeLong + timeRaw1 * 4;

                    String formatTime = simpleDateFormat.format(new Date(timeLong));
                    BleLog.d("handleCoordDataV1   x=" + x + "   y=" + y + "   frameNum: ==" + frameNum + "    strokeNum===" + strokeNum + "   forceNum===" + force + " formatTime" + formatTime);


                    // 0xffffff8e is -114, used for ordinary points. 0xffffffe6 is -26, the
                    // pen-down code, used when a point arrives with no pen-down seen; it also
                    // marks the pen as down.
                    int actionMode = 0xffffff8e;
                    if (!isPenDown) {
                        isPenDown = true;
                        actionMode = 0xffffffe6;
                    }


                    CoordinateInfo coordinateInfo = new CoordinateInfo(actionMode, pageAddres, x, y, 0x00, force, timeLong, isOfflineData, offLineDataAllSize, offLineDateCurrentSize);
                    mBlePenStreamCallback.onCoordDraw(coordinateInfo);

                    break;

                case 0x05://解码失败

                    int framePositionT = payloadData[payloadIndex++] & 0Xff;//该点第几帧
                    int frameNumT = framePositionT & 0X3F;//该点第几帧
                    if (frameNumT == 0) {
                        consequent = (mFrameNum == 63);
                    } else {
                        consequent = (frameNumT == mFrameNum + 1);
                    }
                    if (!consequent) {
                        BleLog.d("handleCoordDataV1: 丢帧 lastFrame: " + mFrameNum + "    frameNum" + frameNumT);
                    }
                    mFrameNum = frameNumT;

                    // Decode failures raise errorCount, which lowers the success ratio computed at
                    // the next point.
                    errorCount++;
                    String errorMsg = "";
                    switch (payloadData[payloadIndex++]) {
                        case 0x01:
                            errorMsg = "解码失败(0)";
                            break;
                        case 0x02:
                            errorMsg = "解码错误(非0)";
                            break;
                        case 0x05:
                            errorMsg = "非点阵纸";
                            break;
                    }


                    CoordinateInfo jmsbCoordinateInfo = new CoordinateInfo(-24, pageAddres, 0, 0, 0, strokeNum, timeLong, isOfflineData, offLineDataAllSize, offLineDateCurrentSize);
                    mBlePenStreamCallback.onCoordDraw(jmsbCoordinateInfo);
                    // The failure record's tick still advances timeLong by 4 ms per step, so later
                    // points keep correct timing.
                    long timeTs1 = payloadData[payloadIndex++] & 0xff;//低
                    timeLong = timeLong + timeTs1 * 4;

                    String formatTS = simpleDateFormat.format(new Date(timeLong));
                    BleLog.d("handleCoordDataV1   errorMsg=" + errorMsg + "   frameNum: ==" + frameNumT + "    strokeNum===" + strokeNum + " formatTime" + formatTS);
                    break;


                case 0x06://0x06 页内相对偏移地址
                    BleLog.d("handleCoordDataV1: 06 页内相对偏移地址:--->");

                    // The 3 bytes of a relative-offset record are skipped in v1; no point is
                    // emitted for it.
                    payloadIndex++;
                    payloadIndex++;
                    payloadIndex++;
                    break;
                case 0x07://0x07 笔抬起
                    BleLog.d("handleCoordDataV1: penUp:--->");

                    // The pen-up event carries the page address from before this record; the 7
                    // bytes that follow replace pageAddres only afterwards.
                    CoordinateInfo penUpCoordinateInfo = new CoordinateInfo(-25, pageAddres, 0, 0, 0, strokeNum, timeLong, isOfflineData, offLineDataAllSize, offLineDateCurrentSize);

                    mBlePenStreamCallback.onCoordDraw(penUpCoordinateInfo);

                    isPenDown = false;

                    BleLog.d("handleCoordDataV1:penUp 应用页地址 ");
                    byte pens1 = payloadData[payloadIndex++];
                    byte pens2 = payloadData[payloadIndex++];
                    byte pens3 = payloadData[payloadIndex++];
                    byte pens4 = payloadData[payloadIndex++];
                    byte pens5 = payloadData[payloadIndex++];
                    byte pens6 = payloadData[payloadIndex++];
                    byte pens7 = payloadData[payloadIndex++];
                    int pageP = ((pens1 & 0xFF) + ((pens2 & 0x0F) << 8));
                    int bookedP = (((pens2 & 0xF0) >> 4) + ((pens3 & 0xFF) << 4));
                    int shelfP = ((pens5 & 0x0F) << 8) + (pens4 & 0xFF);
                    int sectionP = ((pens7 & 0x0F) << 8) + (pens6 & 0xFF);
                    pageAddres = String.format("%s.%s.%s.%s", String.valueOf(sectionP), String.valueOf(shelfP),
                            String.valueOf(bookedP), String.valueOf(pageP));
                    BleLog.d("handleCoordDataV1   pageAddres==" + pageAddres);
                    break;
                // An unknown code means the record size is unknown, so the rest of this frame is
                // dropped.
                default:
                    // 未知功能码, 无法确定数据长度, 停止解析
                    return;
            }
        }

    }

    /**
     * 处理坐标点
     */
    private synchronized void handleCoordDataV2(byte[] payloadData) {
        BleLog.d("handleCoordDataV2: " + HexUtil.formatHexString(payloadData, true));
        if (simpleDateFormat == null) {
            simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS", Locale.CHINA);
        }
        int payloadDataLength = payloadData.length;
        //数据包 payload
        int payloadLength = payloadData[2] & 0xff;
        // The length is read unsigned here, so payloads up to 255 bytes pass, unlike the signed
        // checks in other handlers.
        if (payloadDataLength < 4 + payloadLength) {
            BleLog.d("ignore handleCoordDataV2 payloadDataLength<payloadLength+4");
            return;
        }

        int payloadIndex = 3;
        int currentPackageNum = payloadData[payloadIndex] & 0xff;
        currentPackageNum = currentPackageNum >> 3;

        // For a repeated package, a 0xDF frame is acknowledged again so the pen receives an answer
        // even if the earlier one was lost; the payload is not parsed twice.
        if (mPackageNum == currentPackageNum) {
            BleLog.d("ignore handleCoordDataV2 mPackageNum == packageNum  重复询问" + currentPackageNum);
            if ((payloadData[1] & 0xff) == 0xdf) {
                handleResponseData();
            }
            return;
        }

        // On the first package, mPackageNum is set to the number just before it, so no gap is
        // seen: 0 becomes 31, and 7 becomes 6.
        if (mPackageNum == -1) {
            if (currentPackageNum == 0)
                mPackageNum = 31;
            else
                mPackageNum = (currentPackageNum - 1) % 32;//处理第一次 裸数据顺序问题
        }


        // End numbers below the start get 32 added so the range is unwrapped. With mPackageNum 30
        // and current 2, start is 31 and end 34, so 31, 0 and 1 are marked lost.
        int startNum = (mPackageNum + 1) % 32;
        int endNum = currentPackageNum;
        if (currentPackageNum < startNum) {//32补位
            endNum = currentPackageNum + 32;
        }


        if (!hoverMode) {
            // Only gaps of up to 16 packages count as loss. A larger jump leaves mPackageNum
            // unchanged here unless the frame is 0xDF.
            if (startNum <= endNum && endNum <= startNum + 16) {
                if (startNum != currentPackageNum) { //丢包
                    for (int i = startNum; i < endNum; i++) {
                        int lostPackageNum = i % 32;
                        if (!concurrentLostNumLinkedQueue.contains(lostPackageNum)) {
                            concurrentLostNumLinkedQueue.add(lostPackageNum);
                            Log.d(TAG, "handleCoordDataV2: lost add" + lostPackageNum);
                            Iterator<Integer> iterator = concurrentLostNumLinkedQueue.iterator();
                            while (iterator.hasNext()) {
                                int data = iterator.next();
                                Log.d(TAG, "handleCoordDataV2: lost list " + String.valueOf(data));
                            }
                        }
                    }
                }
                //更新下一轮的起始包编号
                mPackageNum = currentPackageNum;
            }
        }


        //DF包需要应答
        if ((payloadData[1] & 0xff) == 0xdf) {
            // A 0xDF frame always moves mPackageNum to this package, so the acknowledgement names
            // the next expected number.
            mPackageNum = currentPackageNum;
            handleResponseData();
        }


        // With nothing missing, the frame is parsed at once and the next expected number becomes
        // current + 1 (31 wraps to 0).
        if (concurrentLostNumLinkedQueue.isEmpty()) {
            handleCoordDataV2Analyze(payloadData);
            mExpertAnalyzeNum = (currentPackageNum + 1) % 32;//当前包分析过了
        } else {

            // With packages missing, only the expected number is parsed; any other frame is
            // buffered. Parsing it removes that number from the lost list, and then buffered
            // frames follow in order.
            if (currentPackageNum == mExpertAnalyzeNum)//解析对应的丢包
            {
                Log.d(TAG, "handleCoordDataV2: packageNum-->" + currentPackageNum + "      mExpertAnalyzeNum-->" + mExpertAnalyzeNum);
                handleCoordDataV2Analyze(payloadData);
                if (concurrentLostNumLinkedQueue.contains(currentPackageNum)) {
                    concurrentLostNumLinkedQueue.remove(currentPackageNum);//在丢包列表中移除一个
                    Log.d(TAG, "handleCoordDataV2:   lost list remove  mExpertAnalyzeNum-->" + mExpertAnalyzeNum);
                }
                mExpertAnalyzeNum = (mExpertAnalyzeNum + 1) % 32;

                // Only the buffer head is checked. For example, with 5 expected and 6 and 7
                // buffered, a resent 5 parses 5, 6 and 7; a head out of order stops the replay.
                byte[] peek = concurrentDataLinkedQueue.peek();

                if (peek != null) {
                    int number = peek[3] & 0xff;

                    number = number >> 3;

                    while (mExpertAnalyzeNum == number) {//解析已缓存的后续包
                        handleCoordDataV2Analyze(peek);
                        concurrentDataLinkedQueue.poll();
                        Log.d(TAG, "handleCoordDataV2: concurrentLostNumLinkedQueue.poll() mExpertAnalyzeNum:" + mExpertAnalyzeNum);
                        mExpertAnalyzeNum = (mExpertAnalyzeNum + 1) % 32;
                        peek = concurrentDataLinkedQueue.peek();
                        if (peek != null) {
                            number = peek[3] & 0xff;
                            number = number >> 3;
                        }

                    }
                }
            } else {
                //缓存乱序包
                concurrentDataLinkedQueue.offer(payloadData);
                Log.d(TAG, "handleCoordDataV2: concurrentDataLinkedQueue.offer 存储  " + mPackageNum);
            }
        }

    }

    /**
     * 处理坐标点
     */
    private synchronized void handleCoordDataV2Analyze(byte[] payloadData) {
        //数据包 payload
        int payloadLength = payloadData[2] & 0xff;
        // Shared by live and buffered frames, so each frame is self-contained apart from the
        // carried fields: timeLong, mX, mY, mForceNum and pageAddres.
        int payloadIndex = 3;
        Log.d(TAG, "handleCoordDataV2:mPackageNum--->" + mPackageNum);

        while (payloadIndex < payloadLength + 3) {


            // Each record adds 8 offline bytes here; repeated points inside one record add theirs
            // in the loops below.
            if (offLineDataAllSize > 0 && !hoverMode) {
                offLineDateCurrentSize = offLineDateCurrentSize + 8;
                BleLog.d("handleCoordDataV2 size: offLineDateCurrentSize" + offLineDateCurrentSize + "         offLineDataAllSize" + offLineDataAllSize);
                isOfflineData = (offLineDateCurrentSize <= offLineDataAllSize);
                if (!isOfflineData) {
                    offLineDataAllSize = 0;
                }
            }

            int functionNum = payloadData[payloadIndex++] & 0x07;
            switch (functionNum) {
                case 0x01://0x01 笔下落
                    BleLog.d("handleCoordDataV2 size01 penDown:");


                    // Pen-down layout: stroke, frame, a tick byte, then 4-byte seconds. Time is
                    // seconds×1000 + tick×4 + base.
                    strokeNum = payloadData[payloadIndex++] & 0xff;//笔画数
                    mFrameNum = payloadData[payloadIndex++] & 0xff;//帧号

                    int timeRaw11 = payloadData[payloadIndex++] & 0xff;
                    long timeD11 = payloadData[payloadIndex++] & 0xff;//低
                    long timeD12 = (payloadData[payloadIndex++] & 0xff) << 8;
                    long timeD13 = (payloadData[payloadIndex++] & 0xff) << 16;
                    long timeD14 = (payloadData[payloadIndex++] & 0xff) << 24;
                    long timeD11indowing = timeD11 + timeD12 + timeD13 + timeD14;
                    timeLong = timeD11indowing * 1000;
                    timeLong = timeLong + (timeRaw11 * 4);
                    try {
                        long baseTimeInter = simpleDateFormat.parse(BASE_TIME_LONG).getTime();//毫秒级别
                        BleLog.d("handleCoordDataV2: baseTime--->" + baseTimeInter + "   解析timeLong" + timeLong);

                        timeLong += baseTimeInter;


                        String formatTime = simpleDateFormat.format(new Date(timeLong));
                        BleLog.d("handleCoordDataV2: strokeNum--->" + strokeNum + "    formatTime" + formatTime);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }


                    isPenDown = true;

                    // Pen-down reuses the last decoded x, y and force, so it carries the previous
                    // point's values.
                    CoordinateInfo pendownCoordinateInfo = new CoordinateInfo(-26, pageAddres, mX, mY, mForceNum, strokeNum, timeLong, isOfflineData, offLineDataAllSize, offLineDateCurrentSize);


                    mBlePenStreamCallback.onCoordDraw(pendownCoordinateInfo);

                    break;

                case 0x02://系列编码
                    BleLog.d("handleCoordDataV2 size02 系列编码:");

                    CoordinateInfo szbmCoordinateInfo = new CoordinateInfo(-24, pageAddres, mX, mY, mForceNum, strokeNum, timeLong, isOfflineData, offLineDataAllSize, offLineDateCurrentSize);
                    mBlePenStreamCallback.onCoordDraw(szbmCoordinateInfo);

                    payloadIndex++;
                    payloadIndex++;
                    break;
                case 0x03://0x03 应用页地址  记录当前页码信息

                    BleLog.d("handleCoordDataV2 size03 应用页地址:");
                    byte yypeas1 = payloadData[payloadIndex++];
                    byte yypeas2 = payloadData[payloadIndex++];
                    byte yypeas3 = payloadData[payloadIndex++];

                    int page = ((yypeas1 & 0xFF) + ((yypeas2 & 0x0F) << 8));
                    int booked = (((yypeas2 & 0xF0) >> 4) + ((yypeas3 & 0xFF) << 4));

                    byte yypeas4 = payloadData[payloadIndex++];
                    byte yypeas5 = payloadData[payloadIndex++];
                    byte yypeas6 = payloadData[payloadIndex++];
                    byte yypeas7 = payloadData[payloadIndex++];
                    int shelf = ((yypeas5 & 0x0F) << 8) + (yypeas4 & 0xFF);
                    int section = ((yypeas7 & 0x0F) << 8) + (yypeas6 & 0xFF);
                    pageAddres = String.format("%s.%s.%s.%s", String.valueOf(section), String.valueOf(shelf),
                            String.valueOf(booked), String.valueOf(page));
                    BleLog.d("handleCoordDataV2   pageAddres==" + pageAddres);
                    break;

                case 0x04://0x04 页内绝对地址
                    // 功能码字节高5位为连续点数, 包内第一条除外
                    int dLength = payloadData[payloadIndex - 1] >> 3 & 0x1f;
                    if (payloadIndex - 1 == 3) {
                        dLength = 1;
                    }


                    for (int i = 0; i < dLength; i++) {
                        BleLog.d("handleCoordDataV2 size04 页内绝对地址次数:" + i);
                        if (i != 0) {
                            // The first point was already counted at the top of the loop, so only
                            // extra points add 8 bytes here.
                            if (offLineDataAllSize > 0 && !hoverMode) {
                                offLineDateCurrentSize = offLineDateCurrentSize + 8;
                                BleLog.d("handleCoordDataV2 size: offLineDateCurrentSize" + offLineDateCurrentSize + "         offLineDataAllSize" + offLineDataAllSize);
                                isOfflineData = (offLineDateCurrentSize <= offLineDataAllSize);
                                if (!isOfflineData) {
                                    offLineDataAllSize = 0;
                                }
                            }
                        }

                        // Two bytes hold 10-bit force and a 6-bit tick. For example, 0x20 0x0D
                        // gives force 32 + 256 = 288 and tick 3, which adds 12 ms; each absolute
                        // point uses 6 bytes.
                        mForceNum = (payloadData[payloadIndex++] & 0xff) + ((payloadData[payloadIndex] & 0x03) << 8);//压感
                        long timeRaw1 = payloadData[payloadIndex++] >> 2 & 0x3f;

                        byte timeRaw2 = payloadData[payloadIndex++];
                        byte timeRaw3 = payloadData[payloadIndex++];
                        byte timeRaw4 = payloadData[payloadIndex++];
                        byte timeRaw5 = payloadData[payloadIndex++];

                        ByteBuffer buffer = ByteBuffer.allocate(8);
                        buffer.put(timeRaw3).put(timeRaw2).put(timeRaw5).put(timeRaw4);

                        // mX and mY keep the absolute position that relative records (code 6) add
                        // to.
                        mX = buffer.getShort(0) & 0xFFFF;
                        mY = buffer.getShort(2) & 0xFFFF;

                        timeLong = timeLong + timeRaw1 * 4;

                        String formatTime = simpleDateFormat.format(new Date(timeLong));
                        BleLog.d("handleCoordDataV2   x=" + mX + "   y=" + mY + "    strokeNum===" + strokeNum + "   mForceNum===" + mForceNum + " formatTime" + formatTime);
                        int actionMode = 0xffffff8e;
                        if (!isPenDown) {
                            isPenDown = true;
                            actionMode = 0xffffffe6;
                        }
                        CoordinateInfo coordinateInfo = new CoordinateInfo(actionMode, pageAddres, mX, mY, mForceNum, strokeNum, timeLong, isOfflineData, offLineDataAllSize, offLineDateCurrentSize);
                        mBlePenStreamCallback.onCoordDraw(coordinateInfo);

                    }
                    break;

                case 0x05://解码失败

                    // Failure records take 2 bytes each: a reason and a tick. Only time advances;
                    // no event is emitted.
                    int cLength = payloadData[payloadIndex - 1] >> 3 & 0x1f;
                    if (payloadIndex - 1 == 3) {
                        cLength = 1;
                    }

                    for (int i = 0; i < cLength; i++) {
                        BleLog.d("handleCoordDataV2 size05 解码失败次数:" + i);
                        if (i != 0) {
                            if (offLineDataAllSize > 0 && !hoverMode) {
                                offLineDateCurrentSize = offLineDateCurrentSize + 8;
                                BleLog.d("handleCoordDataV2 size: offLineDateCurrentSize" + offLineDateCurrentSize + "         offLineDataAllSize" + offLineDataAllSize);
                                isOfflineData = (offLineDateCurrentSize <= offLineDataAllSize);
                                if (!isOfflineData) {
                                    offLineDataAllSize = 0;
                                }
                            }
                        }


                        String errorMsg = "";
                        switch (payloadData[payloadIndex++]) {
                            case 0x01:
                                errorMsg = "解码失败(0)";
                                break;
                            case 0x02:
                                errorMsg = "解码错误(非0)";
                                break;
                            case 0x05:
                                errorMsg = "非点阵纸";
                                break;
                        }

                        long timeRaw1 = payloadData[payloadIndex++] & 0xff;//低
                        timeLong = timeLong + timeRaw1 * 4;

                        String formatTime = simpleDateFormat.format(new Date(timeLong));

                        BleLog.d("handleCoordDataV2   errorMsg=" + errorMsg + "    strokeNum===" + strokeNum + " formatTime" + formatTime);

                    }
                    break;


                case 0x06://0x06 页内相对偏移地址

                    // Each relative point takes 4 bytes: force and tick as in code 4, then signed
                    // dx and dy. A byte of 0xFE moves the position by -2.
                    int length = payloadData[payloadIndex - 1] >> 3 & 0x1f;
                    if (payloadIndex - 1 == 3) {
                        length = 1;
                    }


                    for (int i = 0; i < length; i++) {
                        BleLog.d("handleCoordDataV2 size06 页内相对偏移地址:--->" + i);
                        if (i != 0) {
                            if (offLineDataAllSize > 0 && !hoverMode) {
                                offLineDateCurrentSize = offLineDateCurrentSize + 8;
                                BleLog.d("handleCoordDataV2 size: offLineDateCurrentSize" + offLineDateCurrentSize + "         offLineDataAllSize" + offLineDataAllSize);
                                isOfflineData = (offLineDateCurrentSize <= offLineDataAllSize);
                                if (!isOfflineData) {
                                    offLineDataAllSize = 0;
                                }


                            }
                        }


                        mForceNum = (payloadData[payloadIndex++] & 0xff) + ((payloadData[payloadIndex] & 0x03) << 8);//压感
                        long timeRaw1 = payloadData[payloadIndex++] >> 2 & 0x3f;

                        timeLong = timeLong + timeRaw1 * 4;

                        String formatTime = simpleDateFormat.format(new Date(timeLong));
                        int steX = payloadData[payloadIndex++];
                        int steY = payloadData[payloadIndex++];

                        mX += steX;
                        mY += steY;
                        BleLog.d("handleCoordDataV2   x=" + mX + "   y=" + mY + "    strokeNum===" + strokeNum + "   mForceNum===" + mForceNum + " formatTime" + formatTime);
                        int actionMode = 0xffffff8e;
                        if (!isPenDown) {
                            isPenDown = true;
                            actionMode = 0xffffffe6;
                        }
                        CoordinateInfo coordinateInfo = new CoordinateInfo(actionMode, pageAddres, mX, mY, mForceNum, strokeNum, timeLong, isOfflineData, offLineDataAllSize, offLineDateCurrentSize);
                        mBlePenStreamCallback.onCoordDraw(coordinateInfo);
                    }

                    break;
                case 0x07://0x07 笔抬起
                    BleLog.d("handleCoordDataV2 size07 penUp:--->");

                    // Emits pen-up with the last page address and zero coordinates, then reads a
                    // 5-byte summary.
                    CoordinateInfo penUpCoordinateInfo = new CoordinateInfo(-25, pageAddres, 0, 0, 0, strokeNum, timeLong, isOfflineData, offLineDataAllSize, offLineDateCurrentSize);

                    mBlePenStreamCallback.onCoordDraw(penUpCoordinateInfo);

                    isPenDown = false;


                    byte pens1 = payloadData[payloadIndex++];
                    byte pens2 = payloadData[payloadIndex++];
                    byte pens3 = payloadData[payloadIndex++];
                    byte pens4 = payloadData[payloadIndex++];
                    byte pens5 = payloadData[payloadIndex++];


                    // The 16-bit little-endian frame count is added to mFrameNum and kept to 8
                    // bits. The failure counts are only logged, and the local errorCount hides the
                    // field.
                    int frameCount = (pens1 & 0xFF) + ((pens2 & 0xFF) << 8);
                    mFrameNum = mFrameNum + frameCount;
                    mFrameNum = mFrameNum & 0xff;

                    int failureCount = pens3 & 0xFF;
                    int errorCount = pens4 & 0xFF;
                    int notPageCount = pens5 & 0xFF;

                    Log.d(TAG, "handleCoordDataV2:  frameCount:" + frameCount + "    mFrameNum:" + mFrameNum + "  failureCount" + failureCount + "   errorCount" + errorCount + "   notPageCount" + notPageCount);
                    break;
                // An unknown code means the record length is unknown, so the rest of the frame is
                // abandoned after a log.
                default:
                    Log.d(TAG, "handleCoordDataV2 default error:" + HexUtil.formatHexString(payloadData, true));
                    return;

            }
        }

    }

    /**
     * Main-looper Handler that runs the command queue, delayed notify enabling, the reboot
     * reconnect, and the 200 ms rewrite timer.
     */
    class MyHandle extends Handler {
        MyHandle(Looper mainLooper) {
            super(mainLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                // Appends to the queue. If the queue was empty before this add, the command is
                // written after 1 ms; otherwise it waits for onWriteSuccess to reach it.
                case MSG_WRITE_ADD://添加message至队列
                    String proStr = (String) msg.obj;

                    if (cmdList != null) {
                        cmdList.add(proStr);
                        BleLog.d("onWrite add :" + proStr);
                    } else {
                        return;
                    }


                    if (cmdList.size() == 1) {//队列中只有这一条时立即发送
                        Message message = Message.obtain();
                        message.what = MSG_WRITE_EXECUTE;
                        message.obj = proStr;
                        mHandle.sendMessageDelayed(message, 1);
                    }
                    break;

                case MSG_WRITE_EXECUTE://处理message

                    // Writes the command but leaves it at the queue head; only onWriteSuccess
                    // removes it.
                    String cmd = (String) msg.obj;
                    BlePenManager.getInstance().write(mBleDevice, "0000fff0-0000-1000-8000-00805f9b34fb", "0000fff3-0000-1000-8000-00805f9b34fb"
                            , HexUtil.hexStringToBytes(cmd), bleWriteCallback);

                    // Commands starting with "0242", such as SET_BOOT_INIT, arm a 200 ms check.
                    // Each rewrite re-arms it, so rewrites repeat until a pen resend request sets
                    // response.
                    if (cmd.startsWith("0242")) {
                        response = false;
                        Message message = Message.obtain();
                        message.what = MSG_TIME_200;
                        message.obj = cmd;
                        sendMessageDelayed(message, 200);
                    }

                    break;
                case MSG_NOTIFY_WHAT:
                    Log.d(TAG, "MSG_NOTIFY_WHAT: " + System.currentTimeMillis());
                    // Subscribes the notify callback; its onNotifySuccess then sends the first
                    // commands of the session.
                    BlePenManager.getInstance().notify(mBleDevice, "0000fff0-0000-1000-8000-00805f9b34fb", "0000fff2-0000-1000-8000-00805f9b34fb", bleNotifyCallback);
                    break;
                case MSG_SCAN_DELAY:
                    // Runs only during the reboot phase; the connect by the stored MAC follows 500
                    // ms later.
                    if (reBootConnect) {
                        BlePenManager.getInstance().cancelScan();
                        Message message = Message.obtain();
                        message.what = MSG_CONNECT;
                        message.obj = mBleDeviceMac;
                        mHandle.sendMessageDelayed(message, 500);
                        Log.d(TAG, "onScanning and connecting: " + mBleDeviceMac);
                    }
                    break;
                case MSG_CONNECT:
                    String macAddress = (String) msg.obj;
                    Log.d(TAG, "connecting : " + macAddress);
                    if (null != macAddress) {
                        BlePenManager.getInstance().connect(macAddress, new BleGattCallback() {
                            @Override
                            public void onStartConnect() {
                                Log.d(TAG, "onStartConnect: ");
                            }

                            @Override
                            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                                // Callbacks for other devices are ignored. Each failure counts
                                // toward the limit of 5, and below it another attempt is scheduled
                                // 3 s later.
                                if (!bleDevice.getMac().equals(mBleDeviceMac)) {
                                    return;
                                }
                                Log.d(TAG, "onConnectFail: " + bleDevice.getMac());
                                reBootConnectCount++;
                                if (reBootConnectCount > 5) {
                                    mBleUpdateCallback.onUpdateFinished(2, "进入boot并重启重连失败");
                                } else {
                                    BlePenManager.getInstance().disconnect(bleDevice);
                                    mHandle.sendEmptyMessageDelayed(MSG_SCAN_DELAY, 3000);
                                }
                            }

                            @Override
                            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                                Log.d(TAG, "onConnectSuccess: " + bleDevice.getMac() + "   --->" + System.currentTimeMillis());
                                if (mBlePenStreamCallback != null) {
                                    // Notify is enabled 5 s after the connection comes up, and
                                    // reBootConnect is kept true so notify success resumes the
                                    // update.
                                    mHandle.sendEmptyMessageDelayed(MSG_NOTIFY_WHAT, 5000);
                                    reBootConnect = true;
                                }
                            }
                            @Override
                            public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {
                                Log.d(TAG, "onDisConnected: " + bleDevice.getMac());
                                if (!bleDevice.getMac().equals(mBleDeviceMac)) {
                                    return;
                                }
                                // Disconnects outside the reboot phase are ignored; inside it,
                                // each one counts as a failed attempt and schedules another after
                                // 3 s.
                                if (!reBootConnect) {
                                    return;
                                }


                                BlePenManager.getInstance().disconnect(bleDevice);

                                reBootConnectCount++;
                                if (reBootConnectCount > 5) {
                                    mBleUpdateCallback.onUpdateFinished(2, "进入boot并重启重连失败");
                                } else {
                                    mHandle.sendEmptyMessageDelayed(MSG_SCAN_DELAY, 3000);
                                }

                            }
                        });
                    }
                    break;

                case MSG_TIME_200:
                    // Rewrites the command only if no resend request arrived within 200 ms,
                    // bypassing the queue.
                    if (!response) {
                        String proStr1 = (String) msg.obj;

                        Message message = Message.obtain();
                        message.what = MSG_WRITE_EXECUTE;
                        message.obj = proStr1;
                        sendMessageDelayed(message, 1);
                    }
                    break;
            }

        }

    }


}

/*
 * Runs a Bluetooth digital-pen session inside a fragment. It connects to the pen named in the
 * fragment arguments and receives coordinate, pen-up, pen-down, battery and memory events through
 * listener callbacks. Strokes are painted onto a page bitmap shown in an ImageView, and only
 * coordinates from four known page addresses are accepted. Each page bitmap is written as
 * page01–page04.jpg into a per-session directory when the page changes, when the view is
 * destroyed, when the pen drops unexpectedly, or when savePenDraw runs. The pen callbacks and the
 * drawing code share the streaming controller and the bitmap under m_SyncObject, and hand repaints
 * to the UI through mHandler messages. Section timings in recordTemps and the strokes stored in
 * Realm on each pen-up become the Record list returned by savePenDraw.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.pen;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.pellazo.lcell.listenlessionsmaster.R;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Media;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Record;
import cn.edu.pellazo.lcell.listenlessionsmaster.pen.bean.Point;
import cn.edu.pellazo.lcell.listenlessionsmaster.pen.bean.RecordTemp;
import cn.edu.pellazo.lcell.listenlessionsmaster.pen.bean.Stroke;
import cn.edu.pellazo.lcell.listenlessionsmaster.pen.utils.DemoUtils;
import cn.edu.pellazo.lcell.listenlessionsmaster.pen.utils.FileUtils;
import cn.edu.pellazo.lcell.listenlessionsmaster.pen.utils.PenUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.pen.utils.SharedPreferencesUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.pen.utils.ShellUtils;
import cn.edu.pellazo.lcell.listenlessionsmaster.pen.utils.ViewUtils;
import cn.edu.pellazo.lcell.listenlessionsmaster.pen602.MyLicense;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.PenUtils;
import cn.edu.pellazo.lcell.listenlessionsmaster.utils.LogUtils;

import com.minobex.digitalpen.common.LogUtil;
import com.minobex.digitalpen.connect.OnPenConnectListener;
import com.minobex.digitalpen.connect.OnPenStreamListener;
import com.minobex.digitalpen.connect.PenBLEManager;
import com.minobex.digitalpen.scan.BLEScanManager;
import com.minobex.digitalpen.scan.OnBLEScanListener;

import io.realm.Realm;
import io.realm.RealmList;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Expects the fragment arguments "name" and "address", which initConnect reads. ApplicationUtil
 * carries the page index, session directory, pen identity and section records across view
 * recreation.
 */
public class Pen611DrawFragment extends Fragment {
    Context applicaContext;//上下文
    DemoUtils demoUtils;//利用docjson生产的笔记对象

    final String TAG = "Pen611DrawActivity";

    /**
     * Option menu item ids. onOptionsItemSelected switches on these ids to pick the pen command to
     * send.
     */
    final int MENU_ID_1 = 0x0000;
    final int MENU_ID_2 = 0x0001;
    final int MENU_ID_3 = 0x0002;
    final int MENU_ID_4 = 0x0003;
    final int MENU_ID_5 = 0x0004;
    final int MENU_ID_6 = 0x0005;
    final int MENU_ID_7 = 0x0006;
    final int MENU_ID_8 = 0x0007;
    final int MENU_ID_9 = 0x0008;
    final int MENU_ID_10 = 0x0009;
    final int MENU_ID_11 = 0x000A;
    final int MENU_ID_12 = 0x000B;

    PenBLEManager mPenBLEManager;
    float mDensity;
    private String mDeviceName;
    private String mDeviceAddress;//钢笔地址
    private String mStoredAddress;
    private boolean mDevPaired;
    /**
     * Holds the current stroke path, its paint and the pen info text. initConnect takes it from
     * ViewUtils and drawClear replaces it. The stream callbacks and drawBitmap read and write it
     * only while holding m_SyncObject.
     */
    private StreamingController mStreamingController = null;
    private TextView mPageAddressTxt;
    private TextView mStreamInfoTxt;
    private TextView mPenStatusTxt;
    View sectionView;
    /**
     * Holds one entry for each non-zero section number the pen has touched, with the first
     * timestamp and the elapsed duration. onCreateView replaces this list with the stored one when
     * a session is being continued.
     */
    public List<RecordTemp> recordTemps = new ArrayList<>();

    BLEScanManager mBleScanManager = null;
    /**
     * Lock shared by the stream callbacks and the drawing code. It stops a coordinate from being
     * added while the path is being painted or cleared.
     */
    Object m_SyncObject = new Object();

    StringBuffer coordStr = new StringBuffer();
    int count = 0;
    boolean mShowStreamingInfo = false;
    boolean m_bfDrawCoordinate = false;
    boolean m_bfMissCoordinate = false;//积压数据
    Context mContext = null;

    /**
     * UI repaint period for realtime drawing
     */
    private final long INVALIDATE_PERIOD = 0;
    private final int RESULT_CODE = 1;
    int mWidth = 0;
    int mHeight = 0;
    private ImageView mImageView = null;
    ProgressDialog mProgress;
    String mPenStatusStr = "Pen Status : Disconnected.";
    String mDebugInfo = "";
    /**
     * Starts true, so a disconnect saves the page and reconnects. onDestroyView sets it to false,
     * after which a disconnect only shows the toast.
     */
    Boolean isAccident = true;//判断钢笔断开是自主断开还是意外的断开  false为自动断开 ture为意外断开

    /**
     * Message codes handled by mHandler: update and show the progress text, dismiss the progress
     * dialog, tear down after a timeout, and repaint the bitmap.
     */
    private static final int MSG_PROGRESS = 201;
    private static final int MSG_DISMISS = 202;
    private static final int MSG_BT_TIME_OUT = 203;
    private static final int MSG_DRAWING_IMAGE = 204;
    private Bitmap mBitmap;

    /**
     * Connection phase stored in m_PenStatus. onDisconnected rescans only from SEARCH_SERVICE or
     * CONNECTED. checkConnectionFailReason reads the phase to word GATT errors.
     */
    enum AppStatus {
        AS_APP_INIT,            //Application Init
        AS_PEN_DISCONNECTED,        //关闭
        AS_PEN_SEARCH_SERVICE,        //搜索服务
        AS_PEN_CONNECTTING_APPLICATION_LAYER,    //连接笔应用层
        AS_PEN_CONNECTED        //连接
    }

    /**
     * Events passed to handlerUIStatus. The int value is compared only in getIndexUIStatus.
     */
    public enum eUIStatus {
        UIS_INIT(0x00),
        UIS_SEARCH_SERVICE(0x01),
        UIS_CONNECTTING_APPLICATION(0x02),
        UIS_CONNECTED(0x03),
        UIS_DISCONNECTED(0x04),
        UIS_CONNECT_FAIL(0x05),
        UIS_REINIT(0x06);
        private int value;

        private eUIStatus(int value) {
            this.value = value;
        }
    }

    AppStatus m_PenStatus = AppStatus.AS_PEN_DISCONNECTED;
    Date date=null;
    /**
     * currentPage, currentX and currentY hold the page and position of the last accepted
     * coordinate. onCoord sets them, and pen-down and pen-up read them to decide whether the
     * stroke belongs to a known page and which section it is in. currentX and currentY stay null
     * until the first accepted coordinate.
     */
    Long currentPage=0L;
    Short currentX=null;
    Short currentY=null;
    Boolean connected=true;


    /**
     * Reason codes passed as the value argument of handlerUIStatus. checkConnectionFailReason maps
     * each code to the status text.
     */
    final int FAIL_RESULT_DISCOONECT = 0x00;
    final int FAIL_RESULT_FAIL_TO_SEARCH = 0x01;
    final int FAIL_RESULT_FAIL_TO_FIND = 0x02;
    final int FAIL_RESULT_ERROR_GATT = 0x03;

    /**
     * Page currently held in mBitmap. 0 means no page yet, and in that case every page save is
     * skipped. initView sets it from ApplicationUtil, and onCoord updates it on a page change.
     */
    Long m_LastullPageAddress = 0L;

    /**
     * invalidate uses this handler to queue drawBitmap on the thread that created the fragment.
     */
    public Handler mImgHandler = new Handler();

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case MSG_PROGRESS:
                        mProgress.setMessage((String) msg.obj);
                        // show() is guarded because it can throw when the window is gone. A late
                        // progress message then has no effect instead of crashing.
                        if (!mProgress.isShowing()) {
                            try {
                                mProgress.show();
                            } catch (Exception ex) {

                            }
                        }
                        break;
                    case MSG_DISMISS:
                        try {
                            // The cancel and hide calls are wrapped so that a dismiss arriving
                            // after the dialog's window has gone is ignored.
                            mProgress.cancel();
                            mProgress.hide();
                        } catch (Exception ex) {

                        }
                        break;
                    case MSG_BT_TIME_OUT:
                        try {
                            // Releases the bitmap first. It then disconnects, but disConnection
                            // acts only when the status is AS_PEN_CONNECTED.
                            destory();
                            disConnection();
                        }catch (Exception ex){

                        }
                        break;
                    case MSG_DRAWING_IMAGE:
                        // getActivity() returns null once the fragment is detached. The resulting
                        // exception is caught by the outer catch and logged.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                drawBitmap();
                            }
                        });
                        break;
                    default:
                        break;
                }
            } catch (Exception ex) {
                LogUtil.d("Prograss Error：" + ex);
            }
        }
    };

    /**
     * Receives connection progress from the pen manager. Each phase is turned into a
     * handlerUIStatus event.
     */
    OnPenConnectListener mOnPenConnectListener = new OnPenConnectListener() {
        @Override
        public void onPenServiceStarted() {
            LogUtil.d("mOnPenConnectListener onPenServiceStarted] Enter");
            handlerUIStatus(eUIStatus.UIS_SEARCH_SERVICE, 0);
        }

        @Override
        public void onConnected(int penType) {
            LogUtil.d("mOnPenConnectListener onConnected] penType : " + penType);

            mPenStatusStr = "Pen Status : Connected.";

            // Passes through the application-layer state before CONNECTED, so m_PenStatus ends as
            // AS_PEN_CONNECTED. The "Finding Services..." progress queued by the first call is
            // dismissed by the second call.
            handlerUIStatus(eUIStatus.UIS_CONNECTTING_APPLICATION, 0);
            handlerUIStatus(eUIStatus.UIS_CONNECTED, 0);

            // Battery level is requested 200 ms after connecting. The reply arrives later through
            // onRemainBattery.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mPenBLEManager != null) {
                        mPenBLEManager.requestBatInfo();
                    }
                }
            }, 200);

            dispStreamingInfo();

            // Stores the address so that onDisconnected can load it into mStoredAddress. The scan
            // listener then reconnects only to this pen.
            SharedPreferencesUtil.savePenAddress(mDeviceAddress);

            // Any running scan is stopped once the pen is connected.
            if (mBleScanManager != null)
                mBleScanManager.stop();
            mHandler.sendEmptyMessage(MSG_DISMISS);
        }

        @Override
        public void onConnectFailed(int reasonCode) {
            LogUtil.d("mOnPenConnectListener onConnectFailed] reasonCode : " + reasonCode);

            handlerUIStatus(eUIStatus.UIS_CONNECT_FAIL, reasonCode);
            SharedPreferencesUtil.getPenAddress();
            mHandler.sendEmptyMessage(MSG_DISMISS);
        }
    };

    /**
     * Stream callbacks from the pen. Every method returns 0, and each one touches the controller
     * only while holding m_SyncObject.
     */
    OnPenStreamListener mOnPenStreamListener = new OnPenStreamListener() {
        @Override
        public int onCoord(long nTimeStamp, long ullPageAddress,
                           short nX, short nY, int nForce) {
            // Only these four page addresses are processed; a coordinate on any other page is
            // dropped without drawing or recording. The same four values map to page01.jpg through
            // page04.jpg below.
            if(ullPageAddress == 1688861101088822L||ullPageAddress == 1688861101088823L||ullPageAddress == 1688861101088824L ||
                    ullPageAddress == 1688861101088825L){
                synchronized (m_SyncObject) {
                    LogUtil.d("mOnPenStreamListener onCoord] time : " + nTimeStamp +
                            ", page : " + ullPageAddress + ", nX : " + nX + ", nY : " + nY + ", nForce : " + nForce);

                    // PenUtil collects the points of the current stroke. onPendown clears this
                    // list and onPenup reads it.
                    PenUtil.saveStrokeTemp(nX,nY);
                    currentPage=ullPageAddress;
                    currentX=nX;
                    currentY=nY;

                    boolean tag=false;//标记是否重复
                    //记录分段的开始结束时间
                    if (ViewUtils.getsectionNumber(ullPageAddress, nY) > ApplicationUtil.getInstance().getSectionNumber()){
                        ApplicationUtil.getInstance().setSectionNumber(ViewUtils.getsectionNumber(ullPageAddress, nY));
                    }
                    Log.d("sectionNumber", String.valueOf(ViewUtils.getsectionNumber(ullPageAddress, nY)));
                    // Each record with this coordinate's section gets its duration reset to the
                    // time since its start, so the duration measures from the first touch to the
                    // latest one. Example: a record starting at 1000 ms and a coordinate at 4500
                    // ms give a duration of 3500.
                    for (RecordTemp recordTemp : recordTemps) {
                        if (recordTemp.getSectionNumber() == ViewUtils.getsectionNumber(ullPageAddress, nY)) {
                            long duration = nTimeStamp - recordTemp.getStartTime().getTime();
                            recordTemp.setDuration(duration);
                            tag = true;
                            Log.d("duration", String.valueOf(duration));
                        }
                    }
                    // A section with no record yet gets one, starting at this pen timestamp.
                    // Section 0 never gets a record.
                    if (tag == false && ViewUtils.getsectionNumber(ullPageAddress, nY) != 0) {
                        RecordTemp recordTemp = new RecordTemp();
                        recordTemp.setSectionNumber(ViewUtils.getsectionNumber(ullPageAddress, nY));
                        Date date = new Date(nTimeStamp);
                        recordTemp.setStartTime(date);
                        recordTemps.add(recordTemp);
                    }
                    // A coordinate in section 0 closes each record whose duration is still 0. Its
                    // duration is computed from wall-clock time rather than the pen timestamp.
                    if (ViewUtils.getsectionNumber(ullPageAddress,nY)==0){
                        for (RecordTemp recordTemp : recordTemps) {
                            if (recordTemp.getDuration()==0) {
                                recordTemp.setDuration(System.currentTimeMillis() - recordTemp.getStartTime().getTime());
                            }
                        }
                    }

                    // The repaint is requested before the page check. The UI thread then paints
                    // whatever path the controller holds when the message is handled.
                    mHandler.sendEmptyMessage(MSG_DRAWING_IMAGE);

                    // Check if page changed, clear previous user touches
                    if (m_LastullPageAddress != ullPageAddress) //note change
                    {
                        if(m_LastullPageAddress!=0L){
                            String name="";
                            if(m_LastullPageAddress==1688861101088822L){
                                name = "page01.jpg";
                            }else if(m_LastullPageAddress==1688861101088823L){
                                name = "page02.jpg";
                            }else if(m_LastullPageAddress==1688861101088824L){
                                name = "page03.jpg";
                            }else if(m_LastullPageAddress==1688861101088825L){
                                name = "page04.jpg";
                            }
                            final String finalName = name;
                            // Keeps the current bitmap reference before drawClear replaces
                            // mBitmap. The copy and the file write run on a worker thread, keeping
                            // file IO off this callback.
                            final Bitmap pageBitmap = mBitmap;
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    Bitmap b =  pageBitmap.copy(Bitmap.Config.ARGB_8888, true);
                                    FileUtils.saveImage(FileUtils.getTakePhotoSavePath(mContext, secondDir),
                                            finalName,
                                            b);
                                }
                            }).start();
                        }
                        // The page is updated before clearCoordinateInfo, so the drawClear it
                        // queues loads the bitmap for the new page.
                        m_LastullPageAddress = ullPageAddress;
                        clearCoordinateInfo();
                    }

                    // The point is added after any clear, so the first point on a new page starts
                    // the new path.
                    mStreamingController.addCoordinate(nX, nY, nForce, 0);

                    // The pen manager derives the page address text and the shelf, book and page
                    // numbers from the raw page address, for the info panel.
                    mStreamingController.setPageAddress(mPenBLEManager.getPageAddr(ullPageAddress));
                    mStreamingController.setPageInfo(mPenBLEManager.getShelfNum(ullPageAddress),
                            mPenBLEManager.getBookNum(ullPageAddress), mPenBLEManager.getPageNum(ullPageAddress));
                }
            }
            return 0;
        }

        @Override
        public int onMemoryFillLevel(int percent) {
            LogUtil.d("mOnPenStreamListener onMemoryFillLevel] percent : " + percent);
            synchronized (m_SyncObject) {
                mStreamingController.setMemory(percent + "");
            }
            mHandler.sendEmptyMessage(MSG_DRAWING_IMAGE);
            return 0;
        }

        @Override
        public int onRemainBattery(int percent) {
            LogUtil.d("mOnPenStreamListener onRemainBattery] Percent : " + percent);
            synchronized (m_SyncObject) {
                mStreamingController.setBattery(percent + "");

            }
            mHandler.sendEmptyMessage(MSG_DRAWING_IMAGE);
            return 0;
        }

        @Override
        public int onDisconnected() {
            LogUtil.d("mOnPenStreamListener onDisconnected] Enter");

            // Reconnects only when the drop happened while searching or connected, and only if a
            // scanner exists. The one-second sleep blocks this callback thread before the scan for
            // the stored address starts.
            if (m_PenStatus == AppStatus.AS_PEN_SEARCH_SERVICE ||
                    m_PenStatus == AppStatus.AS_PEN_CONNECTED) {
                if (mBleScanManager != null) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    mStoredAddress = SharedPreferencesUtil.getPenAddress();
                    mBleScanManager.start();
                }
            }

            // Runs the UI side of the disconnect, including the save and reconnect when isAccident
            // is true.
            handlerUIStatus(eUIStatus.UIS_DISCONNECTED, 0);
            return 0;
        }

        @Override
        public int onNoCoord(int nEventType) {
            synchronized (m_SyncObject) {
                // Pen events that carry no coordinate are forwarded to the controller.
                mStreamingController.penEvent(nEventType);
                LogUtil.d("mOnPenStreamListener onNoCoord] m_nEventType : " + nEventType);
            }
            return 0;
        }

        @Override
        public int onPendown() {
            synchronized (m_SyncObject) {
                mStreamingController.penDown();
                LogUtil.d("mOnPenStreamListener onPendown] Enter");

                // A pen-down on one of the four pages starts a fresh point list. On other pages
                // the previous list is kept.
                if(currentPage == 1688861101088822L||currentPage == 1688861101088823L||currentPage == 1688861101088824L ||
                        currentPage == 1688861101088825L) {
                PenUtil.clear();
                }
            }
            return 0;
        }

        @Override
        public int onPenup() {
            synchronized (m_SyncObject) {
            mStreamingController.penUp();
            LogUtil.d("mOnPenStreamListener onPenup] Enter");

                if(currentPage == 1688861101088822L||currentPage == 1688861101088823L||currentPage == 1688861101088824L ||
                        currentPage == 1688861101088825L) {

                    // The finished stroke is copied into a new Realm Stroke inside a synchronous
                    // transaction, tagged with the section and type of the last coordinate. The
                    // instance from getDefaultInstance is closed right after, because Realm counts
                    // open references.
                    final RealmList<Point> stroke = PenUtil.getStroke();
                    Realm realm = Realm.getDefaultInstance();
                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            try {
                                final Stroke strokeRealm = realm.createObject(Stroke.class);
                                for (Point point : stroke) {
                                    strokeRealm.getStroke().add(point);
                                }
                                // The section is set only once a coordinate is known. Exceptions
                                // inside the transaction are caught and logged, so they do not
                                // propagate out of executeTransaction.
                                if(currentPage!=null&&currentY!=null)
                                    strokeRealm.setSectionNumber(ViewUtils.getsectionNumber(currentPage, currentY));

                                strokeRealm.setType(ViewUtils.getTitle(currentPage, currentX,currentY));
                                Log.d("pen", "笔画保存本地成功");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                Log.d("penError", ex.getMessage());
                            }
                        }
                    });
                    realm.close();


                    mHandler.sendEmptyMessage(MSG_DRAWING_IMAGE);
                }

                }
                return 0;
        }

        @Override
        public int onSoundStatus(byte ucAllSound, byte ucSleepSound) {
            synchronized (m_SyncObject) {
                mStreamingController.setSoundStatus(ucAllSound, ucSleepSound);
            }
            mHandler.sendEmptyMessage(MSG_DRAWING_IMAGE);
            return 0;
        }

        @Override
        public int onNewSession(long nTimeStamp, int nVid, int nPid,String penSerial,String swVer) {
            LogUtil.d("mOnPenStreamListener onNewSession] nTimeStamp : " + nTimeStamp +
                    ", nVid : " + nVid + ", nPid :" + nPid + ",penSerial:" + penSerial + "--swver:" + swVer);
            synchronized (m_SyncObject) {
                // The pen manager converts the vendor and product ids to text. The serial number
                // and software version go to the info panel.
                mStreamingController.setVidPid(mPenBLEManager.getVidStr(nVid), mPenBLEManager.getPidStr(nPid));
                mStreamingController.setSWVer(swVer);
                mStreamingController.setPenID(penSerial);
            }

            return 0;
        }
    };

    /**
     * Connects only to a found device whose address equals mStoredAddress. Other devices are only
     * logged.
     */
    OnBLEScanListener mOnBLEScanListener = new OnBLEScanListener() {
        @Override
        public void onDeviceFound(final BluetoothDevice dev) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d("Found BLE Address : " + dev.getAddress() +
                            ", BLE Name : " + dev.getName());
                    if (dev.getAddress() != null && dev.getAddress().equals(mStoredAddress)) {
                        if (mPenBLEManager != null)
                            mPenBLEManager.connect(dev.getName(),
                                    dev.getAddress()
                            );
                    }
                }
            });
        }
    };

    /**
     * If ApplicationUtil already holds the pen name, address, directory and records, this view
     * continues that session. Otherwise it creates a new directory named by the current time in
     * milliseconds and fills it with background images.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        sectionView = inflater.inflate(R.layout.draw,container,false);
        if (ApplicationUtil.getInstance().getPenName() != null && ApplicationUtil.getInstance().getPenAddress() != null
         && ApplicationUtil.getInstance().getSecondDir() != null
         && ApplicationUtil.getInstance().getTemps() != null){
            secondDir = ApplicationUtil.getInstance().getSecondDir();
            recordTemps = ApplicationUtil.getInstance().getTemps();
        }else{
            secondDir = String.valueOf(System.currentTimeMillis());
            FileUtils.initBgImage(getContext(),secondDir);
        }
        applicaContext = getContext();
        demoUtils = DemoUtils.getInstance(applicaContext);
        demoUtils.initScreenInfo();//初始化
        mContext = getContext();


        // The scanner is created only when this flag is true. With false, mBleScanManager stays
        // null, so the rescan in onDisconnected and the stop calls are skipped.
        boolean testAutoConnect = false;
        if (testAutoConnect)
            mBleScanManager = new BLEScanManager(getContext(), mOnBLEScanListener);

        // INIT builds the views and starts connecting. SEARCH_SERVICE then sets the status while
        // the connection proceeds.
        handlerUIStatus(eUIStatus.UIS_INIT, 0);
        handlerUIStatus(eUIStatus.UIS_SEARCH_SERVICE, 0);
        return sectionView;
    }

    /**
     * Maps each event to an AppStatus, shows progress text or toasts, and ends by refreshing the
     * status text. Pen callbacks call this from non-UI threads, which is why toasts and the
     * disconnect handling go through runOnUiThread.
     */
    void handlerUIStatus(eUIStatus status, int value) {
        switch (status) {
            // Same as INIT except that the views are kept. It is used to reconnect after an
            // unexpected disconnect.
            case UIS_REINIT:
                LogUtil.d("UIS_REINIT] Enter");
                setPenStatus(AppStatus.AS_APP_INIT);
                initConnect();
                mHandler.sendMessage(Message.obtain(null, MSG_PROGRESS, "Connecting to " + mDeviceName + "..."));
                break;
            case UIS_INIT:
                LogUtil.d("UIS_INIT] Enter");
                setPenStatus(AppStatus.AS_APP_INIT);
                initView();
                initConnect();
                mHandler.sendMessage(Message.obtain(null, MSG_PROGRESS, "Connecting to " + mDeviceName + "..."));
                break;
            case UIS_SEARCH_SERVICE:
                LogUtil.d("UIS_SEARCH_SERVICE] Enter");
                setPenStatus(AppStatus.AS_PEN_SEARCH_SERVICE);
                break;
            case UIS_CONNECTTING_APPLICATION:
                LogUtil.d("UIS_CONNECTTING_APPLICATION] Enter");
                setPenStatus(AppStatus.AS_PEN_CONNECTTING_APPLICATION_LAYER);
                mHandler.sendMessage(Message.obtain(null, MSG_PROGRESS, "Finding Services..."));
                break;
            case UIS_CONNECTED:
                LogUtil.d("message UIS_CONNECTED] Enter");
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getContext(),"点阵笔连接成功！",Toast.LENGTH_LONG).show();
                        }
                    });
                }
                setPenStatus(AppStatus.AS_PEN_CONNECTED);
                mHandler.sendEmptyMessage(MSG_DISMISS);
                break;
            case UIS_DISCONNECTED:
                LogUtil.d("message UIS_DISCONNECTED] Enter");
                // onDisconnected passes 0 as the value, which selects the plain "Disconnected"
                // text.
                checkConnectionFailReason(value);
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On an unexpected drop, the page index is stored, the page bitmap is
                            // saved, and the same connection arguments are used to reconnect. When
                            // isAccident is false only the toast appears.
                            if (isAccident){
                                ApplicationUtil.getInstance().setPageIndex(m_LastullPageAddress);
                                String name="";
                                if(m_LastullPageAddress==1688861101088822L){
                                    name = "page01.jpg";
                                }else if(m_LastullPageAddress==1688861101088823L){
                                    name = "page02.jpg";
                                }else if(m_LastullPageAddress==1688861101088824L){
                                    name = "page03.jpg";
                                }else if(m_LastullPageAddress==1688861101088825L){
                                    name = "page04.jpg";
                                }
                                if (m_LastullPageAddress != 0L)
                                    FileUtils.saveImage(FileUtils.getTakePhotoSavePath(mContext, secondDir),
                                            name,
                                            mBitmap);
                                connected=false;
                                handlerUIStatus(eUIStatus.UIS_REINIT,0);
                                handlerUIStatus(eUIStatus.UIS_SEARCH_SERVICE,0);
                            }

                            Toast.makeText(getContext(),"点阵笔断开连接！",Toast.LENGTH_LONG).show();
                        }
                    });
                }
                mHandler.sendEmptyMessage(MSG_DISMISS);
                setPenStatus(AppStatus.AS_PEN_DISCONNECTED);

                break;
            case UIS_CONNECT_FAIL:
                LogUtil.d("message connect failed] Enter");
                checkConnectionFailReason(value);
                mHandler.sendEmptyMessage(MSG_DISMISS);
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getContext(),"点阵笔连接失败！",Toast.LENGTH_LONG).show();
                        }
                    });
                }
                setPenStatus(AppStatus.AS_PEN_DISCONNECTED);

                break;
            default:
                break;
        }

        dispStreamingInfo();
    }

    /**
     * Loads note.json into demoUtils and binds the views. It then loads the bitmap for the page
     * stored in ApplicationUtil, so drawing resumes on the last page used.
     */
    void initView() {
        demoUtils.readFileToList(applicaContext, "note.json");//利用docjson生产的笔记
        mImageView = (ImageView) sectionView.findViewById(R.id.img);
        mPenStatusTxt = (TextView)sectionView.findViewById(R.id.penStatus);
        mPenStatusTxt.setPaintFlags(mPenStatusTxt.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mStreamInfoTxt = (TextView) sectionView.findViewById(R.id.stream_info);
        mPageAddressTxt = (TextView) sectionView.findViewById(R.id.pageAddress);

        // The progress dialog is created once and reused when the fragment reinitializes.
        if (mProgress == null) {
            mProgress = new ProgressDialog(getContext());
        }
        mProgress.setIndeterminate(true);
        mProgress.setCancelable(true);

        mPenStatusStr = "Pen Status : Disconnected.";

        mImageView.getDrawingCache(true);
        // A stored index of 0 means no page yet. The bitmap for that index is whatever ViewUtils
        // returns for it.
        m_LastullPageAddress = ApplicationUtil.getInstance().getPageIndex();
        mBitmap  = ViewUtils.getInstance().getBitmapWithIndex(getContext(),m_LastullPageAddress,secondDir);
        mImageView.setImageBitmap(mBitmap);
    }

    /**
     * Saves the current page bitmap and stores the page index for the next view. It then marks
     * later disconnects as intentional, so they do not reconnect.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (m_LastullPageAddress != 0){
            LogUtils.d(String.valueOf(m_LastullPageAddress));
            String name="";
            if(m_LastullPageAddress==1688861101088822L){
                name = "page01.jpg";
            }else if(m_LastullPageAddress==1688861101088823L){
                name = "page02.jpg";
            }else if(m_LastullPageAddress==1688861101088824L){
                name = "page03.jpg";
            }else if(m_LastullPageAddress==1688861101088825L){
                name = "page04.jpg";
            }
            FileUtils.saveImage(FileUtils.getTakePhotoSavePath(mContext, secondDir),
                    name,
                    mBitmap);
        }
        ApplicationUtil.getInstance().setPageIndex(m_LastullPageAddress);
        isAccident=false;
    }
    /**
     * Reads the pen name and address from the fragment arguments and records them, with the
     * session directory, in ApplicationUtil. It then creates the pen manager from the license
     * bytes. A null manager shows a toast and finishes the activity.
     */
    void initConnect() {
        WindowManager wm1 = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        wm1.getDefaultDisplay();
        // Drawing area is the screen width minus 30 dp, and the screen height minus 80 dp and the
        // status bar.
        mWidth = demoUtils.mScreenWidth - demoUtils.dip2px(30);
        mHeight = demoUtils.mScreenHeight - demoUtils.dip2px(80) - demoUtils.mStatusBarHeight;


        mStreamingController = ViewUtils.getInstance().getmStreamingController();

        mDeviceName = getArguments().getString("name");
        mDeviceAddress = getArguments().getString("address");

        ApplicationUtil.getInstance().setPenAddress(mDeviceAddress);
        ApplicationUtil.getInstance().setPenName(mDeviceName);
        ApplicationUtil.getInstance().setSecondDir(secondDir);

        // Listeners are attached before connect, so no connection or stream event is missed.
        mPenBLEManager = PenBLEManager.create(MyLicense.getBytes());


        if (mPenBLEManager == null){
            Toast.makeText(mContext, "验证失败！", Toast.LENGTH_SHORT).show();
            getActivity().finish();

        }else {
            mPenBLEManager.setOnPenStreamListener(mOnPenStreamListener);//stroke
            mPenBLEManager.setOnPenConnectListener(mOnPenConnectListener);
            mPenBLEManager.connect(mDeviceName, mDeviceAddress);
            // Starts a background dump of logcat to sdPath/logcat.txt.
            new LogcatToFile().start();
        }
    }

    /**
     * Searches the enum for the constant whose value equals the byte and returns its ordinal, or
     * -1 when none matches. Example: 0x03 returns 3 (UIS_CONNECTED) and 0x07 returns -1.
     */
    public int getIndexUIStatus(byte value) {
        int nRet = -1;

        for (int i = 0; i < eUIStatus.values().length; i++) {
            if (eUIStatus.values()[i].value == value) {
                nRet = i;
                break;
            }
        }

        return nRet;
    }

    /**
     * The index is not checked, so a value outside 0 to 6 throws ArrayIndexOutOfBoundsException.
     */
    public eUIStatus getUIStatus(int index) {
        return eUIStatus.values()[index];
    }

    void setPenStatus(AppStatus status) {
        m_PenStatus = status;
    }

    AppStatus GetPenStatus() {
        return m_PenStatus;
    }

    /**
     * GATT errors are worded by the phase held in m_PenStatus. In any other phase mPenStatusStr
     * keeps its previous text. Codes not listed give "Not Defined".
     */
    void checkConnectionFailReason(final int value) {
        if (value == FAIL_RESULT_DISCOONECT) {
            mPenStatusStr = "Pen Status : Disconnected.";
        } else if (value == FAIL_RESULT_FAIL_TO_SEARCH) {
            mPenStatusStr = "Pen Status : Failed to search IBIS service.";
        } else if (value == FAIL_RESULT_FAIL_TO_FIND) {
            mPenStatusStr = "Pen Status : Failed to search IBIS Pen.";
        } else if (value == FAIL_RESULT_ERROR_GATT) {
            if (GetPenStatus() == AppStatus.AS_PEN_SEARCH_SERVICE) {
                mPenStatusStr = "Pen Status : Failed to search for IBIS service.";
            } else if (GetPenStatus() == AppStatus.AS_PEN_CONNECTTING_APPLICATION_LAYER) {
                mPenStatusStr = "Pen Status : Failed to connect for IBIS Pen";
            } else if (GetPenStatus() == AppStatus.AS_PEN_CONNECTED) {
                mPenStatusStr = "Pen Status : Disconnected.";
            }
        } else {
            mPenStatusStr = "Pen Status : Not Defined.";
        }
    }

    /**
     * Disconnects only when fully connected. In any other phase this does nothing.
     */
    void disConnection() {
        if (mPenBLEManager != null && m_PenStatus == AppStatus.AS_PEN_CONNECTED) {
            mPenBLEManager.disconnect();
        }
    }

    /**
     * The TextView updates are posted 1 ms later on mHandler, so they run on its thread even when
     * called from a pen callback. With streaming info hidden, only the status line has text.
     */
    private synchronized void dispStreamingInfo() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mShowStreamingInfo) {
                    mPageAddressTxt.setTextColor(Color.BLUE);
                    mPageAddressTxt.setTextSize(25);
                    mPageAddressTxt.setText(mStreamingController.getPageAddressInfo());
                    mStreamInfoTxt.setTextColor(Color.BLACK);
                    mStreamInfoTxt.setTextSize(15);
                    mStreamInfoTxt.setText(mStreamingController.getStreamingInfo());
                } else {
                    mStreamInfoTxt.setText("");
                    mPageAddressTxt.setText("");
                }

                mPenStatusTxt.setTextColor(Color.BLACK);
                mPenStatusTxt.setTextSize(15);
                mPenStatusTxt.setText(mPenStatusStr);
            }
        }, 1);
    }

    /**
     * Paints the controller's current path onto mBitmap and refreshes the ImageView. Once the pen
     * is up, the path is cleared so the next stroke starts empty, while the bitmap keeps the
     * pixels already drawn.
     */
    private synchronized void drawBitmap() {
        dispStreamingInfo();

        if (mBitmap != null) {
            mImageView.setImageBitmap(mBitmap);
        }
        synchronized (m_SyncObject) {
            Path path = mStreamingController.getPath();
            Paint paint = mStreamingController.getPaint();
            // Without a bitmap there is nothing to draw on, so the path is left as it is for a
            // later repaint.
            if (mBitmap == null)
                return;
            Canvas c = new Canvas(mBitmap);
            c.drawPath(path, paint);
            mImageView.invalidate();

            if (!mStreamingController.getPenStatus()) {
                mStreamingController.clear();
            }
        }
    }

    /**
     * Reloads the page bitmap for m_LastullPageAddress from the session directory and takes a
     * fresh controller. It runs on the UI thread, and the 100 ms sleep after System.gc blocks that
     * thread.
     */
    private synchronized void drawClear() {
        try {
            if (mBitmap != null && mBitmap.isRecycled()) {
                mBitmap.recycle();
                mBitmap = null;
            }
        } catch (Exception ex) {
            mBitmap = null;
        }
        System.gc();

        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        mBitmap  = ViewUtils.getInstance().getBitmapWithIndex(getActivity(),m_LastullPageAddress,secondDir);
        mStreamingController = ViewUtils.getInstance().getmStreamingController();

        // Locks on TouchImageView.class, the same lock fit2view uses, while replacing and
        // invalidating the image.
        synchronized (TouchImageView.class) {
            mImageView.setImageBitmap(mBitmap);
            mImageView.invalidate();
        }
    }


    public void setStremingInfo(boolean bShow) {
        mShowStreamingInfo = bShow;
    }

    /**
     * Clears the coordinates at once under the lock. The bitmap reload is then queued to the UI
     * thread, so it happens after onCoord returns. onCoord calls this on every page change.
     */
    public void clearCoordinateInfo() {
        synchronized (m_SyncObject) {
            mStreamingController.clearCoordinateInfo();
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (m_SyncObject) {

                    drawClear();
                }
            }
        });
    }

    /**
     * Queues drawBitmap on mImgHandler with no delay. onOptionsItemSelected calls this after each
     * menu action.
     */
    public void invalidate(boolean force) {
        mImgHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                drawBitmap();
            }
        }, 0);
    }

    /**
     * Shows the current bitmap again in the ImageView under the shared view lock.
     */
    public void fit2view() {
        synchronized (TouchImageView.class) {
            mImageView.setImageBitmap(mBitmap);
            mImageView.invalidate();
        }
    }

    /**
     * Called on a timeout and from onDestroy. It waits 100 ms after requesting garbage collection.
     */
    public void destory() {
        try {
            if (mBitmap != null && mBitmap.isRecycled()) {
                mBitmap.recycle();
                mBitmap = null;
            }
        } catch (Exception ex) {
            mBitmap = null;
        }
        System.gc();

        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    /**
     * Disconnects, closes the dialog and stops scanning. Exceptions there are ignored, so the
     * later cleanup and clearMemery still run.
     */
    @Override
    public void onDestroy() {

        try {

            disConnection();

            mProgress.cancel();
            mProgress.hide();
            if (mBleScanManager != null) {
                mBleScanManager.stop();
                mBleScanManager = null;
            }
        } catch (Exception ex) {

        }
        super.onDestroy();
        destory();

        if (mPenBLEManager != null)
            mPenBLEManager.clearMemery();
    }


    /**
     * Each item shows a toast and, when the pen manager exists, sends the matching pen command.
     * Replies such as battery and memory levels arrive later through the stream listener.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_ID_1:
                Toast.makeText(getContext(),"显示笔信息",Toast.LENGTH_SHORT).show();
                setStremingInfo(true);
                new LogcatToFile().start();
                break;
            case MENU_ID_2:
                Toast.makeText(getContext(),"隐藏笔信息",Toast.LENGTH_SHORT).show();
                setStremingInfo(false);
                break;
            case MENU_ID_3:
                Toast.makeText(getContext(),"禁用悬浮",Toast.LENGTH_SHORT).show();
                if (mPenBLEManager != null)
                    mPenBLEManager.requestHoverMode(false);
                break;
            case MENU_ID_4:
                Toast.makeText(getContext(),"启用悬浮",Toast.LENGTH_SHORT).show();
                if (mPenBLEManager != null)
                    mPenBLEManager.requestHoverMode(true);
                break;
            case MENU_ID_5:
                Toast.makeText(getContext(),"获取电量：",Toast.LENGTH_SHORT).show();
                if (mPenBLEManager != null)
                    mPenBLEManager.requestBatInfo();
                break;
            case MENU_ID_6:
                Toast.makeText(getContext(),"获取内存：",Toast.LENGTH_SHORT).show();
                if (mPenBLEManager != null)
                    mPenBLEManager.requestMemInfo();
                break;
            case MENU_ID_7:
                Toast.makeText(getContext(),"清除笔缓存",Toast.LENGTH_SHORT).show();
                if (mPenBLEManager != null)
                    mPenBLEManager.clearMemery();
                break;
            case MENU_ID_8:
                Toast.makeText(getContext(),"关闭声音",Toast.LENGTH_SHORT).show();
                if (mPenBLEManager != null)
                    mPenBLEManager.allSoundOff();
                break;
            case MENU_ID_9:
                Toast.makeText(getContext(),"开启声音",Toast.LENGTH_SHORT).show();
                if (mPenBLEManager != null)
                    mPenBLEManager.allSoundOn();
                break;
        }

        invalidate(true);
        return super.onOptionsItemSelected(item);
    }
    /**
     * Name of the session directory under the photo save path. All page images and the JSON for
     * one session are written there.
     */
    String secondDir;

    /**
     * 保存笔和笔记的数据并返回一个带有Record的List
     */
    public List<Record> savePenDraw (){

        PenUtils penUtils=null;
        String name="";

        if(m_LastullPageAddress==1688861101088822L){
            name = "page01.jpg";
        }else if(m_LastullPageAddress==1688861101088823L){
            name = "page02.jpg";
        }else if(m_LastullPageAddress==1688861101088824L){
            name = "page03.jpg";
        }else if(m_LastullPageAddress==1688861101088825L){
            name = "page04.jpg";
        }

        if (m_LastullPageAddress != 0){
            FileUtils.saveImage(FileUtils.getTakePhotoSavePath(mContext, secondDir),
                    name,
                    mBitmap);
            FileUtils.saveJson(FileUtils.getTakePhotoSavePath(mContext, secondDir));

            demoUtils.buildBitmap(ViewUtils.getInstance().getBitmapWithIndex(getContext(),1688861101088822L,secondDir),1,mStreamingController,secondDir);
            demoUtils.buildBitmap(ViewUtils.getInstance().getBitmapWithIndex(getContext(),1688861101088823L,secondDir),2,mStreamingController,secondDir);
            demoUtils.buildBitmap(ViewUtils.getInstance().getBitmapWithIndex(getContext(),1688861101088824L,secondDir),3,mStreamingController,secondDir);
            demoUtils.buildBitmap(ViewUtils.getInstance().getBitmapWithIndex(getContext(),1688861101088825L,secondDir),4,mStreamingController,secondDir);

            //生成record 和 分段
            penUtils = PenUtils.getInstance(getContext(), secondDir);
            return penUtils.getRecords(recordTemps);
        }else{
            return new ArrayList<>();
        }
    }

    /**
     * Returns the media list that PenUtils gives for the same session directory.
     */
    public List<Media> getMedias(){
        PenUtils penUtils = null;
        penUtils = PenUtils.getInstance(getContext(), secondDir);
        return penUtils.getMedias();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflatermenu) {
        super.onCreateOptionsMenu(menu, inflatermenu);
        getActivity().getMenuInflater().inflate(R.menu.main,menu);
        menu.clear();
        menu.add(0, MENU_ID_1, 0, "显示笔信息").setIcon(android.R.drawable.ic_menu_rotate);
        menu.add(0, MENU_ID_2, 0, "隐藏笔信息").setIcon(android.R.drawable.ic_menu_rotate);
        menu.add(0, MENU_ID_3, 0, "悬浮禁用").setIcon(android.R.drawable.ic_menu_add);
        menu.add(0, MENU_ID_4, 0, "悬浮启用");
        menu.add(0, MENU_ID_5, 0, "获取电量");
        menu.add(0, MENU_ID_6, 0, "获取内存");
        menu.add(0, MENU_ID_7, 0, "清除缓存");
        menu.add(0, MENU_ID_8, 0, "关闭声音");
        menu.add(0, MENU_ID_9, 0, "开启声音");
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onResume(){
        super.onResume();
    }
    /**
     * Returns the external storage root, or an empty string when storage is not mounted. In the
     * empty case the log path becomes /logcat.txt.
     */
    public static String getSdCardPath(){
        boolean exist = hasSdCard();
        String sdpath = "";
        if (exist){
            sdpath = Environment.getExternalStorageDirectory().toString();
        }
        return sdpath;
    }
    public static boolean hasSdCard(){
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    int invalideCnt = 0;
    boolean mBackButton = false;
    /**
     * Computed once when the fragment is constructed, not each time a log is written.
     */
    String sdPath = getSdCardPath();

    /**
     * Deletes the logcat file with a shell command on its own thread.
     */
    class RemoveFile extends Thread {
        public RemoveFile(){

        }
        @Override
        public void run() {
            String command1="rm -r "+sdPath + "/logcat.txt";
            ShellUtils.execCommand(command1, false);
        }
    }
    /**
     * 打印log到文件
     */
    class LogcatToFile extends Thread {
        public LogcatToFile(){

        }
        @Override
        public void run() {
            // With -d logcat dumps the current buffer and exits, -v threadtime adds the time and
            // thread columns, and -f writes the output to the file.
            String command="logcat -d -v threadtime -f " + sdPath + "/logcat.txt";
            ShellUtils.execCommand(command, false);
        }
    }




}

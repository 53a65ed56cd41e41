/*
 * Connects to a digital pen through PenServiceManager and turns its coordinate stream into strokes
 * drawn onto a bitmap for each page. It also saves page images, Realm stroke records and
 * per-section timing. onCreateView calls handlerUIStatus(UIS_INIT), which runs initView and then
 * initConnect; initConnect binds the service and registers the two listeners, whose callbacks then
 * drive the drawing. onCoord keeps only four page addresses and offsets x and y by 256, then
 * updates section timing in recordTemps and feeds mStreamingController. It then posts
 * MSG_DRAWING_IMAGE so that drawBitmap paints the controller's path onto mBitmap. Page changes,
 * disconnects and onDestroyView write mBitmap to page01.jpg through page04.jpg under secondDir,
 * and m_SyncObject guards the controller between pen callbacks and drawing.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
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
import cn.edu.pellazo.lcell.listenlessionsmaster.pen.StreamingController;
import cn.edu.pellazo.lcell.listenlessionsmaster.pen.TouchImageView;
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
import com.minobex.digitalpen.connect.PenServiceManager;

import io.realm.Realm;
import io.realm.RealmList;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PenNewDrawFragment extends Fragment {

    /**
     * Root of the inflated layout; initView finds every widget through it, so
     * handlerUIStatus(UIS_INIT) must run only after onCreateView has assigned it.
     */
    View sectionView;

    float mDensity;

    final String TAG = "PenNewDrawActivity";

    final int MENU_ID_1 = 0;
    final int MENU_ID_2 = 1;
    final int MENU_ID_3 = 2;
    final int MENU_ID_4 = 3;
    final int MENU_ID_5 = 4;
    final int MENU_ID_6 = 5;
    final int MENU_ID_7 = 6;
    final int MENU_ID_8 = 7;
    final int MENU_ID_9 = 8;
    final int MENU_ID_10 = 9;
    final int MENU_ID_11 = 10;
    final int MENU_ID_12 = 11;

    private TextView mPenStatusTxt = null;
    private TextView mStreamInfoTxt = null;
    private TextView mPageAddressTxt = null;

    private StreamingController mStreamingController = null;

    /**
     * Lock taken by the pen stream callbacks, drawBitmap and clearCoordinateInfo around
     * mStreamingController, so a path is not painted while a coordinate is being appended to it.
     */
    Object m_SyncObject = new Object();

    StringBuffer coordStr = new StringBuffer();
    int count = 0;
    boolean mShowStreamingInfo = false;

    boolean m_bfDrawCoordinate = false;
    boolean m_bfMissCoordinate = false;

    private String mStoredAddress;
    private String mDeviceAddress;
    private String mDeviceName;
    private boolean mDevPaired;

    /**
     * Canvas of the page now shown. It is loaded by getBitmapWithIndex for m_LastullPageAddress,
     * painted in drawBitmap, replaced in drawClear after a page change and written to a page file
     * on save.
     */
    private Bitmap mBitmap;
    Context mContext = null;
    /**
     * Zero, so invalidate() posts drawBitmap to run on the next pass of mImgHandler's message loop
     * with no added wait.
     */
    private final long INVALIDATE_PERIOD = 0;
    private final int RESULT_CODE = 1;
    int mWidth = 0;
    int mHeight = 0;
    private ImageView mImageView = null;
    ProgressDialog mProgress;
    /**
     * What-codes posted to mHandler; MSG_DRAWING_IMAGE triggers a redraw and MSG_BT_TIME_OUT frees
     * the bitmap.
     */
    private static final int MSG_PROGRESS = 201;
    private static final int MSG_DISMISS = 202;
    private static final int MSG_BT_TIME_OUT = 203;
    private static final int MSG_DRAWING_IMAGE = 204;

    int mPenStatus;

    /**
     * Text that dispStreamingInfo copies into mPenStatusTxt; onConnected and
     * checkConnectionFailReason rewrite it.
     */
    String mPenStatusStr = "Pen Status : Disconnected.";

    String mDebugInfo = "";

    /**
     * Stays true until onDestroyView sets it false. The disconnect handler saves the page and
     * reconnects only while it is true, so a disconnect after the view is torn down does not start
     * a new connection.
     */
    Boolean isAccident = true;

    Date date = null;

    /**
     * The last accepted coordinate, already offset by 256. onPendown and onPenup test currentPage
     * against the four pages, and onPenup uses x and y to tag the saved stroke; currentX and
     * currentY stay null until the first coordinate arrives.
     */
    Long currentPage = 0L;
    Short currentX = null;
    Short currentY = null;

    Context applicaContext;

    // 与笔连接状态
    Boolean connected = true;

    // 与笔连接失败信息
    final int FAIL_RESULT_DISCOONECT = 0; // 服务连接成功, 笔连接失败或已断开
    final int FAIL_RESULT_FAIL_TO_SEARCH = 1; // 服务连接失败
    final int FAIL_RESULT_FAIL_TO_FIND = 2; // 搜索蓝牙笔失败
    /**
     * checkConnectionFailReason has no branch that sets text for this code, so receiving it leaves
     * mPenStatusStr as it was.
     */
    final int FAIL_RESULT_ERROR_GATT = 3; // 异常的错误信息

    /**
     * Holds one RecordTemp per nonzero section seen. Its start time comes from the first
     * coordinate in that section, and its duration grows with each later one. onCreateView
     * replaces it with the list kept in ApplicationUtil when resuming a session, and savePenDraw
     * converts it into Records.
     */
    public List<RecordTemp> recordTemps = new ArrayList<>();

    DemoUtils demoUtils;

    /**
     * Steps of the connection UI handled by handlerUIStatus; value is the byte code that
     * getIndexUIStatus searches for.
     */
    public enum eUIStatus {
        UIS_INIT(0x00), UIS_SEARCH_SERVICE(0x01), UIS_CONNECTTING_APPLICATION(0x02), UIS_CONNECTED(0x03), UIS_DISCONNECTED(
                0x04), UIS_CONNECT_FAIL(0x05), UIS_REINIT(0x06);
        private int value;

        private eUIStatus(int value) {
            this.value = value;
        }
    }

    /**
     * Page address whose drawing is in mBitmap; 0 means no page yet, and each save path here skips
     * writing when it is 0. initView restores it from ApplicationUtil, and onCoord changes it when
     * the pen moves to another page.
     */
    Long m_LastullPageAddress = 0L;

    /**
     * Folder name under the photo save path. It is a fresh millisecond timestamp for a new session
     * or the stored one when resuming, and initConnect stores it back in ApplicationUtil so a
     * recreated fragment writes to the same folder.
     */
    String secondDir;

    /**
     * invalidate() posts drawBitmap through this handler; it is bound to the looper of the thread
     * that constructs the fragment.
     */
    public Handler mImgHandler = new Handler();

    /**
     * MSG_BT_TIME_OUT frees the bitmap, and MSG_DRAWING_IMAGE redraws on the UI thread. Exceptions
     * are caught and logged, so a message arriving after the fragment detaches, when getActivity()
     * returns null, does not escape the handler.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            try {
                switch (msg.what) {
                    case MSG_BT_TIME_OUT:
                        try {
                            destory();
                            disConnection();
                        } catch (Exception e) {
                        }
                        break;
                    case MSG_DRAWING_IMAGE:
                        // runOnUiThread runs drawBitmap at once if this is already the UI thread
                        // and posts it otherwise, so bitmap and ImageView work always happens on
                        // the UI thread.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                drawBitmap();
                            }
                        });
                        break;
                }
            } catch (Exception e) {
                LogUtil.d("Prograss Error：" + e);
            }

        }

    };

    PenServiceManager mPenServiceManager;

    /**
     * Reacts to service start, connection success and connection failure by moving handlerUIStatus
     * through the matching states.
     */
    OnPenConnectListener mOnPenConnectListener = new OnPenConnectListener() {

        @Override
        public void onPenServiceStarted() {
            LogUtil.d("mOnPenConnectListener onPenServiceStarted] Enter");
            Toast.makeText(getContext(), "onPenServiceStarted！", Toast.LENGTH_LONG).show();
            handlerUIStatus(eUIStatus.UIS_SEARCH_SERVICE, 0);
        }

        @Override
        public void onConnected(int penType) {
            LogUtil.d("mOnPenConnectListener onConnected] penType : " + penType);

            Toast.makeText(getContext(), "连接成功！", Toast.LENGTH_LONG).show();

            // Reads the pen state only when the manager exists; then UIS_CONNECTTING_APPLICATION
            // and UIS_CONNECTED run in that order, and each ends with a status-text refresh.
            if(mPenServiceManager != null)
                mPenStatus = mPenServiceManager.penGetState();

            mPenStatusStr = "Pen Status : Connected.";
            handlerUIStatus(eUIStatus.UIS_CONNECTTING_APPLICATION, 0);
            handlerUIStatus(eUIStatus.UIS_CONNECTED, 0);

            dispStreamingInfo();

            // 连接成功 保存设备地址
            SharedPreferencesUtil.savePenAddress(mDeviceAddress);
            mHandler.sendEmptyMessage(MSG_DISMISS);
        }

        @Override
        public void onConnectFailed(int reasonCode) {
            LogUtil.d("mOnPenConnectListener onConnectFailed] reasonCode : " + reasonCode);
            Toast.makeText(getContext(), String.valueOf(reasonCode), Toast.LENGTH_LONG).show();

            // After a failed connect the cached state is reset to 0, but only when a manager was
            // created.
            if(mPenServiceManager != null)
                mPenStatus = 0;

            // The reason code selects the status text in checkConnectionFailReason; for example, 2
            // gives "Failed to search IBIS Pen."
            handlerUIStatus(eUIStatus.UIS_CONNECT_FAIL, reasonCode);

            SharedPreferencesUtil.getPenAddress();
            mHandler.sendEmptyMessage(MSG_DISMISS);
        }

    };

    /**
     * Receives the pen's data stream; every callback returns 0, and the ones that touch
     * mStreamingController do so under m_SyncObject.
     */
    OnPenStreamListener mOnPenStreamListener = new OnPenStreamListener() {

        /**
         * 解析笔坐标数据回调函数
         * @param nTimeStamp 时间戳
         * @param ullPageAddress 页码
         * @param nX x坐标需处理(nX + 256)
         * @param nY y坐标需处理(nY + 256)
         * @param nForce 压力
         */
        @Override
        public int onCoord(long nTimeStamp, long ullPageAddress, short nX, short nY, int nForce) {

            // Coordinates from any other page address return at once without touching state, so
            // writing on other pages is neither drawn nor stored.
            if(ullPageAddress != 1688861101088822l && ullPageAddress != 1688861101088823l && ullPageAddress != 1688861101088824l && ullPageAddress != 1688861101088825l){
                return 0;
            }

            synchronized(m_SyncObject) {
                LogUtil.d("mOnPenStreamListener onCoord] time : " + nTimeStamp +  ", page : " + ullPageAddress + ", nX : " +  nX + ", nY : " + nY + ", nForce : " +  nForce);

                // Offset of 256 on both axes as the javadoc above requires; for example, raw nX
                // -100 becomes 156. The same sums go to PenUtil, currentX/currentY and the
                // controller so they stay consistent.
                short x_add = 256;
                short y_add = 256;

                PenUtil.saveStrokeTemp((short) (nX+x_add),(short) (nY+y_add));

                currentPage = ullPageAddress;
                currentX = (short) (nX+x_add);
                currentY = (short) (nY+y_add);

                boolean tag = false;

                // ApplicationUtil's section number only grows: it keeps the highest section seen
                // in this session.
                if(ViewUtils.getsectionNumber(ullPageAddress,nY) > ApplicationUtil.getInstance().getSectionNumber()){
                    ApplicationUtil.getInstance().setSectionNumber(ViewUtils.getsectionNumber(ullPageAddress,nY));
                }

                Log.d("sectionNumber",String.valueOf(ViewUtils.getsectionNumber(ullPageAddress,nY)));

                // Every record for the current section gets duration = this timestamp minus its
                // start; for example, a start of 10000 ms and a coordinate at 25000 ms give 15000.
                for (RecordTemp recordTemp : recordTemps){
                    if(recordTemp.getSectionNumber() == ViewUtils.getsectionNumber(ullPageAddress,nY)){
                        long duration = nTimeStamp - recordTemp.getStartTime().getTime();
                        recordTemp.setDuration(duration);
                        tag = true;
                        Log.d("duration",String.valueOf(duration));
                    }
                }

                // A record is created only when none matched and the section is not 0; its start
                // is the pen timestamp, and its duration is set by later coordinates in the same
                // section.
                if(tag == false && ViewUtils.getsectionNumber(ullPageAddress,nY) != 0){
                    RecordTemp recordTemp = new RecordTemp();
                    recordTemp.setSectionNumber(ViewUtils.getsectionNumber(ullPageAddress,nY));
                    Date date = new Date(nTimeStamp);
                    recordTemp.setStartTime(date);
                    recordTemps.add(recordTemp);
                }

                // Section 0 closes open records: each record whose duration is still 0 gets the
                // device clock minus its start instead of the pen timestamp.
                if(ViewUtils.getsectionNumber(ullPageAddress,nY) == 0){
                    for(RecordTemp recordTemp : recordTemps){
                        if(recordTemp.getDuration() == 0L){
                            recordTemp.setDuration(System.currentTimeMillis() - recordTemp.getStartTime().getTime());
                        }
                    }
                }

                // A redraw is queued for each accepted coordinate; drawBitmap takes m_SyncObject
                // as well, so it waits until this callback releases the lock.
                mHandler.sendEmptyMessage(MSG_DRAWING_IMAGE);

                // On a page change the old page's bitmap is written to its file before the
                // controller is reset and the new page's bitmap is loaded. No file is written when
                // the previous address is 0.
                if (m_LastullPageAddress != ullPageAddress) {
                    if (m_LastullPageAddress != 0) {
                        String name = "";
                        if(m_LastullPageAddress == 1688861101088822l ){
                            name = "page01.jpg";
                        }else if( m_LastullPageAddress == 1688861101088823l){
                            name = "page02.jpg";
                        }else if( m_LastullPageAddress == 1688861101088824l){
                            name = "page03.jpg";
                        }else if( m_LastullPageAddress == 1688861101088825l){
                            name = "page04.jpg";
                        }

                        final String finalName = name;
                        // Captures the old page's bitmap before clearCoordinateInfo queues
                        // drawClear, which replaces mBitmap on the UI thread. The worker therefore
                        // copies and saves the old page, off the pen callback thread.
                        final Bitmap pageBitmap = mBitmap;

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Bitmap b = pageBitmap.copy(Bitmap.Config.ARGB_8888, true);
                                FileUtils.saveImage(FileUtils.getTakePhotoSavePath(mContext,secondDir),finalName, b);
                            }
                        }).start();
                    }
                    m_LastullPageAddress = ullPageAddress;
                    // Runs while m_SyncObject is held; the nested synchronized inside
                    // clearCoordinateInfo re-enters the same lock, and drawClear is posted to the
                    // UI thread.
                    clearCoordinateInfo();
                }

                // Coordinates are appended with the same 256 offset used above, together with the
                // pen's force.
                mStreamingController.addCoordinate(nX + x_add, nY + y_add, nForce, 0);

            }
            return 0;
        }

        @Override
        public int onDisconnected()
        {
            LogUtil.d("mOnPenStreamListener onDisconnected] Enter");
            // A disconnect refreshes the cached state and enters UIS_DISCONNECTED with reason 0,
            // which sets the text to "Disconnected." and may start a reconnect.
            Toast.makeText(getContext(), "onDisconnected", Toast.LENGTH_LONG).show();
            if(mPenServiceManager != null)
            {
                mPenStatus = mPenServiceManager.penGetState();
                LogUtil.d("demo onDisconnected: " + mPenStatus);
            }

            handlerUIStatus(eUIStatus.UIS_DISCONNECTED, 0);

            return 0;
        }


        @Override
        public int onNewSession(long nTimeStamp, int nVid, int nPid, String penSerial, String swVer)
        {
            LogUtil.d("mOnPenStreamListener onNewSession] nTimeStamp : " + nTimeStamp + ", nVid : " + nVid + ", nPid :" + nPid + ",penSerial:" + penSerial + "--swver:" + swVer);
            return 0;
        }

        @Override
        public int onPendown()
        {
            // Starts a new stroke in the controller; on the four accepted pages it also empties
            // PenUtil's point buffer. currentPage here still holds the page of the last coordinate
            // received.
            synchronized(m_SyncObject) {
                mStreamingController.penDown();
                Toast.makeText(getContext(), "pen down", Toast.LENGTH_LONG).show();
                LogUtil.d("mOnPenStreamListener onPendown] Enter");


                if (currentPage == 1688861101088822L || currentPage == 1688861101088823l || currentPage == 1688861101088824l || currentPage == 1688861101088825l) {
                    PenUtil.clear();
                }
            }
            return 0;
        }

        @Override
        public int onPenup()
        {
            // Ends the stroke in the controller. On the four accepted pages it stores the points
            // buffered in PenUtil as one Realm Stroke, tagged with the section and type taken from
            // the last coordinate.
            synchronized(m_SyncObject) {
            mStreamingController.penUp();
                LogUtil.d("mOnPenStreamListener onPenup] Enter");

                Toast.makeText(getContext(), "pen up", Toast.LENGTH_LONG).show();

                if (currentPage == 1688861101088822L || currentPage == 1688861101088823l || currentPage == 1688861101088824l || currentPage == 1688861101088825l) {

                    final RealmList<Point> stroke = PenUtil.getStroke();
                    // The default Realm instance opened here is closed after the transaction.
                    // executeTransaction runs synchronously on this callback's thread, so the
                    // redraw below comes after the stroke is stored.
                    Realm realm = Realm.getDefaultInstance();
                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            // Because the exception is caught inside execute, the transaction
                            // still commits whatever was added before the failure.
                            try {
                                Stroke strokeRealm = realm.createObject(Stroke.class);
                                //全部将list add到creal
                                for (Point point : stroke) {
                                    strokeRealm.getStroke().add(point);
                                }

                                // The section number is set only once both page and y are known.
                                if (currentPage != null && currentY != null) {
                                    strokeRealm.setSectionNumber(ViewUtils.getsectionNumber(currentPage, currentY));
                                }

                                strokeRealm.setType(ViewUtils.getTitle(currentPage, currentX, currentY));

                                Log.d("pen", "笔画保存本地成功");
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.d("penError", e.getMessage());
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
        public int onNoCoord(int evtType)
        {
            synchronized(m_SyncObject) {
            // Events without coordinates are passed to the controller as their raw type code.
            mStreamingController.penEvent(evtType);
            Toast.makeText(getContext(), "onNoCoord", Toast.LENGTH_LONG).show();
                LogUtil.d("mOnPenStreamListener onNoCoord] m_nEventType : " + evtType);
            }
            return 0;
        }

        @Override
        public int onRemainBattery(int percent)
        {
            LogUtil.d("mOnPenStreamListener onRemainBattery] Percent : " + percent);
            // Battery percent is stored in the controller as text and appears in the streaming
            // info on the next redraw.
            synchronized(m_SyncObject) {
            mStreamingController.setBattery("" + percent);
        }
            mHandler.sendEmptyMessage(MSG_DRAWING_IMAGE);
            return 0;
        }

        @Override
        public int onMemoryFillLevel(int memory)
        {
            LogUtil.d("mOnPenStreamListener onMemoryFillLevel] percent : " + memory);
        synchronized(m_SyncObject) {
            // Memory fill level is stored as text in the same way as the battery level.
            mStreamingController.setMemory( "" + memory);
        }
            mHandler.sendEmptyMessage(MSG_DRAWING_IMAGE);
            return 0;
        }

        @Override
        public int onSoundStatus(byte volume, byte buzz) {
            synchronized(m_SyncObject) {
            // Volume and buzz bytes go to the controller unchanged, followed by a redraw.
            mStreamingController.setSoundStatus(volume, buzz);
        }
            mHandler.sendEmptyMessage(MSG_DRAWING_IMAGE);
            return 0;
        }

    };

    int invalideCnt = 0;

    boolean mBackButton = false;

    /**
     * External storage root, or empty when storage is not mounted; the logcat threads build their
     * file path from it.
     */
    String sdPath;

    /**
     * sdPath is computed once, when the fragment is constructed.
     */
    public PenNewDrawFragment(){
        sdPath = getSdCardPath();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        sectionView = inflater.inflate(R.layout.draw, container, false);


        // A new session begins when any of the four ApplicationUtil values is null: it gets a new
        // folder and background images. Otherwise the stored folder and section records are
        // resumed.
        if(ApplicationUtil.getInstance().getPenName() == null || ApplicationUtil.getInstance().getPenAddress() == null || ApplicationUtil.getInstance().getSecondDir() == null || ApplicationUtil.getInstance().getTemps() == null){
            secondDir = String.valueOf(System.currentTimeMillis());
            FileUtils.initBgImage(getContext(),secondDir);
        }else {
            secondDir = ApplicationUtil.getInstance().getSecondDir();
            recordTemps = ApplicationUtil.getInstance().getTemps();
        }

        // The contexts and DemoUtils must be set before handlerUIStatus, because initView and
        // initConnect use them.
        applicaContext = getContext();
        demoUtils = DemoUtils.getInstance(applicaContext);
        demoUtils.initScreenInfo();

        mContext = getContext();

        // UIS_INIT runs initView and then initConnect; UIS_SEARCH_SERVICE only logs.
        handlerUIStatus(eUIStatus.UIS_INIT, 0);
        handlerUIStatus(eUIStatus.UIS_SEARCH_SERVICE, 0);

        return sectionView;
    }

    /**
     * Carries out the work for one connection state, then always refreshes the status text through
     * dispStreamingInfo.
     */
    void handlerUIStatus(eUIStatus status, int param)
    {
        switch(status)
        {
            // Rebinds the pen service without initView, so the widgets and current bitmap stay as
            // they are.
            case UIS_REINIT:
                LogUtil.d("UIS_REINIT] Enter");
                initConnect();
                mHandler.sendMessage(Message.obtain(null, MSG_PROGRESS, "Connecting to " + mDeviceName + "..."));
                break;
            case UIS_INIT:
                LogUtil.d("UIS_INIT] Enter");
                initView();
                initConnect();
                mHandler.sendMessage(Message.obtain(null, MSG_PROGRESS, "Connecting to " + mDeviceName + "..."));
                break;
            case UIS_SEARCH_SERVICE:
                LogUtil.d("UIS_SEARCH_SERVICE] Enter");
                break;
            case UIS_CONNECTTING_APPLICATION:
                LogUtil.d("UIS_CONNECTTING_APPLICATION] Enter");
                mHandler.sendMessage(Message.obtain(null, MSG_PROGRESS, "Finding Services..."));
                break;
            case UIS_CONNECTED:
                LogUtil.d("message UIS_CONNECTED] Enter");

                // getActivity() is null once the fragment is detached, so the toast is skipped
                // then.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getContext(), "点阵笔连接成功！", Toast.LENGTH_LONG).show();
                        }
                    });
                }

                mHandler.sendEmptyMessage(MSG_DISMISS);
                break;
            case UIS_DISCONNECTED:
                LogUtil.d("message UIS_DISCONNECTED] Enter");
                // param is 0 on this path, so the status text becomes "Pen Status : Disconnected."
                checkConnectionFailReason(param);

                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // This branch runs only while the view is alive. It stores the page
                            // index, saves the page image, marks the link as down and runs
                            // UIS_REINIT so the service is bound again.
                            if(isAccident) {

                                ApplicationUtil.getInstance().setPageIndex(m_LastullPageAddress);

                                String name = "";
                                if (m_LastullPageAddress == 1688861101088822l) {
                                    name = "page01.jpg";
                                } else if (m_LastullPageAddress == 1688861101088823l) {
                                    name = "page02.jpg";
                                } else if (m_LastullPageAddress == 1688861101088824l) {
                                    name = "page03.jpg";
                                } else if (m_LastullPageAddress == 1688861101088825l) {
                                    name = "page04.jpg";
                                }

                                if (m_LastullPageAddress != 0)
                                    FileUtils.saveImage(FileUtils.getTakePhotoSavePath(mContext, secondDir), name, mBitmap);

                                connected = false;

                                handlerUIStatus(eUIStatus.UIS_REINIT, 0);
                                handlerUIStatus(eUIStatus.UIS_SEARCH_SERVICE, 0);
                            }

                            Toast.makeText(getContext(), "点阵笔断开连接！", Toast.LENGTH_LONG).show();
                        }
                    });
                }

                mHandler.sendEmptyMessage(MSG_DISMISS);

                break;
            case UIS_CONNECT_FAIL:
                LogUtil.d("message connect failed] Enter");
                checkConnectionFailReason(param);
                mHandler.sendEmptyMessage(MSG_DISMISS);

                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getContext(), "点阵笔连接失败！", Toast.LENGTH_LONG).show();
                        }
                    });
                }

                break;
        }

        dispStreamingInfo();
    }

    /**
     * Loads note.json, finds the widgets, creates the progress dialog once, then restores the last
     * page index and shows that page's bitmap.
     */
    @SuppressWarnings("deprecation")
    void initView()
    {
        demoUtils.readFileToList(applicaContext, "note.json");

        mImageView = (ImageView)sectionView.findViewById(R.id.img);

        mPenStatusTxt = (TextView)sectionView.findViewById(R.id.penStatus);
        mPenStatusTxt.setPaintFlags(mPenStatusTxt.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        mStreamInfoTxt = (TextView)sectionView.findViewById(R.id.stream_info);
        mPageAddressTxt = (TextView)sectionView.findViewById(R.id.pageAddress);

        if(mProgress == null)
            mProgress = new ProgressDialog(getContext());
        mProgress.setIndeterminate(true);
        mProgress.setCancelable(true);

        mPenStatusStr = "Pen Status : Disconnected.";

        mImageView.getDrawingCache(true);

        m_LastullPageAddress = ApplicationUtil.getInstance().getPageIndex();

        // The page address restored just above chooses which saved or background image becomes the
        // drawing canvas.
        mBitmap = ViewUtils.getInstance().getBitmapWithIndex(getContext(),m_LastullPageAddress,secondDir);

        mImageView.setImageBitmap(mBitmap);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if(m_LastullPageAddress != 0){

            LogUtils.d(String.valueOf(m_LastullPageAddress));

            String name = "";
            if(m_LastullPageAddress == 1688861101088822l ){
                name = "page01.jpg";
            }else if( m_LastullPageAddress == 1688861101088823l){
                name = "page02.jpg";
            }else if( m_LastullPageAddress == 1688861101088824l){
                name = "page03.jpg";
            }else if( m_LastullPageAddress == 1688861101088825l){
                name = "page04.jpg";
            }

            FileUtils.saveImage(FileUtils.getTakePhotoSavePath(mContext,secondDir),name,mBitmap);
        }

        ApplicationUtil.getInstance().setPageIndex(m_LastullPageAddress);

        isAccident = false;
    }

    /**
     * Computes the drawing area, takes the shared controller, stores secondDir and starts the pen
     * service.
     */
    void initConnect()
    {
        WindowManager wm = (WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE);

        wm.getDefaultDisplay();

        // 绘图区域为屏幕尺寸减去256dp的边距
        mWidth = demoUtils.mScreenWidth - demoUtils.dip2px(256);
        mHeight = demoUtils.mScreenHeight - demoUtils.dip2px(256) - demoUtils.mStatusBarHeight;


        // The controller comes from the ViewUtils singleton; drawClear fetches it again after a
        // page change.
        mStreamingController = ViewUtils.getInstance().getmStreamingController();

        ApplicationUtil.getInstance().setSecondDir(secondDir);

        // create returns null when the license bytes are rejected; the host activity is then
        // finished, and no listeners are registered.
        mPenServiceManager= PenServiceManager.create(MyLicense.getBytes());

        if(mPenServiceManager == null){
            Toast.makeText(getContext(),"验证失败！",Toast.LENGTH_SHORT).show();
            ((Activity)getContext()).finish();
        } else {
            mPenServiceManager.bindService();

            mPenServiceManager.setOnPenStreamListener(mOnPenStreamListener);
            mPenServiceManager.setOnPenConnectListener(mOnPenConnectListener);
            // The logcat dump starts only after the service is bound and both listeners are set.
            new LogcatToFile().start();
        }

    }

    /**
     * Linear search for the constant whose value equals the byte. Since values run 0 to 6 in
     * declaration order, 0x03 gives index 3; any other byte, including a negative one, gives -1.
     */
    public int getIndexUIStatus(byte value) {
        int length = eUIStatus.values().length;
        for (int i = 0; i < length; i++) {
            if (eUIStatus.values()[i].value == value) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Maps a reason code to status text: 0, 1 and 2 get fixed messages, 3 keeps the current text
     * and every other code gets "Not Defined."
     */
    void checkConnectionFailReason(int reason)
    {
        if(reason == FAIL_RESULT_DISCOONECT)
            mPenStatusStr = "Pen Status : Disconnected.";
        else if(reason == FAIL_RESULT_FAIL_TO_SEARCH)
            mPenStatusStr = "Pen Status : Failed to search IBIS service.";
        else if(reason == FAIL_RESULT_FAIL_TO_FIND)
            mPenStatusStr = "Pen Status : Failed to search IBIS Pen.";
        else if(reason != FAIL_RESULT_ERROR_GATT)
            mPenStatusStr = "Pen Status : Not Defined.";
    }

    void disConnection() {

    }

    /**
     * Posts the text update to mHandler with a 1 ms delay; the synchronized modifier guards only
     * the posting. The page and stream lines are filled only when mShowStreamingInfo is set, while
     * the pen status line is always refreshed.
     */
    private synchronized void dispStreamingInfo()
    {
       mHandler.postDelayed(new Runnable() {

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
     * Shows mBitmap, then under m_SyncObject paints the controller's current path onto it and
     * invalidates the view. When getPenStatus() returns false the controller is cleared, so
     * finished strokes live only in the bitmap's pixels and are not painted twice.
     */
    private synchronized void drawBitmap() {

        dispStreamingInfo();


        if (mBitmap != null) {
            mImageView.setImageBitmap(mBitmap);
        }

        synchronized (m_SyncObject) {
            Path vPath = mStreamingController.getPath();
            Paint vPaint = mStreamingController.getPaint();
            if (mBitmap != null) {
                Canvas c = new Canvas(mBitmap);
                c.drawPath(vPath, vPaint);
                mImageView.invalidate();
                if (!mStreamingController.getPenStatus()) {
                    mStreamingController.clear();
                }
            }
        }
    }

    /**
     * Runs on the UI thread after a page change, sleeping 100 ms there. It reloads the bitmap for
     * m_LastullPageAddress, which onCoord has already set to the new page, and takes the
     * controller from ViewUtils again.
     */
    private synchronized void drawClear() {

        try {
            if (mBitmap != null && mBitmap.isRecycled()) {
                mBitmap.recycle();
                mBitmap = null;
            }
        } catch (Exception e) {
            mBitmap = null;
        }

        System.gc(); // run the garbage collector
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        mBitmap =  ViewUtils.getInstance().getBitmapWithIndex(getActivity(),m_LastullPageAddress,secondDir);
        mStreamingController = ViewUtils.getInstance().getmStreamingController();

        // Locks on TouchImageView.class like fit2view, so the two never set the image at the same
        // time.
        synchronized (TouchImageView.class) {
            mImageView.setImageBitmap(mBitmap);
            mImageView.invalidate();
        }
    }

    /**
     * Only sets the flag; it takes effect at the next dispStreamingInfo.
     */
    public void setStremingInfo(boolean turnOn) {
        mShowStreamingInfo = turnOn;
    }



    /**
     * Resets the controller under the lock, then queues drawClear on the UI thread, which takes
     * the same lock.
     */
    public void clearCoordinateInfo() {
        synchronized(m_SyncObject) {
            mStreamingController.clearCoordinateInfo();
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized(m_SyncObject) {
                    drawClear();
                }
            }
        });
    }

    /**
     * Queues drawBitmap through mImgHandler after INVALIDATE_PERIOD.
     */
    public void invalidate(boolean reset) {
        mImgHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                drawBitmap();
            }
        }, INVALIDATE_PERIOD);
    }

    /**
     * Sets the current bitmap on the image view again and redraws it under the same class lock as
     * drawClear.
     */
    public void fit2view() {
        synchronized (TouchImageView.class) {
            mImageView.setImageBitmap(mBitmap);
            mImageView.invalidate();
        }
    }

    /**
     * Called from MSG_BT_TIME_OUT and onDestroy; it requests garbage collection and blocks the
     * calling thread for 100 ms.
     */
    public void destory() {

        try {
            if (mBitmap != null && mBitmap.isRecycled()) {
                mBitmap.recycle();
                mBitmap = null;
            }
        } catch (Exception e) {
            mBitmap = null;
        }

        System.gc(); // run the garbage collector
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return;
    }

    /**
     * The dialog calls are wrapped in a try because mProgress stays null if initView never ran.
     * Cleanup of the bitmap and unbinding of the pen service follow the super call.
     */
    @Override
    public void onDestroy()
    {
        try {
            disConnection();
            mProgress.cancel();
            mProgress.hide();
        }catch(Exception e){}
        super.onDestroy();

        destory();

        if (mPenServiceManager != null)
            mPenServiceManager.unBindService();
    }

    /**
     * Items 0 and 1 turn streaming info on or off, and item 0 also dumps logcat; the rest only
     * show a toast. Every selection ends with a redraw.
     */
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case MENU_ID_1:
                Toast.makeText(getContext(), "显示笔信息", Toast.LENGTH_SHORT).show();
                setStremingInfo(true);
                new LogcatToFile().start();
                break;
            case MENU_ID_2:
                Toast.makeText(getContext(), "隐藏笔信息", Toast.LENGTH_SHORT).show();
                setStremingInfo(false);
                break;
            case MENU_ID_3:
                Toast.makeText(getContext(), "禁用悬浮", Toast.LENGTH_SHORT).show();
                break;
            case MENU_ID_4:
                Toast.makeText(getContext(), "启用悬浮", Toast.LENGTH_SHORT).show();
                break;
            case MENU_ID_5:
                Toast.makeText(getContext(), "获取电量：", Toast.LENGTH_SHORT).show();
                break;
            case MENU_ID_6:
                Toast.makeText(getContext(), "获取内存：", Toast.LENGTH_SHORT).show();
                break;
            case MENU_ID_7:
                Toast.makeText(getContext(), "清除笔缓存", Toast.LENGTH_SHORT).show();
                break;
            case MENU_ID_8:
                Toast.makeText(getContext(), "关闭声音",Toast.LENGTH_SHORT).show();
                break;
            case MENU_ID_9:
                Toast.makeText(getContext(), "开启声音",Toast.LENGTH_SHORT).show();
                break;
        }

        invalidate(true);
        return super.onOptionsItemSelected(item);
    }


    /**
     * Saves the current page image and JSON, then builds the four page bitmaps as indexes 1 to 4
     * and converts recordTemps into Records. It returns an empty list when no page was ever drawn.
     */
    public List<Record> savePenDraw(){
        String name = "";
        if(m_LastullPageAddress == 1688861101088822l ){
            name = "page01.jpg";
        }else if( m_LastullPageAddress == 1688861101088823l){
            name = "page02.jpg";
        }else if( m_LastullPageAddress == 1688861101088824l){
            name = "page03.jpg";
        }else if( m_LastullPageAddress == 1688861101088825l){
            name = "page04.jpg";
        }

        List<Record> records;

        if(m_LastullPageAddress != 0){
            FileUtils.saveImage(FileUtils.getTakePhotoSavePath(mContext,secondDir),name,mBitmap);
            FileUtils.saveJson(FileUtils.getTakePhotoSavePath(mContext,secondDir));

            demoUtils.buildBitmap(ViewUtils.getInstance().getBitmapWithIndex(getContext(),1688861101088822l,secondDir),1,mStreamingController,secondDir);
            demoUtils.buildBitmap(ViewUtils.getInstance().getBitmapWithIndex(getContext(),1688861101088823l,secondDir),2,mStreamingController,secondDir);
            demoUtils.buildBitmap(ViewUtils.getInstance().getBitmapWithIndex(getContext(),1688861101088824l,secondDir),3,mStreamingController,secondDir);
            demoUtils.buildBitmap(ViewUtils.getInstance().getBitmapWithIndex(getContext(),1688861101088825l,secondDir),4,mStreamingController,secondDir);

            records = PenUtils.getInstance(getContext(),secondDir).getRecords(recordTemps);
        }else {
            records = new ArrayList<Record>();
        }

        return records;
    }

    /**
     * Delegates to PenUtils for the same secondDir.
     */
    public List<Media> getMedias(){
        return PenUtils.getInstance(getContext(),secondDir).getMedias();
    }


    /**
     * R.menu.main is inflated and then cleared, so only the nine items added here stay, with ids 0
     * to 8 matching MENU_ID_1 to MENU_ID_9.
     */
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        getActivity().getMenuInflater().inflate(R.menu.main, menu);
        menu.clear();

        menu.add(Menu.NONE, MENU_ID_1, Menu.NONE, "显示笔信息").setIcon(
                android.R.drawable.ic_menu_rotate);
        menu.add(Menu.NONE, MENU_ID_2, Menu.NONE, "隐藏笔信息").setIcon(
                android.R.drawable.ic_menu_rotate);
        menu.add(Menu.NONE, MENU_ID_3, Menu.NONE, "悬浮禁用").setIcon(
                android.R.drawable.ic_menu_add);

        menu.add(Menu.NONE, MENU_ID_4, Menu.NONE, "悬浮启用");
        menu.add(Menu.NONE, MENU_ID_5, Menu.NONE, "获取电量");
        menu.add(Menu.NONE, MENU_ID_6, Menu.NONE, "获取内存");
        menu.add(Menu.NONE, MENU_ID_7, Menu.NONE, "清除缓存");
        menu.add(Menu.NONE, MENU_ID_8, Menu.NONE, "关闭声音");
        menu.add(Menu.NONE, MENU_ID_9, Menu.NONE, "开启声音");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * 获取SD path
     */
    public static String getSdCardPath() {
        boolean exist = hasSdCard();
        String sdpath = "";
        if (exist) {
            sdpath = Environment.getExternalStorageDirectory().toString();
        }
        return sdpath;
    }

    /*
     判断SD是否存在
*/
    public static boolean hasSdCard() {
        // True only when the storage state string equals MEDIA_MOUNTED.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }



    /**
     * Deletes the logcat dump file with a shell command on its own thread.
     */
    class RemoveFile extends Thread {
        public RemoveFile() {
        }

        @Override
        public void run() {   //run()方法里面就写你想要执行的命令
            ShellUtils.execCommand("rm -r " + sdPath + "/logcat.txt", false);
        }
    }
    /**
     * logcat -d writes the current log buffer in threadtime format to sdPath/logcat.txt and then
     * exits, so each start of this thread produces one snapshot.
     */
    class LogcatToFile extends Thread {
        public LogcatToFile() {
        }

        @Override
        public void run() {   //run()方法里面就写你想要执行的命令
            ShellUtils.execCommand("logcat -d -v threadtime -f " + sdPath + "/logcat.txt", false);
        }
    }
}

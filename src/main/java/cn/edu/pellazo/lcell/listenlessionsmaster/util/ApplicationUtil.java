/*
 * Serves as the Android Application object and as a store of process-wide state that screens read
 * and write through static fields and through the instance from getInstance. On start, onCreate
 * runs initApplication, which sets up preferences, push, downloads, the digital pen library, the
 * crash handler, Realm, a media upload receiver, the scale tables and a fetch of the verification
 * setting; initWeixin then registers the WeChat API. The built-in observation scales are kept as
 * parallel string arrays filled by initLocalScale and turned into Scale and ProcessScale objects
 * by initScales, so the arrays must exist first. Audio capture is a toggle: showNotification
 * starts an MP3 recording into a file from getOutputAudioFile, and the next call stops it and
 * attaches the file as Media to the course record of the screen the tag selects. getAddress
 * separately fetches areas and builds a province, city and county tree in static lists and maps.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.multidex.MultiDex;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.edu.pellazo.lcell.listenlessionsmaster.AllLinkActivity;
import cn.edu.pellazo.lcell.listenlessionsmaster.PenCheckActivity;
import cn.edu.pellazo.lcell.listenlessionsmaster.PenDrawActivity;
import cn.edu.pellazo.lcell.listenlessionsmaster.R;
import cn.edu.pellazo.lcell.listenlessionsmaster.broadcastreceiver.MyPostReceiver;
import cn.edu.pellazo.lcell.listenlessionsmaster.crashhandler.CrashHandler;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Area;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.City;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Code;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.County;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.CourseRecord;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Media;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Outline;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.ProcessScale;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.ProcessScaleOption;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.ProcessScaleQuestion;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Province;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Record;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Scale;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.ScaleItem;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.user.User;
import cn.edu.pellazo.lcell.listenlessionsmaster.pen.bean.RecordTemp;
import cn.edu.pellazo.lcell.listenlessionsmaster.pen602.MyCertificate;
import cn.edu.pellazo.lcell.listenlessionsmaster.pen602.MyCertificatePreDebug;
import cn.edu.pellazo.lcell.listenlessionsmaster.utils.HtmlUtil;
import cn.edu.pellazo.lcell.service.Callback;
import cn.edu.pellazo.lcell.service.CallbackAdapter;
import cn.edu.pellazo.lcell.service.ServiceException;
import cn.jpush.android.api.JPushInterface;

import com.czt.mp3recorder.MP3Recorder;
import com.liulishuo.filedownloader.FileDownloader;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.minobex.digitalpen.MinobexManager;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.springframework.core.ParameterizedTypeReference;

public class ApplicationUtil extends Application {

    /**
     * Set to this Application in initApplication and handed out by getAppContext; it is null until
     * onCreate has run.
     */
    private static Context applicationContext;
    /**
     * Set in onCreate, so after startup getInstance returns the running Application and every
     * caller shares its instance fields, such as sectionNumber and courseRecord.
     */
    private static ApplicationUtil instance;
    private IWXAPI api;
    /**
     * Preferences file "tingke_userinfo"; only the isWifi flag is read from it here, once at
     * startup.
     */
    private SharedPreferences mSp;
    public String secondDir;    //二级目录全部
    public Long pageIndex = 0l;     //点读码坐标
    /**
     * Activities registered through addActivity. exit finishes each of them, and the lifecycle
     * callback removes an activity when it is destroyed.
     */
    private List<Activity> activitys = new ArrayList<Activity>();
    public List<RecordTemp> temps = new ArrayList<RecordTemp>();
    public static CourseRecord checkCourseRecord;

    /**
     * Read by stopLuyin for pen drawing (tag 3), where media are made for sections startTag
     * through sectionNumber - 1.
     */
    public int sectionNumber;

    /**
     * -1 means no start step. initApplication sets it, a stop that reaches the reset puts it back
     * to -1, and every attach branch in stopLuyin skips while it is -1.
     */
    public static int startTag; //步骤0、开始录音的步骤
    public static Date mDate; //步骤0、记录录音开始录音的时间
    /**
     * The current recording's output file. showNotification sets it before startLuyin builds the
     * recorder from it, and stopLuyin reads its name and length for each Media.
     */
    public static File file;
    /**
     * Fixed to "release" here; getCertificateBytes picks its bytes by this value and getBuildType
     * exposes it.
     */
    private static String buildType = "release";
    public static Uri uri;

    public static User user;

    /**
     * Application context used by the recording and notification code for Toasts, resources and
     * the external files directory. It is null before initApplication runs, so those static
     * methods need startup to have finished.
     */
    public static Context context;
    /**
     * Fetched in initApplication; showNotification uses it both to post the recording notification
     * and to cancel it.
     */
    public static NotificationManager mNotificationManager;
    // 为true时下次调用开始录音，为false时结束录音
    public static boolean isAudio = true;
    /**
     * Recorder for the current recording; created in startLuyin and set back to null right after
     * stop.
     */
    public static MP3Recorder mMediaRecord;

    //更新
    public static boolean isGetUpdate = true;

    /**
     * Filled asynchronously by getAddress. From the moment getAddress is called until its response
     * arrives they are new, empty collections.
     */
    public static List<City> mListCitys;
    public static List<County> mListCountys;
    public static List<Province> mListProvince;
    public static Map<String, Province> mapProvince;
    public static Map<String, City> mapCity;
    /**
     * Created empty in initApplication.
     */
    public static List<CourseRecord> mListPostCourseRecord;
    /**
     * Defaults to true and is overwritten at startup with the "isWifi" preference, which also
     * defaults to true when absent.
     */
    public static boolean isWifi = true;

    public static MediaPlayer mMediaPlayer;

    /**
     * Set by initCode from the server reply; it stays false until that reply arrives, and a failed
     * call also sets it false.
     */
    public static boolean isCode; //是否包含验证码

    public static String inviteId;
    public static boolean mUploading;
    public static String mSubjectId = "";

    // 点读笔信息
    public static String mPenName = "SmartPen";
    public static String mFirmWare = "B736_OID1-V10000";
    public static String mMCUFirmWare = "MCUF_R01";
    public static String mCustomerID = "0000";
    public static String mBTMac = "00:00:00:00:00:2F";
    public static int mBattery = 100;
    public static boolean mCharging = false;
    public static int mUsedMem = 0;
    public static boolean mBeep = true;
    public static boolean mPowerOnMode = true;
    public static int mPowerOffTime = 20;
    public static long mTimer = 1262275200L;
    public static int mPenSens = 0;
    public static int mTwentyPressure = 0;
    public static int mThreeHundredPressure = 0;
    public static long mElementCode = 0L;

    public static String tmp_mPenName;
    public static int tmp_mPenSens;
    public static int tmp_mPowerOffTime;
    public static long tmp_mTimer;
    public static boolean tmp_mBeep = true;
    public static boolean tmp_mPowerOnMode = true;
    public static boolean tmp_mEnableLED = false;


    public CourseRecord courseRecord;
    public CourseRecord courseRecordMode66;
    private static boolean isForeground = false;   //判断应用前后台
    /**
     * Number of started activities that have not yet stopped, kept by the lifecycle callbacks;
     * isForeground changes only when this count leaves or reaches zero.
     */
    private int activityCount = 0;


    /**
     * Selections kept for other screens; this class only stores and returns them through the
     * getters and setters further down.
     */
    Outline nianji;
    Outline chubanshe;
    Outline xueudan;
    Outline danyuan;
    String keming;
    Outline kemu;


    /**
     * Builds a three-level area tree from one flat server list in three passes, each finishing
     * before the next. Because of that, the order of areas in the response does not matter.
     */
    public static void getAddress() {
        // The collections are replaced before the request is sent, so readers see empty lists and
        // maps until onResponse runs, and an earlier tree is dropped even if this request fails.
        mListProvince = new ArrayList<Province>();
        mListCitys = new ArrayList<City>();
        mListCountys = new ArrayList<County>();
        mapProvince = new HashMap<String, Province>();
        mapCity = new HashMap<String, City>();
        // The request is asynchronous: this method returns at once, and the tree is built later
        // inside onResponse.
        TemplateManager.getAsync("/area", ParameterArea, new CallbackAdapter<List<Area>>() {
            @Override
            public void onResponse(List<Area> response) {
                Log.e("TAG", "获取省市区成功");
                if (response != null) {
                    for (int i = 0; i < response.size(); i++) {
                        // First pass: an area with no parent is a province, indexed by its id as a
                        // string. Every other area goes into mListCitys as a candidate, whatever
                        // its depth.
                        if (response.get(i).getParentId() == null) {
                            Province mProvince = new Province();
                            mProvince.setId(response.get(i).getId() + "");
                            mProvince.setName(response.get(i).getName());
                            mProvince.setCityList(new ArrayList<City>());
                            mListProvince.add(mProvince);
                            mapProvince.put(response.get(i).getId() + "", mProvince);
                        } else {
                            City mCity = new City();
                            mCity.setId(response.get(i).getId() + "");
                            mCity.setName(response.get(i).getName() + "");
                            // The parent id is turned into a string the same way as the province
                            // key, so the map lookups below match on that text.
                            mCity.setParentId(response.get(i).getParentId() + "");
                            mListCitys.add(mCity);
                        }
                    }
                    // Second pass: a candidate whose parent id is a province becomes a new City in
                    // that province's list and in mapCity; the rest are kept in mListCountys as
                    // the next level's candidates. For example, areas 1 (no parent), 10 (parent 1)
                    // and 100 (parent 10) give province 1, city 10 under it, and 100 waiting as a
                    // county candidate. The City objects in the tree are new ones, not those in
                    // mListCitys.
                    for (int i = 0; i < mListCitys.size(); i++) {
                        if (mapProvince.get(mListCitys.get(i).getParentId()) != null) {
                            Province mProvince = mapProvince.get(mListCitys.get(i).getParentId());
                            City mCity = new City();
                            mCity.setId(mListCitys.get(i).getId() + "");
                            mCity.setName(mListCitys.get(i).getName());
                            mCity.setParentId(mListCitys.get(i).getParentId() + "");
                            mCity.setDistrictList(new ArrayList<County>());
                            mProvince.getCityList().add(mCity);
                            mapCity.put(mCity.getId() + "", mCity);
                        } else {
                            County mCountry = new County();
                            mCountry.setId(mListCitys.get(i).getId());
                            mCountry.setName(mListCitys.get(i).getName());
                            mCountry.setParentId(mListCitys.get(i).getParentId());
                            mListCountys.add(mCountry);
                        }
                    }
                    // Third pass: a candidate whose parent is in mapCity is copied into that
                    // city's district list, so in the example 100 joins city 10. A candidate whose
                    // parent is neither a province nor a city, such as an area 1000 under 100,
                    // stays only in mListCountys and is left out of the tree.
                    for (int i = 0; i < mListCountys.size(); i++) {
                        if (mapCity.get(mListCountys.get(i).getParentId()) != null) {
                            City mCity = mapCity.get(mListCountys.get(i).getParentId());
                            County mCountry = new County();
                            mCountry.setId(mListCountys.get(i).getId() + "");
                            mCountry.setName(mListCountys.get(i).getName());
                            mCountry.setParentId(mListCountys.get(i).getParentId() + "");
                            mCity.getDistrictList().add(mCountry);
                        }
                    }
                }
            }

            @Override
            public void onFailure(ServiceException e) {
                // On failure the collections stay as the empty ones made at the start; the error
                // is only logged.
                super.onFailure(e);
                Log.e("TAG", "获取省市区失败" + e.getMessage());
            }
        });
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // instance is set first, so getInstance already returns this Application during the setup
        // that follows. The WeChat setup runs last.
        instance = this;
        initApplication();
        initWeixin();
    }

    /**
     * Order matters here. context and the notification manager are set before anything uses the
     * static recording methods, Realm is set up before the upload receiver, and initLocalScale
     * runs before initScales because initScales reads the arrays it fills.
     */
    private void initApplication() {
        applicationContext = this;
        mSp = getSharedPreferences("tingke_userinfo", MODE_PRIVATE);
        isWifi = mSp.getBoolean("isWifi", true);
        FileDownloader.init(getApplicationContext());
        MinobexManager.getInstance().init(getApplicationContext());
        JPushInterface.setDebugMode(true);
        // Push starts with debug logging on, and resumePush restarts delivery if an earlier
        // stopPush call had paused it.
        JPushInterface.init(this);
        JPushInterface.resumePush(this);
        mListPostCourseRecord = new ArrayList<CourseRecord>();
        // Both sides are the same literal, so the crash handler is installed on every start,
        // whatever buildType holds.
        if ("release".equals("release")) {
            CrashHandler crashHandler = CrashHandler.getInstance();
            crashHandler.init(getApplicationContext());
        }
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // No recording step yet, so stopLuyin attaches nothing until startLuyin sets a real step.
        startTag = -1;
        context = getApplicationContext();


        // 初始化数据库
        Realm.init(getApplicationContext());
        // A builder with no options gives Realm's default file and schema settings, and making it
        // the default lets Realm.getDefaultInstance() be used anywhere afterwards.
        RealmConfiguration config = new RealmConfiguration.Builder().build();
        Realm.setDefaultConfiguration(config);
        // The background upload of media, asked for by the screens that queue records in
        // mListPostCourseRecord. It takes its Realm when made, so it is registered after Realm's setup.
        registerReceiver(new MyPostReceiver(), new IntentFilter(AppUtil.RECEIVER_POST));

        //创建存放文件的目录
        String strPath = "/sdcard/TingkeDashi";
        // A fixed folder on external storage. mkdirs also creates any missing parent folders, and
        // startup carries on whether or not the folder could be made.
        File pathFile = new File(strPath);
        if (!pathFile.exists()) {
            pathFile.mkdirs();
        }

        HtmlUtil.init();

        initFile();
        // Fills the parallel arrays that initScales reads two lines down, so these two calls must
        // stay in this order.
        initLocalScale();
        // the built-in scales the scoring screens offer
        initScales();

        // Asynchronous; isCode keeps its previous value until the reply arrives.
        initCode();

        // android P 解限制
        closeAndroidPDialog();
        // Activity counting starts with this registration. Application.onCreate runs before any
        // activity is created, so no start is missed.
        registerActivityLifecycleCallbacks(activityLifecycleCallbacks);

    }

    public static Context getAppContext() {
        return applicationContext;
    }

    /**
     * Anonymous subclass so Spring's ParameterizedTypeReference can keep the full List<Area> type
     * at runtime despite erasure, letting the reply be read as a list of Area. Being static, it
     * exists before getAddress can run.
     */
    static ParameterizedTypeReference<List<Area>> ParameterArea = new ParameterizedTypeReference<List<Area>>() {
    };

    /**
     * Asks the server for the verification setting. Only the exact text "true" in the phone field
     * sets isCode; any other text, or a failed call, leaves it false.
     */
    private void initCode() {
        TemplateManager.getClientRestOperations().getAsync("/users/verify_config", Code.class, new Callback<Code>() {
            @Override
            public void onResponse(Code code) {
                if (code.getPhone().equals("true")) {
                    isCode = true;
                } else {
                    isCode = false;
                }
            }

            @Override
            public void onFailure(ServiceException ex) {
                isCode = false;
                Log.e("TAG", "tag" + ex.getMessage(), ex);
            }
        });
    }

    /**
     * Registers the app id with the WeChat API at startup and again whenever WeChat sends its
     * refresh broadcast, so the registration is renewed without restarting the app.
     */
    private void initWeixin() {
        String appId = "YOUR_WX_APP_ID";
        api = WXAPIFactory.createWXAPI(this, appId, true);
        api.registerApp(appId);
        // 将该app注册到微信
        registerReceiver(new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // 将该app注册到微信
                api.registerApp("YOUR_WX_APP_ID");
            }
        }, new IntentFilter(
                "com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }

    /**
     * Null until onCreate has run initWeixin.
     */
    public IWXAPI getWxApi() {
        return this.api;
    }

    /**
     * Chooses the certificate bytes by buildType: "release" and "predebug" each have a source, and
     * any other value gives an empty array, never null.
     */
    public static byte[] getCertificateBytes() {
        byte[] byteCertificate = new byte[0];
        if(buildType.equals("release")) {
            byteCertificate = MyCertificate.getBytes();
        } else if(buildType.equals("predebug")) {
            byteCertificate = MyCertificatePreDebug.getBytes();
        }
        return byteCertificate;
    }


    /**
     * Each subject's data is a set of four arrays read by the same index: ids[k], names[k],
     * parentId[k] and parentName[k] describe one item, so an entry must be inserted or removed at
     * the same position in all four. An empty parent id marks a group heading, and its children
     * carry that heading's id. For example, Chinese index 1 has id sys-scale-chinese-011 and
     * parent sys-scale-chinese-01, which is the id at index 0.
     */
    private void initLocalScale() {

        // 学科

        scaleIds = new String[]{"sys-scale-chinese-1",
                "sys-scale-math-1",
                "sys-scale-english-1",
                "sys-scale-tongyong-1",
        };
        // The position in these arrays decides which item arrays a scale gets. initScales uses
        // index 0 for the Chinese items, 1 for math, 2 for English and 3 for tongyong, so
        // scaleIds, scaleNames and scaleSubjects must keep that order and the same length.
        scaleNames = new String[]{"语文教学课堂观察量表",
                "数学教学课堂观察量表",
                "英语教学课堂观察量表",
                "通用教学课堂观察量表",
        };

        // Parsed with Long.parseLong in initScales, so each entry must be digits only. The last
        // entry, for the tongyong scale, is "0".
        scaleSubjects = new String[]{"4001",
                "4002",
                "4003",
                "0",
        };

        // 语文学科

        scaleItemChineseIds = new String[]{"sys-scale-chinese-01",
                "sys-scale-chinese-011",
                "sys-scale-chinese-012",
                "sys-scale-chinese-013",
                "sys-scale-chinese-02",
                "sys-scale-chinese-021",
                "sys-scale-chinese-022",
                "sys-scale-chinese-03",
                "sys-scale-chinese-031",
                "sys-scale-chinese-032",
                "sys-scale-chinese-033",
                "sys-scale-chinese-034",
                "sys-scale-chinese-04",
                "sys-scale-chinese-041",
                "sys-scale-chinese-042",
                "sys-scale-chinese-043",
                "sys-scale-chinese-044",
                "sys-scale-chinese-045",
                "sys-scale-chinese-05",
                "sys-scale-chinese-051",
                "sys-scale-chinese-052",
                "sys-scale-chinese-053",
                "sys-scale-chinese-06",
                "sys-scale-chinese-061",
                "sys-scale-chinese-062",
                "sys-scale-chinese-063",
                "sys-scale-chinese-07",
                "sys-scale-chinese-071",
                "sys-scale-chinese-072",
                "sys-scale-chinese-073",
                "sys-scale-chinese-074",
                "sys-scale-chinese-075",
                "sys-scale-chinese-076"
        };
        scaleItemChineseNames = new String[]{"技术知识TK",
                "使用恰当的技术工具（如办公类软件Word与PPT、概念图、问卷星等）",
                "使用搜索引擎（如百度、谷歌）搜集并应用适宜的网络资源",
                "解决遇到的技术问题（如投影仪无法显示、网络连接失败等）",
                "学科知识CK",
                "拥有扎实的语文学科知识基础",
                "清晰且准确呈现语文学科知识",
                "教学法知识PK",
                "采用恰当的教学方式促进学生学习（如启发式、探究式等）",
                "提出清晰和恰当的教学问题，问题有层次，鼓励学生提问与质疑",
                "采用多种评价方式评价学生的学习过程和所学到的知识",
                "管理课堂、保持课堂秩序",
                "学科教学知识PCK",
                "设计清晰、恰当的教学目标并有效实现教学目标",
                "体现以语言运用为中心、教师主导-学生主体的教学理念（时间分配合理）",
                "设计促进学生思维发展的学习活动，将语言学习与思维培养有机结合",
                "精选与教学目标相关的拓展阅读资源，难度适宜、时间分配与反馈恰当",
                "设计的写话题目与生活有机结合，写话导语清晰、时间分配与反馈恰当",
                "技术支持的教学法知识TPK",
                "利用技术收集和分析学生学习过程信息，发现问题，提出针对性的改进措施",
                "利用技术工具开展测验、练习等工作，提高评价工作效率",
                "利用技术工具创设教学情境、呈现学习资源，促进知识与技能的巩固与迁移",
                "技术支持的学科知识TCK",
                "选择合适的表征技术来呈现语文学科具体的概念，以便学生更好理解概念",
                "了解用于促进语文学科理解和探究的技术（如电子词典、语文学习网站等）",
                "选择合适的技术促进学生纠正错误概念",
                "整合技术的学科教学法知识TPACK",
                "制定深度的语文学科讨论主题，促进学生使用合适的工具开展合作学习（如网上论坛、教学互动平台等）",
                "设置与语文学科相关的真实问题，并能够使用电脑表征问题以吸引学生参与",
                "使用适当的技术促进学生建构语文知识（如概念图工具、Wiki百科等）",
                "创建计算机支持的自主学习活动（如使用网络平台进行拓展阅读与写话等）",
                "使用合适的技术与资源（如网络平台、APP等）设计探究学习活动，以便于引导学生理解语文知识",
                "整合语文学科、技术与教学法知识，设计以学生为中心的学习活动"
        };
        // For each child, this holds the heading item's own name, and it is empty on headings,
        // matching parentChineseId below entry for entry.
        parentChineseName = new String[]{"",
                "技术知识TK",
                "技术知识TK",
                "技术知识TK",
                "",
                "学科知识CK",
                "学科知识CK",
                "",
                "教学法知识PK",
                "教学法知识PK",
                "教学法知识PK",
                "教学法知识PK",
                "",
                "学科教学知识PCK",
                "学科教学知识PCK",
                "学科教学知识PCK",
                "学科教学知识PCK",
                "学科教学知识PCK",
                "",
                "技术支持的教学法知识TPK",
                "技术支持的教学法知识TPK",
                "技术支持的教学法知识TPK",
                "",
                "技术支持的学科知识TCK",
                "技术支持的学科知识TCK",
                "技术支持的学科知识TCK",
                "",
                "整合技术的学科教学法知识TPACK",
                "整合技术的学科教学法知识TPACK",
                "整合技术的学科教学法知识TPACK",
                "整合技术的学科教学法知识TPACK",
                "整合技术的学科教学法知识TPACK",
                "整合技术的学科教学法知识TPACK",
        };
        parentChineseId = new String[]{"", "sys-scale-chinese-01", "sys-scale-chinese-01", "sys-scale-chinese-01", "", "sys-scale-chinese-02", "sys-scale-chinese-02", "", "sys-scale-chinese-03",
                "sys-scale-chinese-03", "sys-scale-chinese-03", "sys-scale-chinese-03", "", "sys-scale-chinese-04", "sys-scale-chinese-04", "sys-scale-chinese-04", "sys-scale-chinese-04",
                "sys-scale-chinese-04", "", "sys-scale-chinese-05", "sys-scale-chinese-05", "sys-scale-chinese-05", "", "sys-scale-chinese-06", "sys-scale-chinese-06", "sys-scale-chinese-06",
                "", "sys-scale-chinese-07", "sys-scale-chinese-07", "sys-scale-chinese-07", "sys-scale-chinese-07", "sys-scale-chinese-07", "sys-scale-chinese-07",
        };
        // Every Chinese item is tied to this scale id, which equals scaleIds[0].
        scaleItemChineseScalesId = "sys-scale-chinese-1";

        // 数学
        scaleItemMathIds = new String[]{"sys-scale-math-01",
                "sys-scale-math-011",
                "sys-scale-math-012",
                "sys-scale-math-013",
                "sys-scale-math-02",
                "sys-scale-math-021",
                "sys-scale-math-022",
                "sys-scale-math-03",
                "sys-scale-math-031",
                "sys-scale-math-032",
                "sys-scale-math-033",
                "sys-scale-math-034",
                "sys-scale-math-04",
                "sys-scale-math-041",
                "sys-scale-math-042",
                "sys-scale-math-043",
                "sys-scale-math-05",
                "sys-scale-math-051",
                "sys-scale-math-052",
                "sys-scale-math-053",
                "sys-scale-math-06",
                "sys-scale-math-061",
                "sys-scale-math-062",
                "sys-scale-math-063",
                "sys-scale-math-07",
                "sys-scale-math-071",
                "sys-scale-math-072",
                "sys-scale-math-073",
                "sys-scale-math-074",
                "sys-scale-math-075",
        };

        // Math group 04 has three children where Chinese has five, so the empty heading entries in
        // the math parent arrays fall at different positions. All four math arrays must still be
        // the same length.
        scaleItemMathNames = new String[]{"技术知识TK",
                "使用恰当的技术工具（如PPT、概念图、几何画板、GeoGebra、超级画板Z+Z等）",
                "使用搜索引擎（如百度、谷歌）搜集并应用适宜的网络资源",
                "解决遇到的技术问题（如投影仪无法显示、网络连接失败等）",
                "学科知识CK",
                "拥有扎实的数学学科知识基础",
                "清晰且准确呈现数学学科知识",
                "教学法知识PK",
                "能够选择便于学生进行自主探究的资源，给予学生合适的时间体验数学知识形成的过程等，注重培养学生自主探究的能力。",
                "注重培养学生提出问题、分析问题、解决问题的能力",
                "采用多种评价方式评价学生的学习过程和所学到的知识",
                "管理课堂、保持课堂秩序",
                "学科教学知识PCK",
                "教学主题清晰，教学重点突出，难点突破效果明显",
                "体现教师主导-学生主体的教学理念",
                "设计促进学生思维发展的学习活动，将知识的学习与实际生活情境相结合",
                "技术支持的教学法知识TPK",
                "利用技术收集和分析学生学习过程信息，发现问题，提出针对性的改进措施",
                "利用技术工具开展测验、练习等工作，提高评价工作效率",
                "利用技术工具创设教学情境、呈现学习资源，促进知识与技能的巩固与迁移",
                "技术支持的学科知识TCK",
                "选择合适的表征技术来呈现数学学科具体的概念，以便学生更好理解概念",
                "了解用于促进数学学科理解和探究的技术（如几何画板等）",
                "选择合适的技术促进学生纠正错误概念",
                "整合技术的学科教学法知识TPACK",
                "制定深度的数学学科讨论主题，促进学生使用合适的工具开展小组合作学习（如网上论坛、教学互动平台等）",
                "创设真实的生活情境，注重数学知识与实际生活的联系。",
                "创建信息技术支持的自主学习活动（如使用网络平台进行拓展练习和自主探究）",
                "使用合适的技术与资源（如网络平台、APP等）设计探究学习活动，以便于引导学生理解数学知识",
                "整合数学学科、技术与教学法知识，设计以学生为中心的学习活动"
        };
        // Same layout as the Chinese parent names: empty for headings, the heading's name for its
        // children.
        parentMathName = new String[]{"",
                "技术知识TK",
                "技术知识TK",
                "技术知识TK",
                "",
                "学科知识CK",
                "学科知识CK",
                "",
                "教学法知识PK",
                "教学法知识PK",
                "教学法知识PK",
                "教学法知识PK",
                "",
                "学科教学知识PCK",
                "学科教学知识PCK",
                "学科教学知识PCK",
                "",
                "技术支持的教学法知识TPK",
                "技术支持的教学法知识TPK",
                "技术支持的教学法知识TPK",
                "",
                "技术支持的学科知识TCK",
                "技术支持的学科知识TCK",
                "技术支持的学科知识TCK",
                "",
                "整合技术的学科教学法知识TPACK",
                "整合技术的学科教学法知识TPACK",
                "整合技术的学科教学法知识TPACK",
                "整合技术的学科教学法知识TPACK",
                "整合技术的学科教学法知识TPACK",
        };

        // Each non-empty entry here must be an id that appears as a heading in scaleItemMathIds.
        parentMathId = new String[]{"", "sys-scale-math-01", "sys-scale-math-01", "sys-scale-math-01", "", "sys-scale-math-02", "sys-scale-math-02", "", "sys-scale-math-03",
                "sys-scale-math-03", "sys-scale-math-03", "sys-scale-math-03", "", "sys-scale-math-04", "sys-scale-math-04", "sys-scale-math-04", "", "sys-scale-math-05", "sys-scale-math-05",
                "sys-scale-math-05", "", "sys-scale-math-06", "sys-scale-math-06", "sys-scale-math-06", "", "sys-scale-math-07", "sys-scale-math-07", "sys-scale-math-07", "sys-scale-math-07",
                "sys-scale-math-07"
        };


        // Every math item is tied to this scale id, which equals scaleIds[1].
        scaleItemMathScalesId = "sys-scale-math-1";


        // 英语
        scaleItemEnglishIds = new String[]{"sys-scale-english-01",
                "sys-scale-english-011",
                "sys-scale-english-012",
                "sys-scale-english-013",
                "sys-scale-english-02",
                "sys-scale-english-021",
                "sys-scale-english-022",
                "sys-scale-english-03",
                "sys-scale-english-031",
                "sys-scale-english-032",
                "sys-scale-english-033",
                "sys-scale-english-034",
                "sys-scale-english-04",
                "sys-scale-english-041",
                "sys-scale-english-042",
                "sys-scale-english-043",
                "sys-scale-english-044",
                "sys-scale-english-05",
                "sys-scale-english-051",
                "sys-scale-english-052",
                "sys-scale-english-053",
                "sys-scale-english-06",
                "sys-scale-english-061",
                "sys-scale-english-062",
                "sys-scale-english-063",
                "sys-scale-english-07",
                "sys-scale-english-071",
                "sys-scale-english-072",
                "sys-scale-english-073",
                "sys-scale-english-074",
                "sys-scale-english-075",
        };

        // English group 04 has four children, so its parent arrays have a different layout again;
        // the English ids, names and both parent arrays must keep one length.
        scaleItemEnglishNames = new String[]{"技术知识TK",
                "使用恰当的技术工具（如PPT、概念图、口语100、英语流利说以及其他英语教学APP）",
                "使用搜索引擎（如百度、谷歌）搜集并应用适宜的网络资源",
                "解决遇到的技术问题（如投影仪无法显示、网络连接失败等）",
                "学科知识CK",
                "拥有扎实的英语学科知识基础",
                "清晰且准确呈现英语学科知识",
                "教学法知识PK",
                "合理设计教学内容，由浅入深，体现出课堂教学的层次性。",
                "合理设计师生对话、生生对话活动，并有效落实。",
                "采用多种评价方式评价学生的学习过程和所学到的知识。",
                "管理课堂、保持课堂秩序",
                "学科教学知识PCK",
                "设计清晰、恰当的教学目标并有效实现教学目标",
                "体现以语言语交际为中心、教师主导-学生主体的教学理念（时间分配理）",
                "设计促进学生思维发展的言语交际活动，将语言学习与思维培养有机结合",
                "精选与教学目标相关的拓展听读资源，难度适宜、时间分配与反馈恰当",
                "技术支持的教学法知识TPK",
                "利用技术收集和分析学生学习过程信息，发现问题，提出针对性的改进措施",
                "利用技术工具开展测验、练习等工作，提高评价工作效率",
                "恰当运用媒体或实物等创设合适的语言环境，在情境中开展教学活动",
                "技术支持的学科知识TCK",
                "选择合适的表征技术来呈现英语学科的知识点，方便学生理解和记忆",
                "了解用于促进英语学科语言运用能力的技术（如盒子鱼、口语100等英语APP工具）",
                "选择合适的技术促进学生纠正错误概念",
                "整合技术的学科教学法知识TPACK",
                "制定深度的英语学科讨论话题，促进学生使用合适的工具开展同位两两交际（如网上论坛、教学互动平台等）",
                "设置与英语学科知识点相关的问题情境，激发学生的学习兴趣",
                "使用适当的技术促进学生英语表达能力的提升",
                "创建信息技术支持的拓展听读活动（如使用网络平台进行拓展听读与交际等）",
                "整合英语学科、技术与教学法知识，设计以学生为中心的言语交际活动"
        };
        // Empty for the heading at each group start, and the heading's name for its children,
        // entry for entry with parentEnglishId.
        parentEnglishName = new String[]{"", "技术知识TK", "技术知识TK", "技术知识TK",
                "", "学科知识CK", "学科知识CK", "",
                "教学法知识PK", "教学法知识PK", "教学法知识PK", "教学法知识PK",
                "", "学科教学知识PCK", "学科教学知识PCK", "学科教学知识PCK", "学科教学知识PCK",
                "", "技术支持的教学法知识TPK", "技术支持的教学法知识TPK", "技术支持的教学法知识TPK",
                "", "技术支持的学科知识TCK", "技术支持的学科知识TCK", "技术支持的学科知识TCK",
                "", "整合技术的学科教学法知识TPACK", "整合技术的学科教学法知识TPACK", "整合技术的学科教学法知识TPACK", "整合技术的学科教学法知识TPACK", "整合技术的学科教学法知识TPACK"};

        parentEnglishId = new String[]{"", "sys-scale-english-01", "sys-scale-english-01", "sys-scale-english-01"
                , "", "sys-scale-english-02", "sys-scale-english-02", "",
                "sys-scale-english-03", "sys-scale-english-03", "sys-scale-english-03", "sys-scale-english-03",
                "", "sys-scale-english-04", "sys-scale-english-04", "sys-scale-english-04", "sys-scale-english-04",
                "", "sys-scale-english-05", "sys-scale-english-05", "sys-scale-english-05",
                "", "sys-scale-english-06", "sys-scale-english-06", "sys-scale-english-06",
                "", "sys-scale-english-07", "sys-scale-english-07", "sys-scale-english-07", "sys-scale-english-07", "sys-scale-english-07"};

        // Every English item is tied to this scale id, which equals scaleIds[2].
        scaleItemEnglishScalesId = "sys-scale-english-1";

        // 通用量表

        scaleItemTongyongIds = new String[]{"sys-scale-tongyong-01",
                "sys-scale-tongyong-011",
                "sys-scale-tongyong-012",
                "sys-scale-tongyong-013",
                "sys-scale-tongyong-02",
                "sys-scale-tongyong-021",
                "sys-scale-tongyong-022",
                "sys-scale-tongyong-03",
                "sys-scale-tongyong-031",
                "sys-scale-tongyong-032",
                "sys-scale-tongyong-033",
                "sys-scale-tongyong-034",
                "sys-scale-tongyong-04",
                "sys-scale-tongyong-041",
                "sys-scale-tongyong-042",
                "sys-scale-tongyong-043",
                "sys-scale-tongyong-05",
                "sys-scale-tongyong-051",
                "sys-scale-tongyong-052",
                "sys-scale-tongyong-053",
                "sys-scale-tongyong-06",
                "sys-scale-tongyong-061",
                "sys-scale-tongyong-062",
                "sys-scale-tongyong-063",
                "sys-scale-tongyong-07",
                "sys-scale-tongyong-071",
                "sys-scale-tongyong-072",
                "sys-scale-tongyong-073",
                "sys-scale-tongyong-074",
                "sys-scale-tongyong-075",
        };
        // Kept in step with scaleItemTongyongIds by index; the parent arrays below follow the same
        // positions.
        scaleItemTongyongNames = new String[]{"技术知识TK",
                "使用恰当的技术工具（如PPT、概念图等）",
                "使用搜索引擎（如百度、谷歌）搜集并应用适宜的网络资源",
                "解决遇到的技术问题（如投影仪无法显示、网络连接失败等）",
                "学科知识CK",
                "拥有扎实的学科知识基础",
                "清晰且准确呈现学科知识",
                "教学法知识PK",
                "采用恰当的教学方式促进学生学习（如启发式、探究式等）",
                "提出清晰和恰当的教学问题，问题有层次，鼓励学生提问与质疑",
                "采用多种评价方式评价学生的学习过程和所学到的知识。",
                "管理课堂、保持课堂秩序",
                "学科教学知识PCK",
                "设计清晰、恰当的教学目标并有效实现教学目标",
                "体现教师主导-学生主体的教学理念",
                "设计促进学生思维发展的学习活动，将知识的学习与实际生活情境相结合",
                "技术支持的教学法知识TPK",
                "利用技术收集和分析学生学习过程信息，发现问题，提出针对性的改进措施",
                "利用技术工具开展测验、练习等工作，提高评价工作效率",
                "利用技术工具创设教学情境、呈现学习资源，促进知识与技能的巩固与迁移",
                "技术支持的学科知识TCK",
                "选择合适的表征技术来呈现学科具体的概念，以便学生更好理解概念",
                "了解用于促进学科理解和探究的技术",
                "选择合适的技术促进学生纠正错误概念",
                "整合技术的学科教学法知识TPACK",
                "制定深度的学科讨论主题，促进学生使用合适的工具开展合作学习（如网上论坛、教学互动平台等）",
                "设置与学科相关的真实问题，并能够使用电脑表征问题以吸引学生参与",
                "创建信息技术支持的自主学习活动（如使用网络平台进行拓展练习和自主探究）",
                "使用合适的技术与资源（如网络平台、APP等）设计探究学习活动，以便于引导学生理解学科知识",
                "整合学科、技术与教学法知识，设计以学生为中心的学习活动"
        };
        parentTongyongName = new String[]{"",
                "技术知识TK",
                "技术知识TK",
                "技术知识TK",
                "",
                "学科知识CK",
                "学科知识CK",
                "",
                "教学法知识PK",
                "教学法知识PK",
                "教学法知识PK",
                "教学法知识PK",
                "",
                "学科教学知识PCK",
                "学科教学知识PCK",
                "学科教学知识PCK",
                "",
                "技术支持的教学法知识TPK",
                "技术支持的教学法知识TPK",
                "技术支持的教学法知识TPK",
                "",
                "技术支持的学科知识TCK",
                "技术支持的学科知识TCK",
                "技术支持的学科知识TCK",
                "",
                "整合技术的学科教学法知识TPACK",
                "整合技术的学科教学法知识TPACK",
                "整合技术的学科教学法知识TPACK",
                "整合技术的学科教学法知识TPACK",
                "整合技术的学科教学法知识TPACK",
        };
        // Each non-empty entry here must be an id that appears as a heading in
        // scaleItemTongyongIds.
        parentTongyongId = new String[]{"", "sys-scale-tongyong-01", "sys-scale-tongyong-01", "sys-scale-tongyong-01"
                , "", "sys-scale-tongyong-02", "sys-scale-tongyong-02", "",
                "sys-scale-tongyong-03", "sys-scale-tongyong-03", "sys-scale-tongyong-03", "sys-scale-tongyong-03",
                "", "sys-scale-tongyong-04", "sys-scale-tongyong-04", "sys-scale-tongyong-04",
                "", "sys-scale-tongyong-05", "sys-scale-tongyong-05", "sys-scale-tongyong-05",
                "", "sys-scale-tongyong-06", "sys-scale-tongyong-06", "sys-scale-tongyong-06",
                "", "sys-scale-tongyong-07", "sys-scale-tongyong-07", "sys-scale-tongyong-07", "sys-scale-tongyong-07", "sys-scale-tongyong-07"};

        // Every tongyong item is tied to this scale id, which equals scaleIds[3].
        scaleItemTongyongScalesId = "sys-scale-tongyong-1";


        // Starts empty here; initScales replaces it with the built process scale.
        mProcessScaleList = new ArrayList<>();
    }

    /**
     * Filled only by initLocalScale. Until it runs they are null, and initScales would fail on
     * scaleIds.length.
     */
    private static String[] scaleIds;
    private static String[] scaleNames;
    private static String[] scaleSubjects;

    private static String[] scaleItemChineseIds;
    private static String[] scaleItemChineseNames;
    private static String[] parentChineseId;
    private static String[] parentChineseName;
    private static String scaleItemChineseScalesId;

    private static String[] scaleItemMathIds;
    private static String[] scaleItemMathNames;
    private static String[] parentMathId;
    private static String[] parentMathName;
    private static String scaleItemMathScalesId;

    private static String[] scaleItemEnglishIds;
    private static String[] scaleItemEnglishNames;
    private static String[] parentEnglishId;
    private static String[] parentEnglishName;
    private static String scaleItemEnglishScalesId;


    private static String[] scaleItemTongyongIds;
    private static String[] scaleItemTongyongNames;
    private static String[] parentTongyongId;
    private static String[] parentTongyongName;
    private static String scaleItemTongyongScalesId;


    /**
     * Holds one radio-type process scale after initScales has run.
     */
    public static List<ProcessScale> mProcessScaleList;
    /**
     * The question ids line up with the processScaleOptionQuesitionId values below: the question
     * at index i gets the option arrays numbered i + 1.
     */
    public static String[] listProcessScaleQuestionId = new String[]{"scale-question-1", "scale-question-2", "scale-question-3", "scale-question-4"};
    public static String[] listProcessScaleQuestionName = new String[]{"提出问题的类型", "教师挑选回答问题的方式", "学生回答的方式", "教师回应的方式"};
    public static String processScaleId = "sys-process-scale-radio";


    //1.1 “提出问题的类型” 对应子问题
    public static String[] listProcessScaleOptionId1 = new String[]{"question1-option-1", "question1-option-2", "question1-option-3", "question1-option-4"};
    /**
     * Option ids and names are paired by index, as with the scale item arrays. Question 1 has four
     * options, and questions 2 to 4 have five each.
     */
    public static String[] listProcessScaleOptionName1 = new String[]{"是何类问题", "为何类问题", "如何类问题", "若何类问题"};
    public static String processScaleOptionQuesitionId1 = "scale-question-1";

    //1.2 “教师挑选回答问题的方式”对应子问题
    public static String[] listProcessScaleOptionId2 = new String[]{"question2-option-1", "question2-option-2", "question2-option-3", "question2-option-4", "question2-option-5"};
    public static String[] listProcessScaleOptionName2 = new String[]{"提问前先点名", "让学生齐答或自由答", "叫举手者答", "叫未举手者答", "鼓励学生提出问题"};
    public static String processScaleOptionQuesitionId2 = "scale-question-2";

    //1.3 学生回答的方式
    public static String[] listProcessScaleOptionId3 = new String[]{"question3-option-1", "question3-option-2", "question3-option-3", "question3-option-4", "question3-option-5"};
    public static String[] listProcessScaleOptionName3 = new String[]{"集体齐答", "讨论后汇报", "个别回答", "自由答", "无人回答"};
    public static String processScaleOptionQuesitionId3 = "scale-question-3";

    //1.4 教师回应的方式
    public static String[] listProcessScaleOptionId4 = new String[]{"question4-option-1", "question4-option-2", "question4-option-3", "question4-option-4", "question4-option-5"};
    public static String[] listProcessScaleOptionName4 = new String[]{"肯定回应", "否定回应", "无回应", "打断回答或教师代答", "重复学生回答并解释"};
    public static String processScaleOptionQuesitionId4 = "scale-question-4";

    public static Scale scale = null;

    private void initFile() {
    }

    /**
     * Replaces appListScale and mProcessScaleList with new objects on each call; anyone still
     * holding the old lists keeps the old objects.
     */
    public static void initScales() {

        appListScale = new ArrayList<Scale>();

        for (int i = 0; i < scaleIds.length; i++) {
            // Each built-in scale is marked as not custom. Its subject comes from scaleSubjects as
            // a number, so "4002" becomes 4002L for the math scale.
            Scale mScale = new Scale(scaleIds[i], scaleNames[i], Long.parseLong(scaleSubjects[i]));
            mScale.setCustom(false);

            // The case number is the scale's index in scaleIds, so a fifth id without a matching
            // case would give a scale with no items.
            switch (i) {
                case 0:
                    // k runs over the id array, and the name and parent arrays are read at the
                    // same k, so a shorter one throws ArrayIndexOutOfBoundsException during
                    // startup.
                    for (int k = 0; k < scaleItemChineseIds.length; k++) {
                        ScaleItem mScaleItem = new ScaleItem(scaleItemChineseIds[k], scaleItemChineseNames[k], scaleItemChineseScalesId);
                        mScaleItem.setParentId(parentChineseId[k]);
                        mScaleItem.setParentName(parentChineseName[k]);
                        mScale.getScaleItems().add(mScaleItem);
                    }
                    break;
                case 1:
                    for (int k = 0; k < scaleItemMathIds.length; k++) {
                        ScaleItem mScaleItem = new ScaleItem(scaleItemMathIds[k], scaleItemMathNames[k], scaleItemMathScalesId);
                        mScaleItem.setParentId(parentMathId[k]);
                        mScaleItem.setParentName(parentMathName[k]);

                        mScale.getScaleItems().add(mScaleItem);
                    }
                    break;
                case 2:
                    for (int k = 0; k < scaleItemEnglishIds.length; k++) {
                        ScaleItem mScaleItem = new ScaleItem(scaleItemEnglishIds[k], scaleItemEnglishNames[k], scaleItemEnglishScalesId);
                        mScaleItem.setParentId(parentEnglishId[k]);
                        mScaleItem.setParentName(parentEnglishName[k]);

                        mScale.getScaleItems().add(mScaleItem);
                    }
                    break;
                case 3:
                    for (int k = 0; k < scaleItemTongyongIds.length; k++) {
                        ScaleItem mScaleItem = new ScaleItem(scaleItemTongyongIds[k], scaleItemTongyongNames[k], scaleItemTongyongScalesId);
                        mScaleItem.setParentId(parentTongyongId[k]);
                        mScaleItem.setParentName(parentTongyongName[k]);

                        mScale.getScaleItems().add(mScaleItem);
                    }
                    break;
            }

            appListScale.add(mScale);

        }


        mProcessScaleList = new ArrayList<ProcessScale>();

        // A single radio-type process scale holds all four questions.
        ProcessScale mProcessScale = new ProcessScale();
        mProcessScale.setScaleType("radio");
        mProcessScale.setId(processScaleId);
        mProcessScale.setQuestion(new ArrayList<ProcessScaleQuestion>());

        for (int i = 0; i < listProcessScaleQuestionId.length; i++) {

            ProcessScaleQuestion mProcessScaleQuestion = new ProcessScaleQuestion();
            mProcessScaleQuestion.setId(listProcessScaleQuestionId[i]);
            mProcessScaleQuestion.setName(listProcessScaleQuestionName[i]);
            mProcessScaleQuestion.setProcessScaleId(processScaleId);
            mProcessScaleQuestion.setOptions(new ArrayList<ProcessScaleOption>());

            // The question is added before its options. Questions are appended in index order, so
            // getQuestion().get(i) below is this same question.
            mProcessScale.getQuestion().add(mProcessScaleQuestion);

            // The case number picks the option arrays, which are numbered one higher than the
            // question index.
            switch (i) {
                case 0:
                    for (int j = 0; j < listProcessScaleOptionId1.length; j++) {
                        ProcessScaleOption mProcessScaleOption = new ProcessScaleOption();
                        mProcessScaleOption.setId(listProcessScaleOptionId1[j]);
                        mProcessScaleOption.setName(listProcessScaleOptionName1[j]);
                        mProcessScaleOption.setQuestionId(processScaleOptionQuesitionId1);
                        mProcessScale.getQuestion().get(i).getOptions().add(mProcessScaleOption);
                    }
                    break;
                case 1:
                    for (int j = 0; j < listProcessScaleOptionId2.length; j++) {
                        ProcessScaleOption mProcessScaleOption = new ProcessScaleOption();
                        mProcessScaleOption.setId(listProcessScaleOptionId2[j]);
                        mProcessScaleOption.setName(listProcessScaleOptionName2[j]);
                        mProcessScaleOption.setQuestionId(processScaleOptionQuesitionId2);
                        mProcessScale.getQuestion().get(i).getOptions().add(mProcessScaleOption);
                    }
                    break;
                case 2:
                    for (int j = 0; j < listProcessScaleOptionId3.length; j++) {
                        ProcessScaleOption mProcessScaleOption = new ProcessScaleOption();
                        mProcessScaleOption.setId(listProcessScaleOptionId3[j]);
                        mProcessScaleOption.setName(listProcessScaleOptionName3[j]);
                        mProcessScaleOption.setQuestionId(processScaleOptionQuesitionId3);
                        mProcessScale.getQuestion().get(i).getOptions().add(mProcessScaleOption);
                    }
                    break;
                case 3:
                    for (int j = 0; j < listProcessScaleOptionId4.length; j++) {
                        ProcessScaleOption mProcessScaleOption = new ProcessScaleOption();
                        mProcessScaleOption.setId(listProcessScaleOptionId4[j]);
                        mProcessScaleOption.setName(listProcessScaleOptionName4[j]);
                        mProcessScaleOption.setQuestionId(processScaleOptionQuesitionId4);
                        mProcessScale.getQuestion().get(i).getOptions().add(mProcessScaleOption);
                    }
                    break;
            }

        }


        mProcessScaleList.add(mProcessScale);

    }

    /**
     * Built by initScales in scaleIds order, so index 0 is the Chinese scale and index 3 the
     * tongyong scale.
     */
    public static List<Scale> appListScale;


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so classes in secondary dex files can be loaded by the setup code.
        MultiDex.install(this);
    }

    /**
     * 开始录音并显示通知；正在录音时再次调用则取消通知并结束录音。
     *
     * @param tag         结束录音时所在的页面类型
     * @param mtag        开始录音的步骤
     * @param mDate       开始录音的时间
     * @param flagTeacher 是否把录音添加到全部步骤的记录中
     */
    public static void showNotification(int tag, int mtag, Date mDate, boolean flagTeacher) {


        // isAudio is the toggle: true takes the start branch and false the stop branch. Which
        // branch runs depends only on this flag, not on the arguments.
        if (isAudio) {
            File outputFile = ApplicationUtil.getOutputAudioFile();
            // A null file means the folder could not be made. The toast shows and no state
            // changes, so the next call tries to start again.
            if (outputFile == null) {
                Toast.makeText(context, R.string.start_jurisdiction, Toast.LENGTH_SHORT).show();
                return;
            }

            String id = "default";

            // Notification channels exist only from Android 8.0 (API 26); on earlier versions the
            // channel id given to the builder is not used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(id, "channel_name", NotificationManager.IMPORTANCE_DEFAULT);
                mNotificationManager.createNotificationChannel(channel);
            }

            //创建Notification对象
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, id);
            //小图标
            builder.setSmallIcon(R.drawable.appicon_common);
            // 状态栏显示的提示内容
            builder.setTicker(context.getResources().getString(R.string.tingkemaster_start_audio));
            // 展开显示的标题内容
            builder.setContentTitle(context.getResources().getString(R.string.tingkemaster_notification));
            //设置用户点击后任务栏通知消失
            builder.setAutoCancel(true);
            //设置显示的文本信息
            builder.setContentText(context.getResources().getString(R.string.recording));
            //设置通知时间为当前系统时间
            builder.setWhen(System.currentTimeMillis());
            // Asks for the default sound, vibration and lights along with the notification.
            builder.setDefaults(Notification.DEFAULT_ALL);
            Notification notification = builder.build();
            // Id 1 is also used by the cancel in the stop branch, so both must keep the same id.
            mNotificationManager.notify(1, notification);
            // The flag flips before recording begins, so even if startLuyin fails, the next call
            // takes the stop branch.
            isAudio = false;
            // 设置文件的存放路径
            String mFile =
                    outputFile.getAbsolutePath();
            // The uri and file are kept in static fields because stopLuyin, which runs on a later
            // call, needs them to build each Media.
            uri = Uri.parse("file://" + mFile);
            file = new File(mFile);
            startLuyin(mFile, mtag, mDate);
        } else {
            // Removes the notification posted with id 1 when recording started.
            mNotificationManager.cancel(1);
            isAudio = true;
            stopLuyin(tag, flagTeacher);
        }
    }


    /**
     * The recorder writes to the static file that showNotification has just set.
     */
    private static void startLuyin(String mFile, int mtag, Date mDate) {
        try {
            mMediaRecord = new MP3Recorder(file);
            try {
                mMediaRecord.start();
            } catch (Exception e) {
                // A failure in start() is only logged; startTag, mDate and the start toast still
                // follow.
                Log.e("TAG", "" + e.getMessage(), e);
            }
            startTag = mtag;
            ApplicationUtil.mDate = mDate;
            Toast.makeText(context, R.string.notification_start_audio, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            // Reached on a failure before start(), such as in the recorder's constructor; startTag
            // and mDate keep their old values.
            Toast.makeText(context, R.string.start_jurisdiction, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The tag and flagTeacher decide where the file is attached. flagTeacher true, or tag 1 when
     * it is false, adds a Media to every record of every section from startTag to the end of
     * AllLinkActivity.saveCourseRecord. Tag 3 adds one per section to
     * PenDrawActivity.listSectionMedia, tag 5 attaches nothing, and any other tag adds to the
     * first record of section startTag in PenCheckActivity.courseRecord.
     */
    private static void stopLuyin(int tag, boolean flagTeacher) {
        try {
            mMediaRecord.stop();
            // Cleared straight after stop, so a second stop without a new start fails on the line
            // above and lands in the catch.
            mMediaRecord = null;
            if (flagTeacher) {
                if (AllLinkActivity.saveCourseRecord != null && AllLinkActivity.saveCourseRecord.getSections() != null && startTag != -1) {
                    // For example, startTag 1 with four sections fills sections 1, 2 and 3. Each
                    // record gets its own Media with a new random UUID, all pointing at the same
                    // file.
                    for (int i = startTag; i < AllLinkActivity.saveCourseRecord.getSections().size(); i++) {
                        if (AllLinkActivity.saveCourseRecord.getSections().get(i).getRecords() != null) {
                            List<Record> list = AllLinkActivity.saveCourseRecord.getSections().get(i).getRecords();
                            for (int k = 0; k < list.size(); k++) {
                                // A record without a media list gets an empty one first, so the
                                // add below never meets null.
                                if (list.get(k).getMedia() == null) {
                                    list.get(k).setMedia(new ArrayList<Media>());
                                }
                                Media mMedia = new Media(uri, "audio", 0, file.getName(), file.length(), file, mDate, 1,
                                        UUID.randomUUID());
                                list.get(k).getMedia().add(mMedia);
                            }
                        }
                    }
                }
            } else {
                if (tag == 1) {
                    if (AllLinkActivity.saveCourseRecord != null && AllLinkActivity.saveCourseRecord.getSections() != null && startTag != -1) {
                        for (int i = startTag; i < AllLinkActivity.saveCourseRecord.getSections().size(); i++) {
                            if (AllLinkActivity.saveCourseRecord.getSections().get(i).getRecords() != null) {
                                List<Record> list = AllLinkActivity.saveCourseRecord.getSections().get(i).getRecords();
                                for (int k = 0; k < list.size(); k++) {
                                    if (list.get(k).getMedia() == null) {
                                        list.get(k).setMedia(new ArrayList<Media>());
                                    }
                                    Media mMedia = new Media(uri, "audio", 0, file.getName(), file.length(), file, mDate, 1,
                                            UUID.randomUUID());
                                    list.get(k).getMedia().add(mMedia);
                                }
                            }
                        }
                    }
                    // The returns for tags 1, 5 and 3 leave before the reset at the end, so uri,
                    // file, startTag and mDate keep their values after those stops; only the
                    // flagTeacher path and the last branch clear them.
                    return;
                } else if (tag == 5) {
                    return;
                } else if (tag == 3) {  //点读动作结束时，对点读的页面做停止处理
                    if (PenDrawActivity.listSectionMedia != null && startTag != -1) {
                        // mIndex is one below the current section number, and the loop includes
                        // it. startTag 2 with sectionNumber 5 gives media for sections 2, 3 and 4,
                        // each tagged with its section number.
                        int mIndex = ApplicationUtil.getInstance().getSectionNumber() - 1;
                        for (int i = startTag; i <= mIndex; i++) {
                            Media mMedia = new Media(uri, "audio", 0, file.getName(), file.length(), file, mDate, 1,
                                    UUID.randomUUID());
                            mMedia.setSectionNumber(i);
                            PenDrawActivity.listSectionMedia.add(mMedia);
                        }
                    }
                    return;
                } else {
                    if (PenCheckActivity.courseRecord != null && PenCheckActivity.courseRecord.getSections() != null && startTag != -1) {
                        // Only section startTag is used, and only the first record in it receives
                        // the media.
                        if (PenCheckActivity.courseRecord.getSections().get(startTag).getRecords() != null) {
                            List<Record> list = PenCheckActivity.courseRecord.getSections().get(startTag).getRecords();
                            if (list.get(0).getMedia() == null) {
                                list.get(0).setMedia(new ArrayList<Media>());
                            }
                            Media mMedia = new Media(uri, "audio", 0, file.getName(), file.length(), file, mDate, 1,
                                    UUID.randomUUID());
                            list.get(0).getMedia().add(mMedia);
                        }

                    }
                }
            }
            // Resets the recording state. With startTag at -1, every attach branch above skips
            // until a new recording starts.
            uri = null;
            file = null;
            startTag = -1;
            mDate = null;
        } catch (Exception e) {
            // Any exception, including one from stop, is logged, and the reset above is skipped.
            Log.e("TAG", "" + e.getMessage(), e);
        }
    }

    /**
     * Returns the file set for the latest recording; whether it is null after a stop depends on
     * which stopLuyin branch ran.
     */
    public static File getAudioFile() {
        return file;
    }

    public static Uri getAudioUri() {
        return uri;
    }

    /**
     * The file goes in the app's external Pictures directory under "TingKeMaster", and the
     * directory is created when missing. Returns null if the directory cannot be made. The name is
     * "VID_", then the date and time as yyyyMMdd_HHmmss, then ".mp3".
     */
    static File getOutputAudioFile() {
        File mediaStorageDir = null;
        try {
            mediaStorageDir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "TingKeMaster");
            Log.d("heyn", "Successfully created mediaStorageDir: " + mediaStorageDir);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("TingKeMaster", "Error in Creating mediaStorageDir: " + mediaStorageDir);
        }
        // 创建文件夹失败
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("TingKeMaster", "failed to create directory, check if you have the WRITE_EXTERNAL_STORAGE permission");
                return null;
            }
        }

        // The name has one-second resolution, so two files asked for within the same second get
        // the same path.
        String timeStamp =
                new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

        File mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_" + timeStamp + ".mp3");

        return mediaFile;
    }

    /**
     * onCreate sets instance, so once the app has started this returns the running Application
     * rather than making a new one.
     */
    public static ApplicationUtil getInstance() {
        if (instance == null)
            instance = new ApplicationUtil();
        return instance;
    }

    //添加Activity到容器中
    public void addActivity(Activity activity) {
        // An activity already in the list is not added twice. When the list is empty, the contains
        // check is skipped because it could not match.
        if (activitys != null && activitys.size() > 0) {
            if (!activitys.contains(activity)) {
                activitys.add(activity);
            }
        } else {
            activitys.add(activity);
        }
    }

    //遍历所有Activity并finish
    public void exit() {
        // Finishes every registered activity and then ends the process with System.exit(0), so
        // code after a call to exit does not run.
        if (activitys != null && activitys.size() > 0) {
            for (Activity activity : activitys) {
                activity.finish();
            }
        }
        System.exit(0);
    }


    /**
     * Compares className with the top activity of the most recent task. From Android 5.0,
     * getRunningTasks is deprecated and reports only the caller's own tasks, so this can tell only
     * whether one of this app's activities is on top. It returns false for a null context or an
     * empty name.
     */
    public static boolean isForeground(Context context, String className) {
        if (context == null || TextUtils.isEmpty(className))
            return false;

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        if (list != null && list.size() > 0) {
            ComponentName cpn = list.get(0).topActivity;
            if (className.equals(cpn.getClassName()))
                return true;
        }

        return false;
    }


    public CourseRecord getCourseRecord() {
        return courseRecord;
    }

    public void setCourseRecord(CourseRecord courseRecord) {
        this.courseRecord = courseRecord;
    }

    public void setCourseRecordMode66(CourseRecord courseRecord) {
        this.courseRecordMode66 = courseRecord;
    }

    public CourseRecord getCourseRecordMode66() {
        return courseRecordMode66;
    }

    public List<RecordTemp> getTemps() {
        return temps;
    }

    public void setTemps(List<RecordTemp> temps) {
        this.temps = temps;
    }

    public String getSecondDir() {
        return secondDir;
    }

    public int getSectionNumber() {
        return sectionNumber;
    }

    /**
     * The value set here bounds the pen-drawing media loop in stopLuyin, which reads it through
     * getInstance.
     */
    public void setSectionNumber(int sectionNumber) {
        this.sectionNumber = sectionNumber;
    }

    public void setSecondDir(String secondDir) {
        this.secondDir = secondDir;
    }


    public Long getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(Long pageIndex) {
        this.pageIndex = pageIndex;
    }

    public String getKeming() {
        return keming;
    }

    public void setKeming(String keming) {
        this.keming = keming;
    }

    public Outline getDanyuan() {
        return danyuan;
    }

    public void setDanyuan(Outline danyuan) {
        this.danyuan = danyuan;
    }

    public Outline getNianji() {
        return nianji;
    }

    public void setNianji(Outline nianji) {
        this.nianji = nianji;
    }

    public Outline getChubanshe() {
        return chubanshe;
    }

    public void setChubanshe(Outline chubanshe) {
        this.chubanshe = chubanshe;
    }

    public Outline getKemu() {
        return kemu;
    }

    public void setKemu(Outline kemu) {
        this.kemu = kemu;
    }

    public Outline getXueudan() {
        return xueudan;
    }

    public void setXueudan(Outline xueudan) {
        this.xueudan = xueudan;
    }

    /**
     * Instance-level pen name and address, kept apart from the static mPenName above; nothing here
     * copies one to the other.
     */
    public String penName;
    public String penAddress;

    public String getPenName() {
        return penName;
    }

    public void setPenName(String penName) {
        this.penName = penName;
    }

    public String getPenAddress() {
        return penAddress;
    }

    public void setPenAddress(String penAddress) {
        this.penAddress = penAddress;
    }

    /**
     * Reads the flag kept by the lifecycle callbacks below, not the task check done by
     * isForeground(Context, String).
     */
    public boolean isAppForeground() {
        return isForeground;
    }

    /**
     * 应用前后台监听
     */
    Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            // The first start while the count is zero marks the app as in front. For example, A
            // starts (count 1), B starts (2) and A stops (1), and the app is still in front.
            if (activityCount == 0) {
                isForeground = true;
                Log.d("isForegroundLog", "ApplicationUtil回到前台");
            }
            activityCount++;
        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Stopping the last started activity brings the count to zero and marks the app as in
            // the background; the count depends on every start being matched by a stop.
            activityCount--;
            if (activityCount == 0) {
                isForeground = false;
                Log.d("isForegroundLog", "ApplicationUtil退至后台");

            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Keeps activitys in step with destruction, so exit finishes only activities that have
            // not yet been destroyed.
            activitys.remove(activity);
        }
    };

    public static String getBuildType() {
        return buildType;
    }

    /**
     * Two independent reflective steps, each in its own try, so a failure in one does not stop the
     * other. The first only looks up a private constructor of PackageParser$Package and makes it
     * accessible. The second gets the current ActivityThread and sets its mHiddenApiWarningShown
     * field to true, which the Android 9 framework checks before showing its hidden-API warning
     * dialog.
     */
    public void closeAndroidPDialog(){
        try {
            Class aClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            // currentActivityThread is static, so it is invoked with a null receiver and returns
            // the process's ActivityThread, which the field below is set on.
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

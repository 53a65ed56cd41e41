/*
 * Shows one course record as an HTML page in a WebView and lets the user share that page as a
 * picture. newInstance packs the two modes and the record into arguments, and onCreate reads them
 * back. initView then wires the views, exposes JsInterface to the page as "AndroidWebView" and
 * loads the asset page. When the page finishes loading, MWebViewClient calls sendInfoToJs, which
 * fills the native header and footer, builds an adjusted copy of the record and hands it to the
 * page's render function. The page calls back into JsInterface to edit the record or to open
 * audio, video and images, and audio shares the one mMediaPlayer field that onDestroy releases.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.edu.pellazo.lcell.listenlessionsmaster.AllLinkActivity;
import cn.edu.pellazo.lcell.listenlessionsmaster.R;
import cn.edu.pellazo.lcell.listenlessionsmaster.ShareImageActivity;
import cn.edu.pellazo.lcell.listenlessionsmaster.ShowCheckPhotoActivity;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.CourseRecord;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.CourseRecordSection;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Media;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Record;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Score;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.user.User;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.DialogUtils;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.FileUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.TemplateManager;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.Util;
import cn.edu.pellazo.lcell.listenlessionsmaster.utils.DownloadUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.utils.ImageUtils;
import cn.edu.pellazo.lcell.listenlessionsmaster.utils.ToastUtils;
import cn.edu.pellazo.lcell.listenlessionsmaster.view.CircleImageView;
import cn.edu.pellazo.lcell.listenlessionsmaster.view.MyExaListview;
import cn.edu.pellazo.lcell.listenlessionsmaster.view.MyListview;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.liji.imagezoom.util.ImageZoom;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.codehaus.jackson.map.ObjectMapper;

public class RecordPreviewFragment extends Fragment implements View.OnClickListener, ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener {
    /**
     * Argument keys used by newInstance to write the bundle and by onCreate to read it back.
     */
    private static final String PARAM_CHOICE_MODE = "choice_mode";
    private static final String PARAM_DESIGN_MODE = "design_mode";
    private static final String PARAM_RECODE = "course_record";
    /**
     * These defaults stay in place when the fragment is created without arguments.
     */
    private int mChoiceMode = 0;
    private int mDesignMode = 0;
    private CourseRecord mCourseRecord = null;
    private WebView webView;
    private RelativeLayout rl1,rlShare,rlShareTop,rlShareBottom;
    private TextView tvTotal,tvYoudian,tvTaolundian,tvSikao,tvStFldsBtn,tvProcessScaleName,tv_cr_name,
            tv_cr_teacher_name,tv_cr_school_name,tv_bottom_teahcer_name,tv_bottom_teahcer_school,
            tv1,tv2,tv3,tvShare;
    private ScrollView scrollView;
    private MyExaListview mListview;
    /**
     * The single player shared by playMedia, edit and onDestroy; playMedia releases the old
     * instance before making a new one, so at most one is kept.
     */
    private MediaPlayer mMediaPlayer;
    private RelativeLayout infoLl;
    private MyListview mProcessListview;
    private CircleImageView circleImageView;
    private RelativeLayout rl_process;
    private Context mContext;
    private Activity mActivity;
    private ImageView ivWebView;
    private CheckBox ck1,ck2;
    /**
     * Compared with "userCr" in sendInfoToJs to choose the second argument passed to render.
     */
    private String type;

    /**
     * The record goes in as a Serializable, so the fragment holds a deserialized instance rather
     * than the caller's object once it is recreated from its arguments.
     */
    public static RecordPreviewFragment newInstance(int choiceMode, int designMode, CourseRecord courseRecord) {
        RecordPreviewFragment fragment = new RecordPreviewFragment();
        Bundle args = new Bundle();
        args.putInt(PARAM_CHOICE_MODE, choiceMode);
        args.putInt(PARAM_DESIGN_MODE, designMode);
        args.putSerializable(PARAM_RECODE, courseRecord);
        fragment.setArguments(args);
        return fragment;
    }

    public RecordPreviewFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mChoiceMode = getArguments().getInt(PARAM_CHOICE_MODE);
            mDesignMode = getArguments().getInt(PARAM_DESIGN_MODE);
            mCourseRecord = (CourseRecord) getArguments().getSerializable(PARAM_RECODE);
        }
        // The context and activity are cached here once; onClick, JsInterface and the share
        // listener use these fields instead of asking the fragment again.
        mContext = getContext();
        mActivity = getActivity();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_record_preview, container, false);
        initView(view);

        return view;
    }

    private void initView(View v) {
        webView = (WebView) v.findViewById(R.id.web_view);
        rl1 = (RelativeLayout) v.findViewById(R.id.rl1);
        rlShare = (RelativeLayout) v.findViewById(R.id.rl_share);
        rlShareTop = (RelativeLayout) v.findViewById(R.id.rl_share_top);
        rlShareBottom = (RelativeLayout) v.findViewById(R.id.rl_share_bottom);
        tv_bottom_teahcer_name = (TextView) v.findViewById(R.id.tv_bottom_teahcer_name);
        tv_bottom_teahcer_school = (TextView) v.findViewById(R.id.tv_bottom_teahcer_school);
        tvTotal = (TextView) v.findViewById(R.id.tv_total);
        tvShare = (TextView) v.findViewById(R.id.tv_share);
        circleImageView = (CircleImageView) v.findViewById(R.id.iv_teacher_touxiang);
        tvShare.setOnClickListener(this);
        scrollView = (ScrollView) v.findViewById(R.id.scroll_view);
        tvYoudian = (TextView) v.findViewById(R.id.tv_youdian);
        tvTaolundian = (TextView) v.findViewById(R.id.tv_taolun);
        tvSikao = (TextView) v.findViewById(R.id.tv_gerensikao);
        mListview = (MyExaListview) v.findViewById(R.id.listview);
        infoLl = (RelativeLayout) v.findViewById(R.id.info_ll);
        mProcessListview = (MyListview)v.findViewById(R.id.lv_process);
        tvStFldsBtn = (TextView) v.findViewById(R.id.tv_st_flds_btn);
        tvProcessScaleName = (TextView)v.findViewById(R.id.tv_process_name);
        rl_process = (RelativeLayout) v.findViewById(R.id.rl_process);
        tv_cr_name = (TextView)v.findViewById(R.id.tv_cr_name);//课程名称
        tv_cr_teacher_name = (TextView)v.findViewById(R.id.tv_cr_teacher_name);//老师名称
        tv_cr_school_name = (TextView)v.findViewById(R.id.tv_cr_school_name);//学校名称
        ivWebView = (ImageView)v.findViewById(R.id.iv_webview);//webview转换为ImageView
        ck1 = (CheckBox)v.findViewById(R.id.ck1);
        ck2 = (CheckBox)v.findViewById(R.id.ck2);
        tv1 = (TextView)v.findViewById(R.id.tv1);
        tv2 = (TextView)v.findViewById(R.id.tv2);
        tv3 = (TextView)v.findViewById(R.id.tv3);


        /**
         * 设置WebView属性，能够执行Javascript脚本
         */
        webView.getSettings().setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes each load read the asset page fresh instead of from the WebView
        // cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setAllowFileAccess(true);

        // The page reaches this object as window.AndroidWebView, and only the methods marked
        // @JavascriptInterface can be called from script.
        webView.addJavascriptInterface(new JsInterface(mContext), "AndroidWebView");
        UUID.randomUUID();
        // The page renders nothing until sendInfoToJs runs from onPageFinished and calls render
        // with the record.
        webView.loadUrl("file:///android_asset/index.html");

        webView.setWebViewClient(new MWebViewClient());

    }

    /**
     * Returning true consumes the tap, so groups expanded by initList cannot be collapsed by the
     * user.
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

        return true;
    }

    /**
     * Returning false leaves child clicks to the list's default handling.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View view, int groupPosition,
                                int childPosition, long id) {

        return false;
    }

    /**
     * 播放语音
     *
     * @param filePath 语音文件的路径
     */
    private void playLuyin(String filePath) {
        playMedia(filePath);
    }

    /**
     * prepare() is synchronous, so for a remote URL the calling thread waits until enough data is
     * buffered; any failure is only logged and nothing plays.
     */
    private void playMedia(String fileName) {
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
            }
            mMediaPlayer = new MediaPlayer();
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.setDataSource(fileName);
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (Exception e) {
            Log.e("tag", "" + e.getMessage(), e);
        }
    }

    Uri clickUri = null;

    @Override
    public void onClick(View view) {
        // Only the share button is handled here; the fragment is its click listener through
        // initView.
        switch (view.getId()) {
            case R.id.tv_share:
                //权限检查
                if (ContextCompat.checkSelfPermission(mContext,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    // The WebView is captured as a bitmap and placed in ivWebView inside the
                    // scroll view, between the optional header and footer, so that the whole
                    // scroll view can be shot as one picture.
                    Bitmap bmWebView = ImageUtils.captureWebViewLollipop(webView);
                    scrollView.setVisibility(View.VISIBLE);
                    // ck1 decides whether the header block appears in the shared picture and ck2
                    // decides the same for the footer.
                    if (ck1.isChecked()){
                        rlShareTop.setVisibility(View.VISIBLE);
                    }else{
                        rlShareTop.setVisibility(View.GONE);
                    }
                    if (ck2.isChecked()){
                        rlShareBottom.setVisibility(View.VISIBLE);
                    }else{
                        rlShareBottom.setVisibility(View.GONE);
                    }
                    ivWebView.setImageBitmap(bmWebView);
                    ViewTreeObserver vte = ivWebView.getViewTreeObserver();
                    // The shot waits for a layout pass so the ImageView has been measured with the
                    // new bitmap and the header and footer visibility. After the shot the listener
                    // removes itself and the scroll view is hidden again.
                    vte.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // After the scroll view is set to GONE, any later layout pass does
                            // nothing here, so only one picture is saved and one share screen
                            // opened per tap.
                            if (scrollView.getVisibility()!=View.GONE){
                                ShareImageActivity.startIntent(mContext,FileUtil.saveBitmap(mContext,
                                        ImageUtils.shotScrollView(scrollView)));
                                scrollView.setVisibility(View.GONE);
                                ivWebView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                        }
                    });
                    // The checkboxes are cleared right away, but the visibility of the header and
                    // footer was already set above, so the picture keeps the choices made at tap
                    // time.
                    ck1.setChecked(false);
                    ck2.setChecked(false);
                } else {
                    // 申请授权。
                    ActivityCompat.requestPermissions(mActivity, new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                }
                break;

        }
    }


    /**
     * Asset URLs load inside the WebView. Any other URL goes to an outside app through an
     * ACTION_VIEW intent with the browsable category, with the component and selector cleared so
     * only normal browsable matching picks the app. It returns true in every case, so the WebView
     * never navigates to a non-asset URL itself.
     */
    private class MWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url != null && url.startsWith("file:///android_asset/")) {
                view.loadUrl(url);
                return true;
            }
            if (url != null) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    view.getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // If no app can open the link, the error is logged and the page stays where it
                    // is.
                    Log.e("tag", "" + e.getMessage(), e);
                }
            }
            return true;
        }

        /**
         * 当前WebView加载完成的回调
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // This runs after every finished load, including asset pages opened by
            // shouldOverrideUrlLoading, so the record is rendered again each time.
            sendInfoToJs();
            Log.d("fin","true");
        }
    }

    public void sendInfoToJs() {
        ObjectMapper mapper = new ObjectMapper();
        try {
            // These native sections are hidden because the record is drawn by the web page; only
            // the share header and footer are filled in below.
            rl1.setVisibility(View.GONE);
            infoLl.setVisibility(View.GONE);
            rl_process.setVisibility(View.GONE);
            //teacher settting
            if (mCourseRecord.getTeacher() != null) {
                User teacher = mCourseRecord.getTeacher();
                tv_cr_teacher_name.setText(Util.getUserName(teacher));
                // The placeholder text is set first and replaced only when the teacher has a
                // non-empty school.
                tv_cr_school_name.setText("暂无");
                if (teacher.getSchool() != null && !teacher.getSchool().equals("")) {
                    tv_cr_school_name.setText(teacher.getSchool());
                }
            }

            tv_cr_name.setText(Util.getCrTitle(mCourseRecord));
            // The footer and avatar show the user who is logged into the app, not the record's
            // teacher.
            User shareUser = ApplicationUtil.user;
            if(shareUser.getPhotoMedium() != null){
                //加载头像
                Glide.with(this)
                        .load(shareUser.getPhotoMedium())
                        .error(R.drawable.ic_default_user)
                        .into(circleImageView);
            }
            tv_bottom_teahcer_name.setText(Util.getUserName(shareUser));
            if(shareUser.getSchool() != null ){
                tv_bottom_teahcer_school.setText(shareUser.getSchool());
            }


            // mode 66 下去掉内容全为空的环节
            Gson gson = new Gson();
            // The Gson round trip makes a deep copy, so the pruning and the duration change below
            // never touch mCourseRecord. edit and media still work on mCourseRecord, and media
            // finds items by id, so removed sections do not shift what it finds.
            String jsonRecord = gson.toJson(mCourseRecord);
            CourseRecord recordCopy = gson.fromJson(jsonRecord, CourseRecord.class);

            // In mode 66 a section is dropped when its first record has an empty name, interact
            // and rethink. Only the first record is checked, so a section is removed even if later
            // records hold content.
            if (recordCopy.getMode() == 66) {
                Iterator<CourseRecordSection> iterator = recordCopy.getSections().iterator();
                while (iterator.hasNext()) {
                    CourseRecordSection section = iterator.next();
                    if (section.getRecords().get(0).getName().equals("")
                            && section.getRecords().get(0).getInteract().equals("")
                            && section.getRecords().get(0).getRethink().equals("")) {
                        iterator.remove();
                    }
                }
            }

            String jsonMedia = "";
            if(recordCopy.getSections() != null){
            for (CourseRecordSection section : recordCopy.getSections()) {
                if(section.getRecords() != null){
                for (Record record : section.getRecords()) {
                    // Durations are stored in milliseconds and the page is given seconds; for
                    // example 90000 becomes 90.
                    record.setDuration(record.getDuration()/1000);//将ms转换为s
                }
            }
            }
                for (int i =0; i < recordCopy.getSections().size(); i++) {
                    CourseRecordSection section = recordCopy.getSections().get(i);
                    for (int j =0; j < section.getRecords().size(); j++) {
                        Record record = section.getRecords().get(j);
                        if(record.getMedia() != null){
                            for (int k =0; k < record.getMedia().size(); k++) {
                                Media  media = record.getMedia().get(k);
                                if(media.getFile() != null ){
                                    jsonMedia = "file://";
                                    if(media.getType().equals("video")){
                                        jsonMedia += media.getImage();
                                    }else {
                                        jsonMedia += media.getFile().getAbsolutePath();
                                    }
                                    media.setJsPATH(jsonMedia);//文件路径
                                }

                                // Remote photos and doodles without a URL get one built from their
                                // id and name, so the page can load them from the server.
                                if(media.getUrl() == null) {
                                    if (media.getType().equals("doodle") || media.getType().equals("photo")) {
                                        media.setUrl(getMediaUrlById(media));
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The literal is on the left, so a null type gives true, and only "userCr" gives
            // false.
            boolean tag = !("userCr".equals(type));
            String json = mapper.writeValueAsString(recordCopy);
            Log.d("msg", json);
            // The copy is serialized with Jackson and inlined as a script literal, for example
            // render({...},true).
            String script = "render(" + json + "," + tag + ")";
            // evaluateJavascript exists from API 19 on. Older versions run the script as a
            // javascript: URL, which gets URL-decoded, so each "%" is escaped to "%25" to keep
            // text such as "50%" unchanged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript(script, null);
            } else {
                webView.loadUrl("javascript:" + script.replace("%", "%25"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The group arrow is removed, clicks are routed to this fragment, and one group per score is
     * expanded. Because onGroupClick consumes taps, the groups stay open.
     */
    private void initList(MyExaListview mListview, List<Score> list) {
        mListview.setGroupIndicator(null);
        mListview.setOnGroupClickListener(this);
        mListview.setOnChildClickListener(this);
        for (int i = 0; i < list.size(); i++) {
            mListview.expandGroup(i);
        }


    }

    @Override
    public void onDestroy() {
        // The WebView is detached from its parent before destroy() so the view hierarchy no longer
        // holds it.
        if (webView != null) {
            ViewGroup v = ((ViewGroup) webView.getParent());
            if (v != null) {
                v.removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
        }
        // stop() throws IllegalStateException when the player is in a state that cannot stop, such
        // as after a failed prepare, so it is caught, and release still runs afterwards.
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
            }
        } catch (IllegalStateException e) {

        }
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * The page script calls these methods on a WebView-owned thread, not the UI thread; media
     * therefore posts back to the UI thread before showing images.
     */
    private class JsInterface {
        private Context mContext;

        public JsInterface(Context context) {
            mContext = context;
        }

        @JavascriptInterface
        public void edit(String secitonId, String recordId) {
            if (mCourseRecord.isSample()) {
                // 范例不可编辑
                ToastUtils.showShortToast(getContext(), R.string.course_not_edit);
            } else {
                try {
                    if (mMediaPlayer != null) {
                        mMediaPlayer.stop();
                    }
                } catch (IllegalStateException e) {

                }
                Intent intent = new Intent(mContext, AllLinkActivity.class);
                intent.putExtra("recordId", mCourseRecord.getId());
                intent.putExtra("crMode", 3);
                intent.putExtra("choiceMode", mChoiceMode);

                Bundle bundle = new Bundle();
                bundle.putSerializable("courseRecord", mCourseRecord);
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
                Log.e("TAG","section:"+secitonId+";record:"+recordId);
            }
        }

        @JavascriptInterface
        public void media(String sectionId, String recordId, String mediaIndex, String type, String mediaId) {
            Media media = null;
            int sectionPos = 0;
            int recordPos = 0;
            int mediaPos = 0;
            if (mCourseRecord != null && mCourseRecord.getSections() != null) {
                search:
                for (int i = 0; i < mCourseRecord.getSections().size(); i++) {
                    if (mCourseRecord.getSections().get(i).getRecords() != null) {
                        for (int j = 0; j < mCourseRecord.getSections().get(i).getRecords().size(); j++) {
                            if (mCourseRecord.getSections().get(i).getRecords().get(j).getMedia() != null) {
                                for (int k = 0; k < mCourseRecord.getSections().get(i).getRecords().get(j).getMedia().size(); k++) {
                                    if (mCourseRecord.getSections().get(i).getRecords().get(j).getMedia().get(k).getId() != null
                                            && mCourseRecord.getSections().get(i).getRecords().get(j).getMedia().get(k).getId().equals(mediaId)) {
                                        media = mCourseRecord.getSections().get(i).getRecords().get(j).getMedia().get(k);
                                        sectionPos = i;
                                        recordPos = j;
                                        mediaPos = k;
                                        break search;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            if (media != null) {
                switch (media.getType()) {
                    case "audio":
                        // Local audio plays from its own file. Otherwise the /sdcard/TingkeDashi
                        // folder is searched for a file named exactly the media id, and only when
                        // none is found is the remote URL streamed.
                        if (media.getLocal() == 1) {
                            playLuyin(media.getFile().getPath());
                        } else {
                            File file = new File("/sdcard/TingkeDashi");
                            File[] files = file.listFiles();
                            boolean isLocalFile = false;
                            if (files != null) {
                                int size = files.length;
                                for (int i = 0; i < size; i++) {
                                    File cFile = files[i];
                                    String name = cFile.getName();
                                    if (name.equals(media.getId())) {
                                        isLocalFile = true;
                                        playLuyin(cFile.getPath());
                                        break;
                                    }
                                }
                            }
                            if (!isLocalFile) {
                                playLuyin(media.getUrl());
                            }
                        }
                        break;
                    case "video":
                        final Intent intent = new Intent(mContext, ShowCheckPhotoActivity.class);
                        // Local video opens straight in ShowCheckPhotoActivity with a slide
                        // animation. Remote video is first downloaded into /sdcard/TingkeDashi as
                        // "<id>.mp4" and then shown from that file.
                        if (media.getLocal() == 1) {
                            intent.putExtra("media", media);
                            intent.putExtra("type", media.getType());
                            intent.putExtras(intent);
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
                        } else {
                            String name = media.getId() + ".mp4";
                            DownloadUtil.get().download(media.getUrl(), "/sdcard/TingkeDashi", name, new DownloadUtil.OnDownloadListener() {
                                @Override
                                public void onDownloadSuccess(final File file) {
                                    if (file != null) {
                                        try {
                                            ShowCheckPhotoActivity.startShowVideo(getActivity(), file);
                                        } catch (Exception e) {
                                            Log.e("TAG_erro", "" + e.getMessage(), e);
                                        }

                                    }

                                }

                                @Override
                                public void onDownloading(int progress) {

                                }

                                @Override
                                public void onDownloadFailed(final Exception e) {
                                    Log.e("TAG_erro", "" + e.getMessage(), e);
                                    DialogUtils.dismiss();
                                }
                            });
                        }

                        break;
                    case "doodle":
                    case "photo":
                        // The zoom viewer gets the image URLs of every photo and doodle in the
                        // tapped item's record, and arr_list maps a position in the media list to
                        // a position among those images. For media [audio, photo, doodle], tapping
                        // the doodle (mediaPos 2) gives arr_list[2] = 1, so the viewer opens on
                        // the second image.
                        Record record = mCourseRecord.getSections().get(sectionPos).getRecords().get(recordPos);
                        List<Media> medias = record.getMedia();
                        final List<String> media_list = new ArrayList<String>();
                        final int[] arr_list = new int[medias.size()];
                        int index = 0;
                        for (int i = 0; i < medias.size(); i++) {
                            Media tempMedia = medias.get(i);
                            boolean tempOk = tempMedia.getType().equals("doodle") || tempMedia.getType().equals("photo");// 保证是图片或者涂鸦
                            if (tempOk) {
                                String tempUrl = "";
                                if (tempMedia.getLocal() != 1) {
                                    if (tempMedia.getUrl() != null) {
                                        tempUrl = tempMedia.getUrl();
                                    } else {
                                        String url = getMediaUrlById(tempMedia);
                                        tempUrl = url;
                                    }
                                } else {
                                    // Local images are passed as file Uri strings, and remote ones
                                    // as their URL, or as one built from their id when the URL is
                                    // missing.
                                    tempUrl = Uri.fromFile(tempMedia.getFile()) + "";
                                }
                                media_list.add(tempUrl);
                                arr_list[i] = index;
                                index++;
                            }
                        }
                        final int fmPosition = arr_list[mediaPos];
                        // ImageZoom.show must run on the UI thread, so the call is posted through
                        // runOnUiThread instead of running on the bridge thread.
                        new Thread() {
                            @Override
                            public void run() {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ImageZoom.show(mContext, fmPosition, media_list);
                                    }
                                });
                            }
                        }.start();

                        break;
                }
            }
        }
        @JavascriptInterface
        public void printLog(String string) {
            Log.d("RecordPreviewLog", string);
        }

    }

    /**
     * Returns null when the media has no id. Otherwise it returns the server base followed by
     * /tingke/media/download/<id>/<name>; for example, id abc and name p.jpg give
     * <base>/tingke/media/download/abc/p.jpg.
     */
    private String getMediaUrlById(Media media) {
        String strUrl = null;

        if (media.getId() != null) {
            strUrl = TemplateManager.getBaseUrl() + "/tingke/media/download/" + media.getId() + "/" + media.getName();
        }
        return strUrl;
    }
}

/*
 * Shows one course record as an HTML page from the app's assets inside a WebView, with native
 * header, score, process-scale and share panels around it, chosen by the "type" intent extra.
 * sendInfoToJs picks the record, either from the static AllLinkActivity.saveCourseRecord or from
 * intent extras, fills the native views, then prepares a Gson copy and passes it as JSON to the
 * page's render function. It runs from onStart and again when the page finishes loading. The page
 * calls back through JsInterface to edit a record, play or open a medium, or log. All playback
 * goes through the single mMediaPlayer field, which playMedia and onDestroy change under the
 * activity's lock.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.pellazo.lcell.listenlessionsmaster.adapter.HistoryScaleAdapter;
import cn.edu.pellazo.lcell.listenlessionsmaster.adapter.PreviewScoreAdapter;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.CourseRecord;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.CourseRecordSection;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Media;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.OptionResult;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.ProcessScale;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.ProcessScaleOption;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.ProcessScaleQuestion;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Record;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Score;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.user.User;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.DialogUtils;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.FileUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.Util;
import cn.edu.pellazo.lcell.listenlessionsmaster.utils.DownloadUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.utils.ImageUtils;
import cn.edu.pellazo.lcell.listenlessionsmaster.view.CircleImageView;
import cn.edu.pellazo.lcell.listenlessionsmaster.view.MyExaListview;
import cn.edu.pellazo.lcell.listenlessionsmaster.view.MyListview;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.liji.imagezoom.util.ImageZoom;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * Besides its own buttons, the activity listens to the expandable score list, so group clicks can
 * be consumed and every group stays expanded.
 */
public class PreviewActivity extends BaseActivity implements View.OnClickListener, ExpandableListView.OnGroupClickListener,
        ExpandableListView.OnChildClickListener {
    private String TAG = "PreviewActivityLog";

    private WebView webView;
    private RelativeLayout rlShare;
    private ImageView back;
    /**
     * Read once in onCreate and compared in sendInfoToJs and JsInterface.edit; if the extra is
     * absent, the first equals call in sendInfoToJs throws inside its try, and the page is not
     * rendered.
     */
    private String type;
    private MyExaListview mListview;
    /**
     * Field initialisers run during construction, before onCreate, and this context is later
     * handed to JsInterface and used for its toasts.
     */
    private Context mContext = this;
    private PopupWindow popupWindow;
    private PopupWindow newPopupWindow;
    private ScrollView scrollView;
    private MyListview mProcessListview;
    private RelativeLayout rl_process;
    private RelativeLayout rl1;
    private RelativeLayout infoLl;
    private RelativeLayout rlShareTop;
    private RelativeLayout rlShareBottom;
    private CheckBox ck1;
    private CheckBox ck2;
    private TextView tv_bottom_teahcer_school;
    private TextView tv_bottom_teahcer_name;
    private TextView tvShare;
    private TextView tvTotal;
    private TextView tvYoudian;
    private TextView tvTaolundian;
    private TextView tvSikao;
    private TextView tvStFldsBtn;
    private TextView tvProcessScaleName;
    private TextView tv1;
    private TextView tv2;
    private TextView tv3;
    private TextView tv_cr_name;
    private TextView tv_cr_teacher_name;
    private TextView tv_cr_school_name;
    private CircleImageView circleImageView;
    private Bitmap topBitmap;
    private Bitmap bottomBitmap;
    Uri clickUri = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationUtil.getInstance().addActivity(this);
        // Whole-document drawing has to be switched on before any WebView exists, so it comes
        // before setContentView inflates the layout; it lets the share capture draw the full page
        // and not just the part on screen.
        if (Build.VERSION.SDK_INT >= 21) {
            WebView.enableSlowWholeDocumentDraw();
        }
        setContentView(R.layout.activity_preview);
        type = getIntent().getStringExtra("type");
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        webView = (WebView) findViewById(R.id.web_view);
        rl1 = (RelativeLayout) findViewById(R.id.rl1);
        rlShare = (RelativeLayout) findViewById(R.id.rl_share);
        rlShareTop = (RelativeLayout) findViewById(R.id.rl_share_top);
        rlShareBottom = (RelativeLayout) findViewById(R.id.rl_share_bottom);
        tv_bottom_teahcer_name = (TextView) findViewById(R.id.tv_bottom_teahcer_name);
        tv_bottom_teahcer_school = (TextView) findViewById(R.id.tv_bottom_teahcer_school);
        tvTotal = (TextView) findViewById(R.id.tv_total);
        tvShare = (TextView) findViewById(R.id.tv_share);
        circleImageView = (CircleImageView) findViewById(R.id.iv_teacher_touxiang);
        tvShare.setOnClickListener(this);
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        tvYoudian = (TextView) findViewById(R.id.tv_youdian);
        tvTaolundian = (TextView) findViewById(R.id.tv_taolun);
        tvSikao = (TextView) findViewById(R.id.tv_gerensikao);
        mListview = (MyExaListview) findViewById(R.id.listview);
        infoLl = (RelativeLayout) findViewById(R.id.info_ll);
        mProcessListview = (MyListview) findViewById(R.id.lv_process);
        tvStFldsBtn = (TextView) findViewById(R.id.tv_st_flds_btn);
        tvProcessScaleName = (TextView) findViewById(R.id.tv_process_name);
        rl_process = (RelativeLayout) findViewById(R.id.rl_process);
        tv_cr_name = (TextView) findViewById(R.id.tv_cr_name);
        tv_cr_teacher_name = (TextView) findViewById(R.id.tv_cr_teacher_name);
        tv_cr_school_name = (TextView) findViewById(R.id.tv_cr_school_name);
        ck1 = (CheckBox) findViewById(R.id.ck1);
        ck2 = (CheckBox) findViewById(R.id.ck2);
        tv1 = (TextView) findViewById(R.id.tv1);
        tv2 = (TextView) findViewById(R.id.tv2);
        tv3 = (TextView) findViewById(R.id.tv3);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setAllowFileAccess(true);
        // The bridge is registered before the first loadUrl so that page sees it; the script
        // reaches these methods under the name "AndroidWebView".
        webView.addJavascriptInterface(new JsInterface(mContext), "AndroidWebView");
        UUID.randomUUID();
        webView.loadUrl("file:///android_asset/index.html");
        webView.setWebViewClient(new MWebViewClient());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * On the first start the page may still be loading and render may not exist yet, which is why
     * onPageFinished repeats the call; on later starts, such as coming back from another screen,
     * this call re-renders from the current data.
     */
    @Override
    protected void onStart() {
        super.onStart();
        sendInfoToJs();
    }

    /**
     * One player shared by bridge calls, the back paths and onDestroy; playMedia and onDestroy
     * change it under the activity's lock, while the back handlers and edit only stop it and
     * ignore IllegalStateException from a player that is unprepared or released.
     */
    private MediaPlayer mMediaPlayer;

    /**
     * Callers pass either a local file path or a remote URL; both go to setDataSource unchanged.
     */
    private void playLuyin(String name) {
        playMedia(name);
    }

    /**
     * Releases any previous player first, so only one clip plays at a time. prepare() is
     * synchronous, so a remote URL blocks the caller until it is buffered. Any failure is only
     * logged, and no clip plays. It runs on the bridge thread and holds the activity's lock, which
     * onDestroy takes to release the player, and a clip prepared after the screen began to close
     * does not start.
     */
    private synchronized void playMedia(String url) {
        try {
            // stop the previous clip so two recordings never play at once
            if (mMediaPlayer != null) {
                try {
                    if (mMediaPlayer.isPlaying())
                        mMediaPlayer.stop();
                    mMediaPlayer.release();
                } catch (IllegalStateException e) {}
            }
            mMediaPlayer = new MediaPlayer();
            if (mMediaPlayer.isPlaying())
                mMediaPlayer.stop();
            mMediaPlayer.setDataSource(url);
            mMediaPlayer.prepare();
            if (!isFinishing())
                mMediaPlayer.start();
        } catch (Exception e) {
            Log.e("tag", "" + e.getMessage(), e);
        }
    }

    /**
     * Keeps navigation between packaged asset pages inside this WebView and hands every other URL
     * to the system through ACTION_VIEW; every branch returns true, so the WebView does not load a
     * URL on its own.
     */
    private class MWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (isAssetUrl(url)) {
                view.loadUrl(url);
            } else {
                try {
                    // If no app can handle the URL, startActivity throws; the exception is logged,
                    // and the link does nothing.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    Log.e(TAG, "" + e.getMessage(), e);
                }
            }
            return true;
        }

        private boolean isAssetUrl(String url) {
            if (url == null) {
                return false;
            }
            Uri uri = Uri.parse(url);
            String path = uri.getPath();
            return "file".equalsIgnoreCase(uri.getScheme()) && path != null
                    && path.startsWith("/android_asset/") && !path.contains("..");
        }

        // page loaded: hand the course record to the page script
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            sendInfoToJs();
            Log.d("fin", "true");
        }
    }


    /**
     * Null until sendInfoToJs assigns it; the scale click listeners and the bridge read whichever
     * record was assigned last, and it is the original record, not the render copy.
     */
    private CourseRecord courseRecord = null;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // Playback is only stopped here; the player is released in onDestroy after finish.
                try {
                    if (mMediaPlayer != null) {
                        mMediaPlayer.stop();
                    }
                }catch (IllegalStateException e){}
                finish();
                break;
            case R.id.tv_share:
                int REQUEST_EXTERNAL_STORAGE = 100;
                // Without the storage permission, this tap only requests it and produces no image.
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE);
                } else {
                    // The bitmap from the WebView is taken while the share panel is still hidden,
                    // then placed in the panel's image view below the optional header and footer.
                    Bitmap bmWebView = ImageUtils.captureWebViewLollipop(webView);
                    scrollView.setVisibility(View.VISIBLE);
                    // The two check boxes choose whether the teacher and course header and the
                    // current user footer appear in the shared image.
                    if (ck1.isChecked()) {
                        rlShareTop.setVisibility(View.VISIBLE);
                    } else {
                        rlShareTop.setVisibility(View.GONE);
                    }
                    if (ck2.isChecked()) {
                        rlShareBottom.setVisibility(View.VISIBLE);
                    } else {
                        rlShareBottom.setVisibility(View.GONE);
                    }
                    ImageView ivWebView = (ImageView) findViewById(R.id.iv_webview);
                    ivWebView.setImageBitmap(bmWebView);
                    ViewTreeObserver vte = ivWebView.getViewTreeObserver();
                    // The new bitmap only has its size after the next layout pass, so the
                    // screenshot of the scroll view is taken from a global layout listener, not
                    // right after setImageBitmap.
                    vte.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @SuppressWarnings("deprecation")
                        @Override
                        public void onGlobalLayout() {
                            // The visibility check makes the listener act only while the share
                            // panel is shown; hiding the panel after saving keeps later layout
                            // passes from capturing again.
                            if (scrollView.getVisibility() != View.GONE) {
                                ShareImageActivity.startIntent(PreviewActivity.this, FileUtil.saveBitmap(PreviewActivity.this, ImageUtils.shotScrollView(scrollView)));
                                PreviewActivity.this.scrollView.setVisibility(View.GONE);
                            }
                        }
                    });
                    // Header and footer visibility were already set above, so clearing the boxes
                    // here does not change this capture; the next share starts with both
                    // unchecked.
                    ck1.setChecked(false);
                    ck2.setChecked(false);
                }
                break;
        }
    }

    /**
     * Does the same as the back button and finishes directly, without calling the superclass
     * handler.
     */
    public void onBackPressed() {
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
            }
        }catch (IllegalStateException e){}
        finish();
    }

    /**
     * Fills the native views by type, then sends a prepared copy of the record to the page.
     * "AllClassActivity" and "AllLinkActivity" read the static record and fill only the share
     * header and footer; "uploading" and "userCr" read the "courseRecord" extra and hide the
     * panels; "resource" reads "cr" and fills the scale, info lines and evaluation. Any other type
     * leaves courseRecord as it was, and a null record makes the copy null, so the mode check
     * throws and nothing renders. Every exception is only printed.
     */
    public void sendInfoToJs() {
        try {
            if(type.equals("AllClassActivity") || type.equals("AllLinkActivity")) {
                // The static field is read again on every call, so changes made to it elsewhere
                // show up on the next onStart.
                courseRecord = AllLinkActivity.saveCourseRecord;
                rl1.setVisibility(View.GONE);
                infoLl.setVisibility(View.GONE);
                rl_process.setVisibility(View.GONE);
                if(courseRecord.getTeacher() != null) {
                    User user = courseRecord.getTeacher();
                    tv_cr_teacher_name.setText(Util.getUserName(user));
                    // The placeholder school text is replaced only when the teacher has a
                    // non-empty school.
                    tv_cr_school_name.setText("暂无");
                    if(user.getSchool() != null && !user.getSchool().equals("")) {
                        tv_cr_school_name.setText(user.getSchool());
                    }
                }
                tv_cr_name.setText(Util.getCrTitle(courseRecord));
                // The footer describes the user held in ApplicationUtil.user, not the record's
                // teacher; Glide shows the default avatar if the photo fails to load.
                User user = ApplicationUtil.user;
                if (user.getPhotoMedium() != null) {
                    Glide.with(this).load(user.getPhotoMedium()).error(R.drawable.ic_default_user).into(circleImageView);
                }
                tv_bottom_teahcer_name.setText(Util.getUserName(user));
                if(user.getSchool() != null) {
                    tv_bottom_teahcer_school.setText(user.getSchool());
                }
            }else if (type.equals("uploading")) {
                courseRecord = (CourseRecord) getIntent().getExtras().getSerializable("courseRecord");
                rl1.setVisibility(View.GONE);
                infoLl.setVisibility(View.GONE);
                rl_process.setVisibility(View.GONE);
            } else if (type.equals("resource")) {
                rlShare.setVisibility(View.GONE);
                courseRecord = (CourseRecord) getIntent().getExtras().getSerializable("cr");
                if (courseRecord.getProcessScale() != null) {
                    tvProcessScaleName.setText(courseRecord.getProcessScale().getName());
                }
                // A radio scale lists each stored option result; tapping one reopens the scale
                // with that result's answers checked.
                if (courseRecord.getOptionResults() != null && courseRecord.getProcessScale() != null && courseRecord.getProcessScale().getScaleType().equals("radio")) {
                    tvStFldsBtn.setVisibility(View.GONE);
                    HistoryScaleAdapter adapter = new HistoryScaleAdapter(this, courseRecord.getOptionResults(), 3);
                    mProcessListview.setAdapter(adapter);
                    mProcessListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                            // The check flags live on the record's shared ProcessScale object, so
                            // all of them are cleared first; otherwise answers from a previously
                            // tapped result would stay checked.
                            if (courseRecord.getProcessScale() != null) {
                                ProcessScale processScale = courseRecord.getProcessScale();
                                for (int j = 0; j < processScale.getQuestion().size(); j++) {
                                    for (int k = 0; k < processScale.getQuestion().get(j).getOptions().size(); k++) {
                                        processScale.getQuestion().get(j).getOptions().get(k).setChecked(false);
                                    }
                                }
                                OptionResult optionResult = courseRecord.getOptionResults().get(position);
                                // Checks each option whose id appears in the tapped result.
                                // Example: a result holding ids a and c, against a question with
                                // options a, b and c, leaves a and c checked. The activity is
                                // opened with the 1-based result number and mode 3.
                                for (int j = 0; j < processScale.getQuestion().size(); j++) {
                                    for (int k = 0; k < processScale.getQuestion().get(j).getOptions().size(); k++) {
                                        for (int m = 0; m < optionResult.getOptions().size(); m++) {
                                            if (optionResult.getOptions().get(m).equals(processScale.getQuestion().get(j).getOptions().get(k).getId())) {
                                                processScale.getQuestion().get(j).getOptions().get(k).setChecked(true);
                                            }
                                        }
                                    }
                                }
                                UpdateProcessScaleActivity.startIntent(PreviewActivity.this, (position + 1), processScale, 3);
                            }
                        }
                    });
                } else if (courseRecord.getOptionResults() != null && courseRecord.getProcessScale() != null && courseRecord.getProcessScale().getScaleType().equals("flds")) {
                    mProcessListview.setVisibility(View.GONE);
                    // For this scale, the seconds of the last result are the elapsed time; 3725
                    // gives 3725 % 3600 = 125, so 2 minutes and 5 seconds, and hours are dropped.
                    // An empty result list makes get(-1) throw, and the outer catch stops the
                    // render.
                    int secounds = courseRecord.getOptionResults().get(courseRecord.getOptionResults().size() - 1).getSeconds();
                    int minites = secounds % 3600 / 60;
                    int secounds1 = secounds % 3600 % 60;
                    tvStFldsBtn.setText(minites + "'" + secounds1 + "  共" + courseRecord.getOptionResults().size() + "次");
                    tvStFldsBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Rewrites the shared scale in place into one question whose options
                            // are every recorded id, flattened in order; results [3,4] and [4]
                            // give options 3, 4, 4. Clearing the questions first keeps repeated
                            // taps from appending twice.
                            ProcessScale scale_flds = courseRecord.getProcessScale();
                            scale_flds.getQuestion().clear();
                            ProcessScaleQuestion psq = new ProcessScaleQuestion();
                            psq.setOptions(new ArrayList<ProcessScaleOption>());
                            scale_flds.getQuestion().add(psq);
                            for (int i = 0; i < courseRecord.getOptionResults().size(); i++) {
                                for (int k = 0; k < courseRecord.getOptionResults().get(i).getOptions().size(); k++) {
                                    ProcessScaleOption op = new ProcessScaleOption();
                                    op.setId(courseRecord.getOptionResults().get(i).getOptions().get(k));
                                    scale_flds.getQuestion().get(0).getOptions().add(op);
                                }
                            }
                            FlandersActivity.startActivity(PreviewActivity.this, scale_flds, 2);

                        }
                    });
                } else if (courseRecord.getOptionResults() != null && courseRecord.getProcessScale() != null && courseRecord.getProcessScale().getScaleType().equals("st")) {
                    mProcessListview.setVisibility(View.GONE);
                    // Unlike the other timed scale, this one shows the record's own totalSeconds
                    // and totalCount, not values from the last result.
                    int minites = courseRecord.getTotalSeconds() % 3600 / 60;
                    int secounds1 = courseRecord.getTotalSeconds() % 3600 % 60;
                    tvStFldsBtn.setText(minites + "'" + secounds1 + "  共" + courseRecord.getTotalCount() + "次");
                    tvStFldsBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Keeps, in recorded order, only the option ids equal to one of the
                            // two literals and puts them in the first question, which must already
                            // exist; the scale's seconds come from the last result.
                            ProcessScale scale = courseRecord.getProcessScale();
                            scale.getQuestion().get(0).getOptions().clear();
                            for (int i = 0; i < courseRecord.getOptionResults().size(); i++) {
                                for (int k = 0; k < courseRecord.getOptionResults().get(i).getOptions().size(); k++) {
                                    if (TextUtils.equals(courseRecord.getOptionResults().get(i).getOptions().get(k), "question5-option-1")) {
                                        ProcessScaleOption op = new ProcessScaleOption();
                                        op.setId("question5-option-1");
                                        scale.getQuestion().get(0).getOptions().add(op);
                                    } else if (TextUtils.equals(courseRecord.getOptionResults().get(i).getOptions().get(k), "question5-option-2")) {
                                        ProcessScaleOption op = new ProcessScaleOption();
                                        op.setId("question5-option-2");
                                        scale.getQuestion().get(0).getOptions().add(op);
                                    }
                                }
                            }
                            scale.setSecounds(courseRecord.getOptionResults().get(courseRecord.getOptionResults().size() - 1)
                                    .getSeconds());
                            STScaleActivity.startActivity(PreviewActivity.this, scale, 2);

                        }
                    });
                }
                // Subject, semester and publisher names are joined with no separator, and each
                // missing part is skipped.
                String strInfo = "";
                if (courseRecord.getSubject() != null) {
                    strInfo += courseRecord.getSubject().getName();
                }
                if (courseRecord.getSemester() != null) {
                    strInfo += courseRecord.getSemester().getName();
                }
                if (courseRecord.getPublisher() != null) {
                    strInfo += courseRecord.getPublisher().getName();
                }
                tv1.setText(strInfo);
                // Creator names fall back in the order nickname, username, realname, name; the
                // teacher line below tries realname before username.
                String strCreator = "上传者:";
                if (courseRecord.getCreator() != null) {
                    if (courseRecord.getCreator().getNickname() != null) {
                        strCreator += courseRecord.getCreator().getNickname();
                    } else {
                        if (courseRecord.getCreator().getUsername() != null) {
                            strCreator += courseRecord.getCreator().getUsername();
                        } else {
                            if (courseRecord.getCreator().getRealname() != null) {
                                strCreator += courseRecord.getCreator().getRealname();
                            } else {
                                if (courseRecord.getCreator().getName() != null) {
                                    strCreator += courseRecord.getCreator().getName();
                                }
                            }
                        }
                    }
                }
                tv2.setText(strCreator);
                String strTeacher = "执教者:";
                if (courseRecord.getTeacher() != null) {
                    if (courseRecord.getTeacher().getNickname() != null) {
                        strTeacher += courseRecord.getTeacher().getNickname();
                    } else {
                        if (courseRecord.getTeacher().getRealname() != null) {
                            strTeacher += courseRecord.getTeacher().getRealname();
                        } else {
                            if (courseRecord.getTeacher().getUsername() != null) {
                                strTeacher += courseRecord.getTeacher().getUsername();
                            } else {
                                if (courseRecord.getTeacher().getName() != null) {
                                    strTeacher += courseRecord.getTeacher().getName();
                                }
                            }
                        }
                    }
                }
                tv3.setText(strTeacher);

                if (courseRecord.getEvaluation() != null) {
                    tvTotal.setText("课堂评分 (" + courseRecord.getEvaluation().getTotalScore() + ")");
                    if (courseRecord.getEvaluation().getAdvantage() != null) {
                        tvYoudian.setText(courseRecord.getEvaluation().getAdvantage());
                    }
                    if (courseRecord.getEvaluation().getDiscuss() != null) {
                        tvTaolundian.setText(courseRecord.getEvaluation().getDiscuss());
                    }
                    if (courseRecord.getEvaluation().getIntrospection() != null) {
                        tvSikao.setText(courseRecord.getEvaluation().getIntrospection());
                    }
                    if (courseRecord.getEvaluation().getScores() != null) {
                        PreviewScoreAdapter adapter = new PreviewScoreAdapter(this, courseRecord.getEvaluation().getScores(), courseRecord.isScaleCustom());
                        mListview.setAdapter(adapter);
                        // Called only after the adapter is set, because expandGroup needs the
                        // groups to exist.
                        initList(mListview, courseRecord.getEvaluation().getScores());
                    }
                }
            } else if (type.equals("userCr")) {
                courseRecord = (CourseRecord) getIntent().getExtras().getSerializable("courseRecord");
                rl1.setVisibility(View.GONE);
                rlShare.setVisibility(View.GONE);
                infoLl.setVisibility(View.GONE);
                rl_process.setVisibility(View.GONE);
            }
            // The Gson round trip makes a separate copy, so the pruning, the duration division and
            // the path fields below never touch courseRecord. Each call makes a fresh copy, so
            // durations are divided once per render, not again on every onStart.
            Gson gson = new Gson();
            String json = gson.toJson(courseRecord);
            CourseRecord courseRecordTag = gson.fromJson(json, CourseRecord.class);
            // In mode 66, a section is dropped when its first record has an empty name, interact
            // and rethink; every section must have a first record with all three non-null, or the
            // call throws and nothing renders.
            if (courseRecordTag.getMode() == 66) {
                Iterator<CourseRecordSection> it = courseRecordTag.getSections().iterator();
                while (it.hasNext()) {
                    CourseRecordSection section = it.next();
                    if (section.getRecords().get(0).getName().equals("") && section.getRecords().get(0).getInteract().equals("") && section.getRecords().get(0).getRethink().equals("")) {
                        it.remove();
                    }
                }
            }
            //毫秒转换为秒
            if (courseRecordTag.getSections() != null) {
                for (CourseRecordSection section : courseRecordTag.getSections()) {
                    if (section.getRecords() != null) {
                        for (Record item : section.getRecords()) {
                            // Integer division truncates, so 2500 ms becomes 2.
                            item.setDuration(item.getDuration() / 1000);
                        }
                    }
                }
            }

            if (courseRecordTag.getSections() != null) {
                for (int i = 0; i < courseRecordTag.getSections().size(); i++) {

                    CourseRecordSection section = courseRecordTag.getSections().get(i);

                    for (int j = 0; j < section.getRecords().size(); j++) {

                        Record sectionRecord = section.getRecords().get(j);

                        if (sectionRecord.getMedia() != null) {

                            for (int k = 0; k < sectionRecord.getMedia().size(); k++) {

                                Media medium = sectionRecord.getMedia().get(k);

                                if (medium.getFile() != null) {
                                    String jsPath = "file://";
                                    if (medium.getType().equals("video")) {
                                        jsPath += medium.getImage();
                                    } else {
                                        jsPath += medium.getFile().getAbsolutePath();
                                    }
                                    medium.setJsPATH(jsPath);
                                }

                            }

                        }

                    }

                }
            }


            // The page gets false only for "userCr" and true for every other type.
            boolean isTeacher = !"userCr".equals(type);

            ObjectMapper mapper = new ObjectMapper();
            String msg = mapper.writeValueAsString(courseRecordTag);
            android.util.Log.d("msg", msg);
            // The JSON is pasted in unquoted, so render receives an object rather than a string.
            // '%' only occurs inside JSON strings; escape it so the javascript: URL is not percent-decoded
            webView.loadUrl("javascript:render(" + msg.replace("%", "\\u0025") + "," + isTeacher + ")");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Removes the expand arrow and expands one group per score; because onGroupClick consumes
     * clicks, the groups cannot be collapsed.
     */
    private void initList(MyExaListview mListview, List<Score> list) {
        mListview.setGroupIndicator(null);
        mListview.setOnGroupClickListener(this);
        mListview.setOnChildClickListener(this);
        for (int i = 0; i < list.size(); i++)
            mListview.expandGroup(i);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Returning false leaves child clicks to the list's default handling.
        return false;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        return true;
    }

    /**
     * Replaces any existing file of that name in the external storage root and writes the content
     * as UTF-8; java.io.File turns the doubled separator into one. Any error is printed and the
     * method returns normally.
     */
    public static void writeFile(String content, String fileName) {
        try {
            File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "//" + fileName);
            if (!f.exists()) {
                f.createNewFile();
            } else {
                f.delete();
                f.createNewFile();
            }
            OutputStreamWriter write = new OutputStreamWriter(new FileOutputStream(f), "UTF-8");
            BufferedWriter writer = new BufferedWriter(write);
            writer.write(content);
            writer.close();
        } catch (Exception e) {
            System.out.println("写文件内容操作出错");
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        // The WebView is detached from its parent before destroy so the layout no longer holds a
        // destroyed view.
        if (webView != null) {
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
        }
        // Releasing under the same lock as playMedia means a clip being prepared on the bridge
        // thread finishes first; nulling the field makes later stop calls skip it.
        synchronized (this) {
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        }
        super.onDestroy();
    }

    /**
     * The page's script calls these methods on the WebView's own background thread; they read
     * type, courseRecord and mMediaPlayer straight from the activity.
     */
    private class JsInterface {
        private Context mContext;

        public JsInterface(Context context) {
            this.mContext = context;
        }

        /**
         * section and record are positions passed by the script as strings. While uploading,
         * editing is refused with a toast; otherwise playback stops. For a mode-66 record opened
         * from AllLinkActivity, the positions go back as the activity result; in any other case
         * AllLinkActivity is opened with the three mode extras (defaulting to 0) and preview set
         * to 1.
         */
        @JavascriptInterface
        public void edit(String section, String record) {
            if (type.equals("uploading")) {
                Toast.makeText(mContext, "正在上传中..", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    if (mMediaPlayer != null) {
                        mMediaPlayer.stop();
                    }
                }catch (IllegalStateException e){}
                if (type.equals("AllLinkActivity") && courseRecord.getMode() == 66) {
                    Intent intent = new Intent();
                    intent.putExtra("sectionPosition", section);
                    intent.putExtra("recordPosition", record);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }else {
                    Intent i = new Intent(PreviewActivity.this, AllLinkActivity.class);
                    i.putExtra("crMode", getIntent().getIntExtra("crMode", 0));
                    i.putExtra("choiceMode", getIntent().getIntExtra("choiceMode", 0));
                    i.putExtra("designMode", getIntent().getIntExtra("designMode", 0));
                    i.putExtra("sectionPosition", section);
                    i.putExtra("recordPosition", record);
                    i.putExtra("preview", 1);
                    baseStartActivity(i);
                }
                Log.e("TAG", "section:" + section + ";record:" + record);
            }
        }

        /**
         * Finds the medium by id in the original record and stops at the first match, keeping its
         * section, record and media indexes; an unknown id or a null record does nothing. Inside
         * this method the type parameter shadows the activity's type field.
         */
        @JavascriptInterface
        public void media(String section, String record, String position, String type, String id) {
            Media media = null;
            int sPosition = 0;
            int rPosition = 0;
            int mPosition = 0;
            if (courseRecord != null && courseRecord.getSections() != null) {
                loop:for (int i = 0; i < courseRecord.getSections().size(); i++) {
                    if (courseRecord.getSections().get(i).getRecords() != null) {
                        for (int j = 0; j < courseRecord.getSections().get(i).getRecords().size(); j++) {
                            if (courseRecord.getSections().get(i).getRecords().get(j).getMedia() != null) {
                                for (int k = 0; k < courseRecord.getSections().get(i).getRecords().get(j).getMedia().size(); k++) {
                                    Media medium = courseRecord.getSections().get(i).getRecords().get(j).getMedia().get(k);
                                    if (medium.getId() != null && medium.getId().equals(id)) {
                                        media = medium;
                                        sPosition = i;
                                        rPosition = j;
                                        mPosition = k;
                                        break loop;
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
                        // A non-local clip is played from /sdcard/TingkeDashi when a file there is
                        // named exactly the medium id, and is streamed from its URL otherwise.
                        if (media.getLocal() == 1) {
                            playLuyin(media.getFile().getPath());
                        } else {
                            File updateDir = new File("/sdcard/TingkeDashi");
                            File[] files = updateDir.listFiles();
                            boolean flag = false;
                            if (files != null) {
                                for (File file : files) {
                                    if (file.getName().equals(media.getId())) {
                                        playLuyin(file.getPath());
                                        flag = true;
                                        break;
                                    }
                                }
                            }
                            if (!flag) {
                                playLuyin(media.getUrl());
                            }
                        }
                        break;
                    case "video":
                        Intent mediaIntent = new Intent(mContext, ShowCheckPhotoActivity.class);
                        // A local video opens in ShowCheckPhotoActivity with a slide animation; a
                        // remote one is downloaded to /sdcard/TingkeDashi as id.mp4 and then
                        // opened through FileUtil.openFile, and any error from starting that
                        // activity is swallowed.
                        if (media.getLocal() == 1) {
                            mediaIntent.putExtra("media", media);
                            mediaIntent.putExtra("type", media.getType());
                            mediaIntent.putExtras(mediaIntent);
                            PreviewActivity.this.startActivity(mediaIntent);
                            PreviewActivity.this.overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
                        } else {
                            String name = media.getId() + ".mp4";
                            DownloadUtil.get().download(media.getUrl(), "/sdcard/TingkeDashi", name, new DownloadUtil.OnDownloadListener() {
                                @Override
                                public void onDownloadSuccess(File file) {
                                    if (file != null) {
                                        try {
                                            PreviewActivity.this.startActivity(FileUtil.openFile(file.getAbsolutePath()));
                                        } catch (Exception e) {
                                        }
                                    }
                                }

                                @Override
                                public void onDownloading(int progress) {
                                }

                                @Override
                                public void onDownloadFailed(Exception exce) {
                                    Log.e("TAG_erro", "" + exce.getMessage(), exce);
                                    // On a failed download the error is logged and the dialog
                                    // helper is dismissed; nothing is opened.
                                    DialogUtils.dismiss();
                                }
                            });
                        }
                        break;
                    case "photo":
                    case "doodle":
                        // Gathers only the photo and doodle items of the same record and maps each
                        // media index to its index among them. Example: media [audio, photo,
                        // doodle] with the doodle tapped (k = 2) gives urlList [photo, doodle] and
                        // arrPosition [0, 0, 1], so the viewer opens at 1.
                        List<Media> list = courseRecord.getSections().get(sPosition).getRecords().get(rPosition).getMedia();
                        final List<String> urlList = new ArrayList<String>();
                        int[] arrPosition = new int[list.size()];
                        int newPosition = 0;
                        for (int i = 0; i < list.size(); i++) {
                            Media item = list.get(i);
                            if (item.getType().equals("doodle") || item.getType().equals("photo")) {
                                // Local images are passed as file URIs built from their File,
                                // remote ones as their URL.
                                urlList.add(item.getLocal() != 1 ? item.getUrl() : (Uri.fromFile(item.getFile()) + ""));
                                arrPosition[i] = newPosition;
                                newPosition++;
                            }
                        }
                        final int fmPosition = arrPosition[mPosition];
                        // The viewer must be shown on the UI thread, not the bridge thread, so the
                        // new thread only posts the show call to it.
                        Thread thread = new Thread() {
                            public void run() {
                                PreviewActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ImageZoom.show(PreviewActivity.this, fmPosition, urlList);
                                    }
                                });
                            }
                        };
                        thread.start();
                        break;
                }
            }
        }

        /**
         * Lets the page write debug lines to logcat under this activity's tag.
         */
        @JavascriptInterface
        public void printLog(String log) {
            Log.d(TAG, log);
        }
    }
}

/*
 * Shows one teaching design loaded from the server by the "listenId" extra, and lets the user pick
 * a course before going on to a teaching screen. DesignActivity fetches a TeachingDesign, fills in
 * the author name and four summary texts, lists the design's sections, and opens DesignContent or
 * DesignInfoSectionActivity when a banner or list row is tapped. The nested CourseChooseActivity
 * gathers period, subject, publisher, grade, unit and a course name. It keeps them in static
 * Outline fields and in the ApplicationUtil singleton, takes new picks as EventBus Outline events,
 * and on "next" picks a target screen by a numeric mode code. Publisher and grade lists need a
 * subject or period id first, and changing period or subject clears the choices that depend on it.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.pellazo.lcell.listenlessionsmaster.adapter.DesignPageListAdapter;
import cn.edu.pellazo.lcell.listenlessionsmaster.adapter.ViewpagerAdapter;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.CourseRecord;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Outline;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.OutlingIdEntity;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.beike.TeachingDesign;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.beike.TeachingDesignSection;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.user.User;
import cn.edu.pellazo.lcell.listenlessionsmaster.pen.Pen611ScanActivity;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.DialogUtils;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.PopuWindowUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.TemplateManager;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.Util;
import cn.edu.pellazo.lcell.service.CallbackAdapter;
import cn.edu.pellazo.lcell.service.ServiceException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DesignActivity extends BaseActivity implements View.OnClickListener{
    private PagerTabStrip mPagerTabStrip;
    private ViewPager mViewpager;
    private TextView mTvName;
    private TextView mTvTitle;

    private ImageView ivBannerJcfx;
    private ImageView ivBannerJxmb;
    private ImageView ivBannerJxznd;
    private ImageView ivBannerJxfx;

    private TextView tvLink;
    private LinearLayout llNoContent;
    private ListView listView;


    private List<View> mListview;
    /**
     * Stays null until the async request succeeds; updateUi reads it and runs only from the
     * success callback.
     */
    private TeachingDesign mTeachingDesign;
    private CourseRecord mCourseRecord;
    private Map<String, Object> mMap;
    private Intent mIntent;
    private String listenId;
    private ViewpagerAdapter viewpagerAdapter;
    /**
     * Section texts taken from the fetched design. Each stays null when the matching section or
     * its content is missing, and the banner for it then passes a null "content" extra to
     * DesignContent.
     */
    String jiaoxuefenxi;
    String xueqingfenxi;
    String jiaoxuemubiao;
    String jiaoxuezhongdian;
    /**
     * Set to true only when the fetched design reports mode; it is passed to the list adapter, to
     * the section screen, and picks the 步骤 or 环节 label.
     */
    private boolean easyMode = false;


    /**
     * Registers this activity with the ApplicationUtil singleton before building the view, so it
     * is tracked with the app's other screens.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_design);
        ApplicationUtil.getInstance().addActivity(this);

        initViewAction();
    }

    /**
     * Binds the views and click handlers, then starts loading only when the launching intent
     * carries "listenId". With no id, no request is made and the layout keeps its defaults, though
     * list clicks are still wired.
     */
    public void initViewAction() {
        mPagerTabStrip = (PagerTabStrip) findViewById(R.id.viewpage_tab);
        mViewpager = (ViewPager) findViewById(R.id.design_viewpager);
        mTvTitle = (TextView) findViewById(R.id.content_title);
        mTvName = (TextView) findViewById(R.id.name);
        ivBannerJcfx = (ImageView) findViewById(R.id.iv_banner_jcfx);
        ivBannerJxmb = (ImageView) findViewById(R.id.iv_banner_jxmb);
        ivBannerJxznd = (ImageView) findViewById(R.id.iv_banner_jxznd);
        ivBannerJxfx = (ImageView) findViewById(R.id.iv_banner_jxfx);
        ivBannerJcfx.setOnClickListener(this);
        ivBannerJxmb.setOnClickListener(this);
        ivBannerJxznd.setOnClickListener(this);
        ivBannerJxfx.setOnClickListener(this);
        tvLink = (TextView) findViewById(R.id.tv_design_link);
        llNoContent = (LinearLayout) findViewById(R.id.ll_no_content);
        listView = (ListView) findViewById(R.id.lv_design_link);

        ImageView back = (ImageView) findViewById(R.id.design_back);
        back.setOnClickListener(this);

        mIntent = getIntent();
        listenId = mIntent.getStringExtra("listenId");
        if (listenId != null) {
            getData();
        }

        // The row position is passed as "tag", so it indexes the sections list in the order
        // DesignPageListAdapter was given it in updateUi; easyMode is forwarded so the detail
        // screen can use the same wording.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                //进入相应的教案环节
                Intent intent = new Intent(DesignActivity.this,DesignInfoSectionActivity.class);
                intent.putExtra("listenId", listenId);
                intent.putExtra("tag", position);
                intent.putExtra("easyMode", easyMode);
                startActivity(intent);
            }
        });
    }

    /**
     * Shows a blocking dialog and requests the design; both callbacks dismiss it, so the dialog
     * closes on success and on failure alike.
     */
    private void getData() {
        DialogUtils.show(this);

        // The listenId passed as the last argument fills the {id} placeholder; for example
        // listenId "42" requests "/beike/design/42".
        TemplateManager.getAsync("/beike/design/{id}", TeachingDesign.class, new CallbackAdapter<TeachingDesign>() {
            @Override
            public void onResponse(TeachingDesign response) {
                mTeachingDesign = response;
                //是否使用简易版配置
                if (response.isMode()){
                    //简易模式
                    easyMode = true;
                }
                // Runs before the dialog is dismissed, so the user never sees a closed dialog over
                // an empty screen.
                updateUi();
                DialogUtils.dismiss();
            }

            @Override
            public void onFailure(ServiceException e) {
                // On failure mTeachingDesign stays null and updateUi is not called, so the banners
                // open DesignContent with null content.
                super.onFailure(e);
                Log.e("TAG", "" + e.getMessage(), e);
                Toast.makeText(DesignActivity.this, "网络好像有问题哦..", Toast.LENGTH_SHORT).show();
                DialogUtils.dismiss();
            }
        }, listenId);
    }


    /**
     * Copies the fetched design into the views. It must run after mTeachingDesign is set, because
     * it dereferences it without a null check.
     */
    private void updateUi() {
        // The title comes from the launching intent's "name" extra, not from the fetched design.
        mTvTitle.setText(getIntent().getStringExtra("name"));
        // Name fallback order: authorName gets the "姓名:" prefix, creator nickname is shown bare,
        // and anything else shows 姓名:未填写. For example, no authorName and nickname "Li" shows "Li".
        if (mTeachingDesign.getAuthorName() != null) {
            mTvName.setText("姓名:" + mTeachingDesign.getAuthorName());
        }
        else if (mTeachingDesign.getCreator() != null) {
            if (mTeachingDesign.getCreator().getNickname() != null) {
                mTvName.setText(mTeachingDesign.getCreator().getNickname());
            }else {
                mTvName.setText("姓名:未填写");
            }
        }else {
            mTvName.setText("姓名:未填写");}
        // Each of the four texts is taken only when both the section object and its content are
        // non-null; otherwise the field keeps its earlier value (null on first load).
        if (mTeachingDesign.getMaterial() != null ){
            if (mTeachingDesign.getMaterial().getContent()!=null) {
                jiaoxuefenxi = mTeachingDesign.getMaterial().getContent();
            }
        }
        if (mTeachingDesign.getGoal() != null ){
            if (mTeachingDesign.getGoal().getContent()!=null) {
                jiaoxuemubiao = mTeachingDesign.getGoal().getContent();
            }
        }
        if (mTeachingDesign.getKeypoint() != null ){
            if (mTeachingDesign.getKeypoint().getContent()!=null) {
                jiaoxuezhongdian = mTeachingDesign.getKeypoint().getContent();
            }

        }if (mTeachingDesign.getSituation() != null) {
            if (mTeachingDesign.getSituation().getContent()!=null) {
                xueqingfenxi = mTeachingDesign.getSituation().getContent();
            }
        }
        mPagerTabStrip.setTabIndicatorColor(getResources().getColor(R.color.viewpage_1));   //设置下方标题栏下划线颜色
        // A fresh list on each call; ViewPager pages are not filled from it in this method.
        mListview = new ArrayList<>();
        //list  教学环节
        List<TeachingDesignSection> listSection = mTeachingDesign.getSections();
        // A design with no sections becomes an empty list, so the adapter and the size check below
        // never see null.
        if (listSection == null){
            listSection = new ArrayList<>();
        }
        DesignPageListAdapter adapter = new DesignPageListAdapter(this, 0, listSection, easyMode);
        listView.setAdapter(adapter);


        // tvLink 改变样式
        if (listSection.size() == 0){
            tvLink.setTextColor(getResources().getColor(R.color.colorAccent));
            tvLink.setBackgroundColor(Color.TRANSPARENT);
            llNoContent.setVisibility(View.VISIBLE);
        }else {
            tvLink.setTextColor(getResources().getColor(R.color.white));
            tvLink.setBackgroundResource(R.drawable.shape_rectangle_design);
            llNoContent.setVisibility(View.GONE);
            if (easyMode){
                //简易模式为 步骤
                tvLink.setText("步骤");
            }else {
                tvLink.setText("环节");
            }
        }

    }

    /**
     * Each banner opens DesignContent with the matching text and a fixed title; the back arrow
     * just closes this screen.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()){
            case R.id.design_back:
                finish();
                break;

            case R.id.iv_banner_jcfx:
                intent = new Intent(this, DesignContent.class);
                // The 教材分析 page shows the material section's content, read into jiaoxuefenxi in
                // updateUi.
                intent.putExtra("content", jiaoxuefenxi);
                intent.putExtra("title", "教材分析");
                baseStartActivity(intent);
                break;
            case R.id.iv_banner_jxfx:
                intent = new Intent(this,DesignContent.class);
                // The 学情分析 page shows the situation section's content.
                intent.putExtra("content",xueqingfenxi);
                intent.putExtra("title","学情分析");
                baseStartActivity(intent);
                break;
            case R.id.iv_banner_jxmb:
                intent = new Intent(this,DesignContent.class);
                intent.putExtra("content",jiaoxuemubiao);
                intent.putExtra("title","教学目标");
                baseStartActivity(intent);
                break;
            case R.id.iv_banner_jxznd:
                intent = new Intent(this,DesignContent.class);
                intent.putExtra("content",jiaoxuezhongdian);
                intent.putExtra("title","教学重点");
                baseStartActivity(intent);
                break;
            //默认
            default:

        }
    }

    /**
     * 课程选择界面
     */
    public static class CourseChooseActivity extends BaseActivity implements View.OnClickListener {
        private RelativeLayout xueDuanRl;
        private RelativeLayout keMuRl;
        private RelativeLayout chuBanSheRl;
        private RelativeLayout nianJiRl;
        private RelativeLayout danYuanRl;
        /**
         * Public static, so there is one set shared by every instance; initViewAction resets them
         * and then reloads any saved choices from ApplicationUtil. An Outline with a null id
         * counts as "not chosen".
         */
        public static Outline xueduanOutlineTag = new Outline();
        public static Outline kemuOutlineTag = new Outline();
        public static Outline chubansheOutlineTag = new Outline();
        public static Outline nianjiOutlineTag = new Outline();
        public static Outline danyuanOutlineTag = new Outline();
        private TextView xueDuanTx;
        private TextView keMuTx;
        private TextView chuBanSheTx;
        private TextView nianJiTx;
        private TextView danYuanTx;
        private RelativeLayout rlRoot;
        private TextView next;
        private EditText kechengName;


        /**
         * Layout and registration come before initViewAction, which also subscribes this screen to
         * EventBus.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_choose_course);
            ApplicationUtil.getInstance().addActivity(this);
            initViewAction();
        }

        /**
         * Unregisters from EventBus, pairing with the register call in initViewAction; without it
         * the bus would keep delivering to a destroyed screen.
         */
        @Override
        protected void onDestroy() {
            EventBus.getDefault().unregister(this);
            super.onDestroy();
        }

        /**
         * Resets the five static tags to empty Outlines first, so picks from an earlier instance
         * don't carry over unless ApplicationUtil still holds them.
         */
        public void initViewAction() {
            EventBus.getDefault().register(this);
            xueduanOutlineTag = new Outline();
            kemuOutlineTag = new Outline();
            chubansheOutlineTag = new Outline();
            nianjiOutlineTag = new Outline();
            danyuanOutlineTag = new Outline();

            ImageView backIb = (ImageView) findViewById(R.id.teacher_choose_back);
            xueDuanRl = (RelativeLayout) findViewById(R.id.xueduan_relative);
            keMuRl = (RelativeLayout) findViewById(R.id.kemu_relative);
            chuBanSheRl = (RelativeLayout) findViewById(R.id.chubanshe_relative);
            nianJiRl = (RelativeLayout) findViewById(R.id.nianji_relative);
            danYuanRl = (RelativeLayout) findViewById(R.id.danyuan_relative);
            next = (TextView) findViewById(R.id.btn_chooosecouser_next);
            rlRoot = (RelativeLayout) findViewById(R.id.rl_root);
            kechengName = (EditText) findViewById(R.id.danYuanTx);

            xueDuanTx = (TextView) findViewById(R.id.xueduan_tx_choosecourse);
            keMuTx = (TextView) findViewById(R.id.kemu_tx_choosecourse);
            chuBanSheTx = (TextView) findViewById(R.id.chubanshe_tx_choosecourse);
            nianJiTx = (TextView) findViewById(R.id.nianji_tx_choosecourse);
            danYuanTx = (TextView) findViewById(R.id.danyuan_tx_choosecourse);


            backIb.setOnClickListener(this);
            xueDuanRl.setOnClickListener(this);
            keMuRl.setOnClickListener(this);
            chuBanSheRl.setOnClickListener(this);
            nianJiRl.setOnClickListener(this);
            danYuanRl.setOnClickListener(this);
            rlRoot.setOnClickListener(this);
            next.setOnClickListener(this);

            // Every edit is written straight to ApplicationUtil, so the course name survives
            // leaving and reopening this screen.
            kechengName.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    ApplicationUtil.getInstance().setKeming(s.toString());

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });


            // Restoring the saved name through setText also fires onTextChanged, which writes the
            // same value back to ApplicationUtil.
            if (ApplicationUtil.getInstance().getKeming() != null) {
                kechengName.setText(ApplicationUtil.getInstance().getKeming());
            }
            // For each of the five fields, a saved Outline becomes the static tag and its name is
            // shown; with none saved the label reads please_choose. A reset Outline saved with
            // that placeholder as its name shows the same text but has a null id.
            if (ApplicationUtil.getInstance().getXueudan() != null) {
                xueduanOutlineTag = ApplicationUtil.getInstance().getXueudan();
                xueDuanTx.setText(ApplicationUtil.getInstance().getXueudan().getName());
            } else {
                xueDuanTx.setText(R.string.please_choose);
            }


            if (ApplicationUtil.getInstance().getKemu() != null) {
                kemuOutlineTag = ApplicationUtil.getInstance().getKemu();
                keMuTx.setText(ApplicationUtil.getInstance().getKemu().getName());
            } else {
                keMuTx.setText(R.string.please_choose);
            }
            if (ApplicationUtil.getInstance().getChubanshe() != null) {
                chubansheOutlineTag = ApplicationUtil.getInstance().getChubanshe();
                chuBanSheTx.setText(ApplicationUtil.getInstance().getChubanshe().getName());
            } else {
                chuBanSheTx.setText(R.string.please_choose);
            }
            if (ApplicationUtil.getInstance().getNianji() != null) {
                nianjiOutlineTag = ApplicationUtil.getInstance().getNianji();
                nianJiTx.setText(ApplicationUtil.getInstance().getNianji().getName());
            } else {
                nianJiTx.setText(R.string.please_choose);
            }
            if (ApplicationUtil.getInstance().getDanyuan() != null) {
                danyuanOutlineTag = ApplicationUtil.getInstance().getDanyuan();
                danYuanTx.setText(ApplicationUtil.getInstance().getDanyuan().getName());
            } else {
                danYuanTx.setText(R.string.please_choose);
            }
        }

        /**
         * Handles a pick from a list popup; Outline.type says which field it fills, using the same
         * codes 4 to 8 that the show*PopuWindow methods pass. With EventBus's default thread mode
         * it runs on the thread that posts the event.
         */
        @Subscribe
        public void OnEventMainThread(Outline outline) {
            switch (outline.getType()) {
                case 4:
                    // A period different from the one shown clears grade, since the grade list is
                    // filtered by period id. The cleared grade keeps the placeholder as its name
                    // and has a null id, so the grade check and setNextAction treat it as
                    // unchosen.
                    if (!xueDuanTx.getText().equals(outline.getName())) {
                        nianJiTx.setText(R.string.please_choose);
                        nianjiOutlineTag = new Outline();
                        nianjiOutlineTag.setName(nianJiTx.getText().toString());
                        ApplicationUtil.getInstance().setNianji(nianjiOutlineTag);
                    }
                    xueduanOutlineTag = outline;
                    xueDuanTx.setText(outline.getName());
                    ApplicationUtil.getInstance().setXueudan(outline);
                    break;
                case 5:
                    // A subject different from the one shown clears both unit and publisher, since
                    // the publisher list is filtered by subject id. Picking the same subject again
                    // keeps them.
                    if (!keMuTx.getText().equals(outline.getName())) {
                        danYuanTx.setText(R.string.please_choose);
                        danyuanOutlineTag = new Outline();
                        danyuanOutlineTag.setName(danYuanTx.getText().toString());
                        ApplicationUtil.getInstance().setDanyuan(danyuanOutlineTag);
                        chubansheOutlineTag = new Outline();
                        chuBanSheTx.setText(R.string.please_choose);
                        chubansheOutlineTag.setName(chuBanSheTx.getText().toString());
                        ApplicationUtil.getInstance().setChubanshe(chubansheOutlineTag);
                    }
                    kemuOutlineTag = outline;
                    keMuTx.setText(outline.getName());
                    ApplicationUtil.getInstance().setKemu(outline);
                    break;
                // Publisher, grade and unit picks have no dependants, so they are stored without
                // clearing anything.
                case 6:
                    chubansheOutlineTag = outline;
                    chuBanSheTx.setText(outline.getName());
                    ApplicationUtil.getInstance().setChubanshe(outline);
                    break;
                case 7:
                    nianjiOutlineTag = outline;
                    nianJiTx.setText(outline.getName());
                    ApplicationUtil.getInstance().setNianji(outline);
                    break;
                case 8:
                    danyuanOutlineTag = outline;
                    danYuanTx.setText(outline.getName());
                    ApplicationUtil.getInstance().setDanyuan(outline);
                    break;
            }

        }

        /**
         * Dispatches taps on the root, back arrow, next button and the five selector rows.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Tapping the background hides the soft keyboard opened by the course-name field.
                case R.id.rl_root:

                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    break;
                case R.id.teacher_choose_back:
                    finish();
                    // Called right after finish so the closing screen uses the
                    // in-from-left/out-from-right animation pair.
                    overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
                    break;
                case R.id.btn_chooosecouser_next:
                    // Subject is the only field required before going on; it counts as missing
                    // while its label still reads the please_choose text.
                    if (keMuTx.getText().toString().trim().equals("" +  getResources().getString(R.string.please_choose))) {
                        Toast.makeText(this, R.string.must_subject, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Util.closeKey(this, v);

                    // Mode is chosen in this order: a saved CourseRecord's mode, then 66 when a
                    // pen address is saved, and otherwise the user chooses from a popup.
                    CourseRecord courseRecord = null;
                    if (ApplicationUtil.getInstance().getCourseRecord() != null) {
                        courseRecord = ApplicationUtil.getInstance().getCourseRecord();
                    }
                    if (courseRecord != null) {
                        setNextAction(courseRecord.getMode());
                    } else if (ApplicationUtil.getInstance().getPenAddress() != null) {
                        setNextAction(66);
                    } else {
                        // Full-screen focusable popup; tapping its backdrop layout closes it
                        // without choosing.
                        View popupView = LayoutInflater.from(this).inflate(R.layout.pop_gotoclass_layout, null);
                        //设置popup宽高
                        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                        RelativeLayout rl = (RelativeLayout) popupWindow.getContentView().findViewById(R.id.pop_rl);
                        rl.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                popupWindow.dismiss();
                            }
                        });
                        final TextView tv_Message = (TextView) popupWindow.getContentView().findViewById(R.id.isclass_message);
                        // The message line picks easy mode (code 1), and the first button picks
                        // complex mode (code 0).
                        tv_Message.setText(R.string.easy_mode);
                        tv_Message.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                popupWindow.dismiss();
                                setNextAction(1);
                            }
                        });
                        TextView tv_btn1 = (TextView) popupWindow.getContentView().findViewById(R.id.isclass_btn1);
                        tv_btn1.setText(R.string.complex_mode);
                        tv_btn1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                popupWindow.dismiss();
                                setNextAction(0);
                            }
                        });
                        final TextView tv_btn2 = (TextView) popupWindow.getContentView().findViewById(R.id.isclass_btn2);
                        // This button is hidden, so its handler cannot be reached through normal
                        // taps.
                        tv_btn2.setVisibility(View.GONE);
                        tv_btn2.setText(R.string.pen_mode);
                        tv_btn2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!tv_btn2.getText().toString().trim().equals(R.string.cancel)) {
                                    setNextAction(66);
                                }
                                popupWindow.dismiss();
                            }
                        });
                        final TextView tv_btn3 = (TextView) popupWindow.getContentView().findViewById(R.id.isclass_btn3);
                        tv_btn3.setText(getString(R.string.dianzhenshenbi));
                        tv_btn3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The 点阵神笔 option goes on with code 70 only when Util.isPenService
                                // returns true; otherwise the tap does nothing and the popup stays
                                // open.
                                if (Util.isPenService(CourseChooseActivity.this)) {
                                    if (!tv_btn2.getText().toString().trim().equals(R.string.cancel)) {
                                        setNextAction(70);
                                    }
                                    popupWindow.dismiss();
                                }

                            }
                        });
                        View view = LayoutInflater.from(this).inflate(R.layout.userinfo_layout, null);
                        popupWindow.showAsDropDown(view);
                    }

                    break;

                case R.id.kemu_relative:
                    showSubjectPopuWindow();
                    break;
                case R.id.xueduan_relative:
                    showPeriodPopuWindow();
                    break;

                case R.id.chubanshe_relative:

                    // The publisher list needs the chosen subject's id; an unchosen or cleared
                    // subject has a null id and gets a prompt instead.
                    if (kemuOutlineTag != null && kemuOutlineTag.getId() != null) {
                        showPressPopuWindow();
                    } else {
                        Toast.makeText(this, R.string.please_chooes_subject, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.nianji_relative:

                    // The grade list likewise needs the chosen period's id.
                    if (xueduanOutlineTag != null && xueduanOutlineTag.getId() != null) {
                        showGradePopuWindow();
                    } else {
                        Toast.makeText(this, R.string.please_chooes_period, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.danyuan_relative:
                    // The unit list needs period, subject, publisher and grade, checked in that
                    // order; only the first missing one is reported.
                    if (xueDuanTx.getText().toString().equals(getString(R.string.please_choose))) {
                        Toast.makeText(this, R.string.please_chooes_period, Toast.LENGTH_SHORT).show();
                        return;
                    } else if (keMuTx.getText().toString().equals(getString(R.string.please_choose))) {
                        Toast.makeText(this, R.string.please_chooes_subject, Toast.LENGTH_SHORT).show();
                        return;
                    } else if (chuBanSheTx.getText().toString().equals(getString(R.string.please_choose))) {
                        Toast.makeText(this, R.string.please_chooes_publish, Toast.LENGTH_SHORT).show();
                        return;
                    } else if (nianJiTx.getText().toString().equals(getString(R.string.please_choose))) {
                        Toast.makeText(this, R.string.please_chooes_grade, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    showUnitPopuWindow();
                    break;

            }
        }

        /**
         * Builds the target intent for a mode code and attaches the user and the chosen outlines.
         * Codes 0, 1 and 2 open AllLinkActivity, 66 opens a pen screen, and 70 opens
         * PenDrawActivity. Every branch sets crMode to 1. It reads "user" from this screen's
         * extras, so the launching intent must carry a bundle.
         */
        private void setNextAction(int tag) {
            Intent intent = null;
            User user = (User) getIntent().getExtras().getSerializable("user");
            switch (tag) {
                case 0:
                // 0 and 1 fall through into 2, so all three share one intent and differ only in
                // choiceMode. For example, tag 1 gives choiceMode 1 (easy), 0 gives 0 (complex),
                // and 2 gives 2.
                case 1:

                case 2:
                    //简易版 1     复杂版 0
                    intent = new Intent(this, AllLinkActivity.class);
                    intent.putExtra("crMode", 1);
                    if (tag == 1) {
                        //简易模式
                        intent.putExtra("choiceMode", 1);
                    } else if (tag == 0) {
                        //复杂模式
                        intent.putExtra("choiceMode", 0);
                    } else {
                        intent.putExtra("choiceMode", 2);
                    }
                    break;
                case 66:
                    // A stored pen address and name both mean a known pen, so PenDrawActivity gets
                    // them directly; if either is missing, Pen611ScanActivity is opened instead.
                    if (ApplicationUtil.getInstance().getPenAddress() != null && ApplicationUtil.getInstance().getPenName() != null) {
                        intent = new Intent(this, PenDrawActivity.class);
                        intent.putExtra("name", ApplicationUtil.getInstance().getPenName());
                        intent.putExtra("address", ApplicationUtil.getInstance().getPenAddress());
                        intent.putExtra("crMode", 1);
                    } else {
                        intent = new Intent(this, Pen611ScanActivity.class);
                        intent.putExtra("crMode", 1);
                    }
                    break;
                case 70:
                    //点阵神笔
                    intent = new Intent(this, PenDrawActivity.class);
                    intent.putExtra("crMode", 1);
                    break;
            }

            Bundle bundle = new Bundle();
            bundle.putSerializable("user", user);
            // The course name is sent only when the field is not empty, and it is trimmed first;
            // all-space input passes the check and is sent as an empty string.
            if (!kechengName.getText().toString().equals("")) {
                intent.putExtra("kechengming", kechengName.getText().toString().trim());
            }
            // Only outlines with an id are attached, so cleared or placeholder choices never reach
            // the next screen. For example, after a subject change only period, subject and grade
            // go on if they have ids.
            if (xueduanOutlineTag.getId() != null) {
                bundle.putSerializable("xueduanOutline", xueduanOutlineTag);
            }
            if (kemuOutlineTag.getId() != null) {
                bundle.putSerializable("kemuOutline", kemuOutlineTag);
            }
            if (chubansheOutlineTag.getId() != null) {
                bundle.putSerializable("chubansheOutline", chubansheOutlineTag);
            }
            if (nianjiOutlineTag.getId() != null) {
                bundle.putSerializable("nianjiOutline", nianjiOutlineTag);
            }
            if (danyuanOutlineTag.getId() != null) {
                bundle.putSerializable("danyuanOutline", danyuanOutlineTag);
            }
            intent.putExtras(bundle);
            baseStartActivity(intent);

        }

        /**
         * Code 4 is the period list; it needs no filter, so an empty OutlingIdEntity is passed.
         */
        public void showPeriodPopuWindow() {

            PopuWindowUtil popuWindowUtil = new PopuWindowUtil(this);
            popuWindowUtil.showPopupWindow(xueDuanRl, 4, R.layout.popuwindow_listview, new OutlingIdEntity());

        }

        public void showSubjectPopuWindow() {

            PopuWindowUtil popuWindowUtil = new PopuWindowUtil(this);
            popuWindowUtil.showPopupWindow(keMuRl, 5, R.layout.popuwindow_listview, new OutlingIdEntity());

        }

        /**
         * Code 6 is the publisher list, filtered by the chosen subject's id, which onClick checks
         * is non-null before calling.
         */
        public void showPressPopuWindow() {
            OutlingIdEntity outlingIdEntity = new OutlingIdEntity();
            outlingIdEntity.setSubjectId(kemuOutlineTag.getId());
            PopuWindowUtil popuWindowUtil = new PopuWindowUtil(this);
            popuWindowUtil.showPopupWindow(chuBanSheRl, 6, R.layout.popuwindow_listview, outlingIdEntity);

        }

        /**
         * Code 7 is the grade list, filtered by the chosen period's id.
         */
        public void showGradePopuWindow() {
            OutlingIdEntity outlingIdEntity = new OutlingIdEntity();
            outlingIdEntity.setPeriodId(xueduanOutlineTag.getId());
            PopuWindowUtil popuWindowUtil = new PopuWindowUtil(this);
            popuWindowUtil.showPopupWindow(nianJiRl, 7, R.layout.popuwindow_listview, outlingIdEntity);

        }

        /**
         * Code 8 is the unit list; no filter ids are set here, though onClick requires all four
         * earlier labels to be filled first.
         */
        public void showUnitPopuWindow() {
            PopuWindowUtil popuWindowUtil = new PopuWindowUtil(this);
            popuWindowUtil.showPopupWindow(danYuanRl, 8, R.layout.popuwindow_listview, new OutlingIdEntity());

        }


    }
}

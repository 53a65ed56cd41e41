/*
 * Shows a finished lesson's evaluation. On create it reads a lesson or an id from the intent,
 * builds the views, then fetches the lesson detail and fills a summary block plus three expandable
 * lists (youdian, taolun and fansi). The replies for those lists come from three further POST
 * requests, one per list, keyed by each evaluated course record. A row of four navigation buttons
 * smooth-scrolls to each section title using offsets stored in shared int fields, and the
 * highlighted button follows the user's own scrolling. Any Comment posted on the default EventBus
 * triggers a full reload, so registration happens before the first fetch and is undone in
 * onDestroy.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.pellazo.lcell.listenlessionsmaster.adapter.EveexaItemAdapter;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Comment;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.CommentPage;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.CommentPageList;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.CourseRecord;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Lesson;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.ListenContext;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Reflection;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Word;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.page.Page;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.TemplateManager;
import cn.edu.pellazo.lcell.listenlessionsmaster.utils.ToastUtils;
import cn.edu.pellazo.lcell.listenlessionsmaster.view.MyExaListview;
import cn.edu.pellazo.lcell.listenlessionsmaster.view.MyScrollView;
import cn.edu.pellazo.lcell.listenlessionsmaster.view.SwipeMenu;
import cn.edu.pellazo.lcell.listenlessionsmaster.view.SwipeMenuListView;
import cn.edu.pellazo.lcell.service.Callback;
import cn.edu.pellazo.lcell.service.CallbackAdapter;
import cn.edu.pellazo.lcell.service.ServiceException;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.springframework.core.ParameterizedTypeReference;

/**
 * Back, ellipsis, root, navigation and bottom-bar views all report to the single onClick switch
 * below, which branches on view id.
 */
public class OverClassInfoActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, SwipeMenuListView.OnMenuItemClickListener {

    private ImageView mBack;
    private ImageView mEllipsis;
    /**
     * Each of the three expandable lists gets a fresh adapter from updateUI whenever its replies
     * load. Their groups are expanded in code, and group taps are consumed in initListener.
     */
    private MyExaListview youdianListview;
    private MyExaListview taolunListview;
    private MyExaListview fansiListView;
    private TextView tvInfo;
    private TextView tvYoudian;
    private TextView tvTaolun;
    private TextView tvSikao;
    /**
     * Custom scroll container whose setScrollViewListener hook feeds scroll positions to
     * scrollRefreshNavigationTag.
     */
    private MyScrollView scrollView;
    private TextView tvTitle;
    private TextView btnInfo;
    private TextView btnYoudian;
    private TextView btnTaolun;
    private TextView btnSikao;
    private FrameLayout rlRoot;
    /**
     * Holds whichever popup was built last, either the ellipsis menu or the hint dialog, so
     * onClick can dismiss or toggle it. Each show creates a new PopupWindow and overwrites this
     * reference.
     */
    private PopupWindow mPopupWindow;
    private TextView tvMaterial;//教材
    private TextView tvTotal;//课程总分
    private TextView tvCharacteristic;//教学特色
    private TextView tvInsufficient;//不足

    /**
     * Lesson id used in every lesson URL and passed to the discussion, reflection and report
     * screens.
     */
    private String mId;
    /**
     * Query suffix handed to CommentActivity. It is "?lid=" plus the lesson id when a Lesson extra
     * was supplied, otherwise "?cid=" plus the "cid" extra; a missing cid extra concatenates as
     * "?cid=null".
     */
    private String urlId;
    private RelativeLayout crInfo;

    private EveexaItemAdapter youdianAdapter;
    private EveexaItemAdapter taolunAdapter;
    private EveexaItemAdapter fansiAdapter;

    /**
     * Vertical offsets (view top values) of the four section titles, which the navigation buttons
     * smooth-scroll to. All four are set one second after focus is gained; three of them are
     * refreshed whenever their list is rebuilt. They stay 0 until measured.
     */
    private int iInfo;
    private int iYoudian;
    private int iTaolun;
    private int iSikao;
    /**
     * True only when the user has touched the scroll view since the last navigation tap. It gates
     * scrollRefreshNavigationTag so a programmatic smoothScrollTo does not change the highlight on
     * its way.
     */
    private boolean flag = false;
    private RelativeLayout rlDiscuss;
    private RelativeLayout rlRethink;
    private RelativeLayout rlReport;
    private RelativeLayout rlRes;
    private Lesson mLesson;
    /**
     * Entry mode from the "mode" extra, default 0. Mode 1 hides the course info block, its button
     * and the resource bar, and shows a fixed title.
     */
    private int mEntryMode;
    /**
     * Read from the "isSample" extra and forwarded unchanged to CommentActivity and to each
     * EveexaItemAdapter.
     */
    private boolean mIsSample;

    /**
     * The anonymous subclass captures the full generic type List<Page<Comment>> at runtime, which
     * a plain class literal cannot express, so a Spring client can deserialize into it.
     */
    static ParameterizedTypeReference<List<Page<Comment>>> mPageType =
            new ParameterizedTypeReference<List<Page<Comment>>>() {
            };

    private ListenContext mMap;
    /**
     * Id of the teacher who taught the lesson. toRethink compares it with the logged-in user's id
     * to decide who may write the reflection. It stays null when neither source in the lesson
     * carries an id.
     */
    private String teacherId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.overclassinfo_layout);
        ApplicationUtil.getInstance().addActivity(this);
        // initData must run before initView because initView reads mEntryMode to hide views.
        // initListener needs the views, and getData comes last because updateUI writes into them.
        initData();
        initView();
        initListener();

        getData();
    }

    private void initData() {
        // Registering here, before getData, means a Comment posted while the first fetch is still
        // in flight already triggers a reload.
        EventBus.getDefault().register(this);
        mMap = new ListenContext();

        // A serialized Lesson extra takes precedence, and its id serves both mId and the lid
        // query. Without it the plain "id" and "cid" extras are used.
        mLesson = (Lesson) getIntent().getSerializableExtra("lesson");
        if (mLesson != null) {
            mId = mLesson.getId();
            urlId = "?lid=" + mLesson.getId();
        } else {
            mId = getIntent().getStringExtra("id");
            urlId = "?cid=" + getIntent().getStringExtra("cid");
        }

        mEntryMode = getIntent().getIntExtra("mode", 0);
        mIsSample = getIntent().getBooleanExtra("isSample", false);

        // Resolving teacherId from the intent lesson makes it available before the detail fetch
        // returns. The direct teacherId field wins over the nested teacher object.
        if (mLesson != null) {
            if (mLesson.getTeacherId() != null) {
                teacherId = mLesson.getTeacherId();
            } else if (mLesson.getTeacher() != null && mLesson.getTeacher().getId() != null) {
                teacherId = mLesson.getTeacher().getId();
            }
        }
    }

    /**
     * 延时记录各栏目标题的位置，供导航按钮滚动定位
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Each focus gain starts a new thread. It sleeps one second and then copies the four title
        // tops into the offset fields that onClick scrolls to. An interrupt during the sleep skips
        // the copy.
        if (hasFocus) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                        iInfo = tvInfo.getTop();
                        iYoudian = tvYoudian.getTop();
                        iTaolun = tvTaolun.getTop();
                        iSikao = tvSikao.getTop();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    private void initView() {
        mBack = (ImageView) findViewById(R.id.back);
        mEllipsis = (ImageView) findViewById(R.id.ellipsis);
        youdianListview = (MyExaListview) findViewById(R.id.youdian_listview);
        taolunListview = (MyExaListview) findViewById(R.id.taolun_listview);
        fansiListView = (MyExaListview) findViewById(R.id.sikao_listview);
        tvInfo = (TextView) findViewById(R.id.tv_info);
        tvYoudian = (TextView) findViewById(R.id.tv_youdian);
        tvTaolun = (TextView) findViewById(R.id.tv_taolun);
        tvSikao = (TextView) findViewById(R.id.tv_sikao);
        scrollView = (MyScrollView) findViewById(R.id.scroll_view);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        btnYoudian = (TextView) findViewById(R.id.btn_youdian);
        btnTaolun = (TextView) findViewById(R.id.btn_taolun);
        btnSikao = (TextView) findViewById(R.id.btn_sikao);
        btnInfo = (TextView) findViewById(R.id.btn_info);
        btnInfo.setOnClickListener(this);
        btnYoudian.setOnClickListener(this);
        btnTaolun.setOnClickListener(this);
        btnSikao.setOnClickListener(this);
        // A null group indicator removes the expand arrow. Groups are expanded in code and cannot
        // be collapsed by tapping (see initListener).
        youdianListview.setGroupIndicator(null);
        taolunListview.setGroupIndicator(null);
        fansiListView.setGroupIndicator(null);

        rlRoot = (FrameLayout) findViewById(R.id.rl_root);
        tvMaterial = (TextView) findViewById(R.id.tv_material);
        tvTotal = (TextView) findViewById(R.id.tv_total);
        tvCharacteristic = (TextView) findViewById(R.id.tv_characteristic);
        tvInsufficient = (TextView) findViewById(R.id.tv_insufficient);
        crInfo = (RelativeLayout) findViewById(R.id.cr_info);

        rlDiscuss = (RelativeLayout) findViewById(R.id.rl_discuss);
        rlRethink = (RelativeLayout) findViewById(R.id.rl_rethink);
        rlRes = (RelativeLayout) findViewById(R.id.rl_res);
        rlReport = (RelativeLayout) findViewById(R.id.rl_report);

        rlDiscuss.setOnClickListener(this);
        rlRethink.setOnClickListener(this);
        rlRes.setOnClickListener(this);
        rlReport.setOnClickListener(this);

        // In mode 1 the info section is gone, so youdian starts as the highlighted button.
        if (mEntryMode == 1) {
            rlRes.setVisibility(View.GONE);//资源推荐

            crInfo.setVisibility(View.GONE);//课程信息

            btnInfo.setVisibility(View.GONE);//课程信息按钮
            btnYoudian.setTextColor(Color.parseColor("#7297F4"));
        }


        // Returning false leaves the touch to the scroll view itself. The only effect is
        // re-enabling scroll-driven highlighting after a navigation tap disabled it.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                flag = true;
                return false;
            }
        });
        // Tapping the info section title opens the full-screen hint dialog.
        tvInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindowTag();
            }
        });

        // Only position changes refresh the highlight; the stop callback does nothing.
        scrollView.setScrollViewListener(new MyScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(ScrollView scrollView, int x, int y, int oldx, int oldy) {
                scrollRefreshNavigationTag(scrollView);
            }

            @Override
            public void onScrollStop(boolean isScrollStop) {

            }
        });

    }

    /**
     * 根据滚动位置刷新导航按钮的高亮
     */
    private void scrollRefreshNavigationTag(ScrollView scrollView) {

        // Nothing happens while flag is false. Sections are tested from the bottom up, so the
        // deepest title already scrolled past wins. With tops 400, 900, 1500 and 2100 for info,
        // youdian, taolun and sikao, a scrollY of 1600 fails the sikao test and highlights taolun.
        // At or above the info title nothing changes, and in mode 1 the info button is never
        // highlighted.
        if (scrollView != null && flag) {
            int scrollY = scrollView.getScrollY();
            if (scrollY > tvSikao.getTop()) {
                btnInfo.setTextColor(Color.parseColor("#000000"));
                btnYoudian.setTextColor(Color.parseColor("#000000"));
                btnTaolun.setTextColor(Color.parseColor("#000000"));
                btnSikao.setTextColor(Color.parseColor("#7297F4"));
            } else if (scrollY > tvTaolun.getTop()) {
                btnInfo.setTextColor(Color.parseColor("#000000"));
                btnYoudian.setTextColor(Color.parseColor("#000000"));
                btnTaolun.setTextColor(Color.parseColor("#7297F4"));
                btnSikao.setTextColor(Color.parseColor("#000000"));
            } else if (scrollY > tvYoudian.getTop()) {
                btnInfo.setTextColor(Color.parseColor("#000000"));
                btnYoudian.setTextColor(Color.parseColor("#7297F4"));
                btnTaolun.setTextColor(Color.parseColor("#000000"));
                btnSikao.setTextColor(Color.parseColor("#000000"));
            } else if (scrollY > tvInfo.getTop() && mEntryMode != 1) {
                btnInfo.setTextColor(Color.parseColor("#7297F4"));
                btnYoudian.setTextColor(Color.parseColor("#000000"));
                btnTaolun.setTextColor(Color.parseColor("#000000"));
                btnSikao.setTextColor(Color.parseColor("#000000"));
            }
        }

    }


    private void initListener() {
        mBack.setOnClickListener(this);
        mEllipsis.setOnClickListener(this);
        rlRoot.setOnClickListener(this);

        // Returning true consumes group taps. The default expand and collapse never runs, so the
        // groups expanded in updateUI stay open.
        youdianListview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        taolunListview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        fansiListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        // Child taps are forwarded to the adapter's itemPost with its own getItag value and the
        // tapped positions. The adapter exists only after the matching reply request has
        // succeeded.
        youdianListview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                youdianAdapter.itemPost(youdianAdapter.getItag(), groupPosition, childPosition);
                return true;
            }
        });
        taolunListview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                taolunAdapter.itemPost(taolunAdapter.getItag(), groupPosition, childPosition);
                return true;
            }
        });
        fansiListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                fansiAdapter.itemPost(fansiAdapter.getItag(), groupPosition, childPosition);
                return true;
            }
        });
    }

    private void toDiscuss() {
        // Opens CommentActivity with the lesson id, the lid or cid query suffix and the sample
        // flag.
        Intent intent = new Intent(OverClassInfoActivity.this, CommentActivity.class);
        intent.putExtra("id", mId);
        intent.putExtra("urlId", urlId);
        intent.putExtra("isSample", mIsSample);
        startActivity(intent);
    }

    /**
     * 获取执教老师的反思，没有时执教老师本人可去撰写
     */
    private void toRethink() {
        // Fetches the lesson's reflection, and a non-null result opens ReflectActivity with it.
        // When the body is null, a logged-in user whose id equals teacherId goes to
        // PostFansiActivity to write one. Anyone else, or anyone at all when teacherId is null,
        // gets a toast.
        TemplateManager.getAsync("/shangke/lessons/" + mId + "/reflection", Reflection.class, new Callback<Reflection>() {
            @Override
            public void onResponse(Reflection response) {
                if (response == null) {
                    if (teacherId == null) {
                        Toast.makeText(OverClassInfoActivity.this, "该执教老师还没有写反思", Toast.LENGTH_SHORT).show();
                    } else if (teacherId.equals(ApplicationUtil.user.getId())) {
                        Intent intent = new Intent(OverClassInfoActivity.this, PostFansiActivity.class);
                        intent.putExtra("id", mId);
                        startActivity(intent);
                    } else {
                        Toast.makeText(OverClassInfoActivity.this, "该执教老师还没有写反思", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Intent intent = new Intent(OverClassInfoActivity.this, ReflectActivity.class);
                    intent.putExtra("id", mId);
                    intent.putExtra("teacherId", teacherId);
                    intent.putExtra("reflection", response);
                    startActivity(intent);
                }
            }

            @Override
            public void onFailure(ServiceException e) {
                // A failed request is handled exactly like a null body: the teacher may write a
                // reflection, and everyone else sees the toast.
                Log.e("TAG", "" + e.getMessage(), e);
                if (teacherId == null) {
                    Toast.makeText(OverClassInfoActivity.this, "该执教老师还没有写反思", Toast.LENGTH_SHORT).show();
                } else if (teacherId.equals(ApplicationUtil.user.getId())) {
                    Intent intent = new Intent(OverClassInfoActivity.this, PostFansiActivity.class);
                    intent.putExtra("id", mId);
                    startActivity(intent);
                } else {
                    Toast.makeText(OverClassInfoActivity.this, "该执教老师还没有写反思", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void toRecommendRes() {
        // Requires a loaded lesson with at least one defect. A missing lesson, a null list or an
        // empty list each show the same short toast.
        if (mLesson == null) {
            ToastUtils.showShortToast(this, "暂无资源可推荐");
            return;
        }
        List<Word> listWord = new ArrayList<>();
        if (mLesson.getDefects() != null) {
            if (mLesson.getDefects().size() > 0) {
                // Defects are copied one by one into a new Word list, which ResourceActivity
                // receives together with the lesson id.
                for (int i = 0; i < mLesson.getDefects().size(); i++) {
                    listWord.add(mLesson.getDefects().get(i));
                }
                ResourceActivity.startIntent(this, listWord, mLesson.getId());
            } else {
                ToastUtils.showShortToast(this, "暂无资源可推荐");
            }
        } else {
            ToastUtils.showShortToast(this, "暂无资源可推荐");
        }


    }


    /**
     * 点击省略号显示的弹窗
     */
    private void showPopupWindow(View v) {
        View popupView = LayoutInflater.from(this).inflate(R.layout.pop_menu_overclass, null);
        // A new wrap-content menu is built on every call. The last constructor argument makes it
        // focusable, so it takes touches and the back key.
        mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The empty BitmapDrawable background together with setOutsideTouchable lets a touch
        // outside the window dismiss it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);
        //布局撑满，使点击空白处隐藏弹框
        LinearLayout llRoot = (LinearLayout) mPopupWindow.getContentView().findViewById(R.id.ll_root);
        // Tapping the menu's own root area also dismisses it.
        llRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
        RelativeLayout tvTaolunqu = (RelativeLayout) mPopupWindow.getContentView().findViewById(R.id.taolunqu);
        tvTaolunqu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                toDiscuss();
            }
        });
        RelativeLayout tvFansi = (RelativeLayout) mPopupWindow.getContentView().findViewById(R.id.fansi);
        tvFansi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only starts the reflection request; the screen it opens is chosen later, when
                // the asynchronous reply arrives, so dismissing afterwards does not affect the
                // outcome.
                toRethink();
                mPopupWindow.dismiss();
            }
        });
        RelativeLayout tvResource = (RelativeLayout) mPopupWindow.getContentView().findViewById(R.id.resoure);
        // The resource entry is hidden in every mode. Resource recommendations stay reachable
        // through the rl_res bar.
        tvResource.setVisibility(View.GONE);
        if (mEntryMode == 1) {
            tvResource.setVisibility(View.GONE);
        }
        tvResource.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                toRecommendRes();
            }
        });
        // Anchored below the ellipsis view that onClick passes in.
        mPopupWindow.showAsDropDown(v);
    }

    /**
     * 显示提示弹框
     */
    private void showPopupWindowTag() {
        View popupView = LayoutInflater.from(this).inflate(R.layout.pop_dialog_layout, null);
        // A full-screen window, shown centered over rlRoot. setFocusable(false) below overrides
        // the constructor's true. Tapping its root or the OK text dismisses it, and it replaces
        // mPopupWindow while it exists.
        mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(false);
        //布局撑满，使点击空白处隐藏弹框
        RelativeLayout llRoot = (RelativeLayout) mPopupWindow.getContentView().findViewById(R.id.rl_root);
        llRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
        /**
         * 确定按钮点击
         */
        TextView tvOk = (TextView) mPopupWindow.getContentView().findViewById(R.id.tv_ok);
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });

        mPopupWindow.showAtLocation(rlRoot, Gravity.CENTER, 0, 0);
    }

    /**
     * 获取针对上课的数据，
     */
    private void getData() {
        Log.e("TAG", "lesson########" + mId);
        // With detail=true the full lesson is requested. On success the response replaces mLesson
        // and teacherId is resolved again, keeping the earlier value when the response carries
        // none. updateUI then redraws everything. A failure only logs and shows the lesson-deleted
        // toast, leaving the current views as they are.
        TemplateManager.getAsync("/shangke/lessons/" + mId + "?detail=true", Lesson.class, new Callback<Lesson>() {
            @Override
            public void onResponse(Lesson response) {
                mLesson = response;
                if (mLesson.getTeacherId() != null) {
                    teacherId = mLesson.getTeacherId();
                } else if (mLesson.getTeacher() != null && mLesson.getTeacher().getId() != null) {
                    teacherId = mLesson.getTeacher().getId();
                }
                updateUI();
            }

            @Override
            public void onFailure(ServiceException e) {
                Log.e("TAG", "" + e.getMessage(), e);
                Toast.makeText(OverClassInfoActivity.this, "此课已被邀请者删除", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Any Comment event refetches the whole lesson and rebuilds the three lists, whatever the
     * comment contains. The annotation sets no threadMode, so EventBus's default POSTING mode
     * calls it on the poster's thread.
     */
    @Subscribe
    public void OnEventMainThread(Comment comment) {
        getData();
    }

    private void updateUI() {
        // Everything is skipped when the lesson has no course records. The title and summary then
        // keep their layout text and no replies are requested.
        if (mLesson.getCourseRecords() != null) {
            if (mLesson.getCourseRecords().size() > 0) {
                if (mEntryMode != 1) {
                    // Outside mode 1 the title is taken from the first course record.
                    tvTitle.setText(mLesson.getCourseRecords().get(0).getTitle());
                } else {
                    tvTitle.setText("所有评价");
                }

                // The material line appends each name that is present, preceded by a space. A
                // subject "Math" and a publisher "P" with no semester give "教材: Math P".
                String strJiaocai = "教材:";
                if (mLesson.getSubject() != null) {
                    strJiaocai = strJiaocai + " " + mLesson.getSubject().getName();
                }
                if (mLesson.getSemester() != null) {
                    strJiaocai = strJiaocai + " " + mLesson.getSemester().getName();
                }
                if (mLesson.getPublisher() != null) {
                    strJiaocai = strJiaocai + " " + mLesson.getPublisher().getName();
                }

                tvMaterial.setText(strJiaocai);
                tvTotal.setText("本课得分:" + mLesson.getScore());

                // Advantages are joined with no separator as name(count人). Two advantages A with 3
                // and B with 1 give "教学特色:A(3人)B(1人)". A null or empty list leaves the bare
                // prefix, which the equality test turns into the prefix plus "无".
                String strCharacteristic = "教学特色:";
                if (null != mLesson.getAdvantages()) {
                    for (int i = 0; i < mLesson.getAdvantages().size(); i++) {
                        strCharacteristic = strCharacteristic + mLesson.getAdvantages().get(i).getName() + "(" + mLesson.getAdvantages().get(i).getNumber() + "人)";
                    }
                }
                if (strCharacteristic.equals("教学特色:")) {
                    tvCharacteristic.setText(strCharacteristic + "无");
                } else {
                    tvCharacteristic.setText(strCharacteristic);
                }


                // Defects follow the same pattern, but the count in parentheses has no 人 after it.
                String strInsufficient = "待改进点:";
                if (null != mLesson.getDefects()) {
                    for (int i = 0; i < mLesson.getDefects().size(); i++) {
                        strInsufficient = strInsufficient + mLesson.getDefects().get(i).getName() + "(" + mLesson.getDefects().get(i).getNumber() + ")";
                    }
                }
                if (strInsufficient.equals("待改进点:")) {
                    tvInsufficient.setText(strInsufficient + "无");
                } else {
                    tvInsufficient.setText(strInsufficient);
                }


                if (mLesson.getCourseRecords() != null) {
                    List<String> listYoudianId = new ArrayList<>();
                    List<String> listTaolunId = new ArrayList<>();
                    List<String> listFansiId = new ArrayList<>();
                    final List<CourseRecord> listEvaluated = new ArrayList<>();
                    // Null comment lists are replaced with empty ones so the reply callbacks and
                    // adapters can append to every record. Only records with an evaluation produce
                    // reply keys: evaluation id E yields "E@advantage", "E@discuss" and
                    // "E@introspection". The record is kept in listEvaluated at the same index as
                    // its keys.
                    for (CourseRecord cc : mLesson.getCourseRecords()) {
                        if (cc.getListYoudianComments() == null) {
                            cc.setListYoudianComments(new ArrayList<Comment>());
                        }
                        if (cc.getListTaolunComments() == null) {
                            cc.setListTaolunComments(new ArrayList<Comment>());
                        }
                        if (cc.getListFansiComments() == null) {
                            cc.setListFansiComments(new ArrayList<Comment>());
                        }
                        if (cc.getEvaluation() != null) {

                            listYoudianId.add(cc.getEvaluation().getId() + "@advantage");
                            listTaolunId.add(cc.getEvaluation().getId() + "@discuss");
                            listFansiId.add(cc.getEvaluation().getId() + "@introspection");
                            listEvaluated.add(cc);

                        }
                    }

                    if (listYoudianId.size() > 0) {
                        // Posts all youdian keys in one request, asking for page 1 with size 999.
                        // Reply page i is matched to listEvaluated.get(i), so the response must
                        // hold one page per key in the posted order; fewer pages leave the later
                        // records without replies.
                        TemplateManager.postAsync("/object/replies?page={page}&size={size}", listYoudianId, CommentPageList.class, new CallbackAdapter<CommentPageList>() {
                            @Override
                            public void onResponse(CommentPageList response) {

                                for (int i = 0; i < response.size(); i++) {
                                    for (int j = 0; j < response.get(i).getContent().size(); j++) {
                                        // Each reply's to and creator ids are resolved to user
                                        // objects through that page's own context before the reply
                                        // is appended to its record.
                                        if (response.get(i).getContent().get(j).getToId() != null) {
                                            response.get(i).getContent().get(j).setTo(response.get(i).getContext().findUser(response.get(i).getContent().get(j).getToId()));
                                        }
                                        if (response.get(i).getContent().get(j).getCreatorId() != null) {
                                            response.get(i).getContent().get(j).setCreator(response.get(i).getContext().findUser(response.get(i).getContent().get(j).getCreatorId()));
                                        }
                                        listEvaluated.get(i).getListYoudianComments().add(response.get(i).getContent().get(j));
                                    }
                                }

                                // The adapter is built from the whole mLesson, with third argument
                                // 0 here, 1 for taolun and 2 for fansi. Every group is then
                                // expanded.
                                youdianAdapter = new EveexaItemAdapter(OverClassInfoActivity.this, mLesson, 0, mIsSample);
                                youdianListview.setAdapter(youdianAdapter);
                                for (int i = 0; i < youdianAdapter.getGroupCount(); i++) {
                                    youdianListview.expandGroup(i);
                                }
                                // Refreshes the youdian offset used by btn_youdian, since the
                                // earlier value came from the delayed read after focus.
                                iYoudian = tvYoudian.getTop();
                            }

                            @Override
                            public void onFailure(ServiceException e) {

                                // Youdian failures go to CallbackAdapter's default handling. The
                                // taolun and fansi callbacks below ignore failures, and their
                                // lists then stay without an adapter.
                                super.onFailure(e);
                            }
                        }, 1, 999);
                    }

                    // Same flow as the youdian request, using the taolun keys, comment lists,
                    // adapter and offset. The three requests run independently and may finish in
                    // any order, and each touches only its own comment list on the shared records.
                    if (listTaolunId.size() > 0) {
                        TemplateManager.postAsync("/object/replies?page={page}&size={size}", listTaolunId, CommentPageList.class, new CallbackAdapter<CommentPageList>() {
                            @Override
                            public void onResponse(CommentPageList response) {
                                for (int i = 0; i < response.size(); i++) {
                                    for (int j = 0; j < response.get(i).getContent().size(); j++) {
                                        if (response.get(i).getContent().get(j).getToId() != null) {
                                            response.get(i).getContent().get(j).setTo(response.get(i).getContext().findUser(response.get(i).getContent().get(j).getToId()));
                                        }
                                        if (response.get(i).getContent().get(j).getCreatorId() != null) {
                                            response.get(i).getContent().get(j).setCreator(response.get(i).getContext().findUser(response.get(i).getContent().get(j).getCreatorId()));
                                        }
                                        listEvaluated.get(i).getListTaolunComments().add(response.get(i).getContent().get(j));
                                    }
                                }

                                taolunAdapter = new EveexaItemAdapter(OverClassInfoActivity.this, mLesson, 1, mIsSample);
                                taolunListview.setAdapter(taolunAdapter);
                                for (int i = 0; i < taolunAdapter.getGroupCount(); i++) {
                                    taolunListview.expandGroup(i);
                                }
                                iTaolun = tvTaolun.getTop();
                            }

                            @Override
                            public void onFailure(ServiceException e) {

                            }
                        }, 1, 999);
                    }


                    // Same flow again for the fansi keys, filling the fansi comment lists and
                    // refreshing iSikao.
                    if (listFansiId.size() > 0) {
                        TemplateManager.postAsync("/object/replies?page={page}&size={size}", listFansiId, CommentPageList.class, new CallbackAdapter<CommentPageList>() {
                            @Override
                            public void onResponse(CommentPageList response) {
                                for (int i = 0; i < response.size(); i++) {
                                    for (int j = 0; j < response.get(i).getContent().size(); j++) {
                                        if (response.get(i).getContent().get(j).getToId() != null) {
                                            response.get(i).getContent().get(j).setTo(response.get(i).getContext().findUser(response.get(i).getContent().get(j).getToId()));
                                        }
                                        if (response.get(i).getContent().get(j).getCreatorId() != null) {
                                            response.get(i).getContent().get(j).setCreator(response.get(i).getContext().findUser(response.get(i).getContent().get(j).getCreatorId()));
                                        }
                                        listEvaluated.get(i).getListFansiComments().add(response.get(i).getContent().get(j));
                                    }
                                }

                                fansiAdapter = new EveexaItemAdapter(OverClassInfoActivity.this, mLesson, 2, mIsSample);
                                fansiListView.setAdapter(fansiAdapter);
                                for (int i = 0; i < fansiAdapter.getGroupCount(); i++) {
                                    fansiListView.expandGroup(i);
                                }
                                iSikao = tvSikao.getTop();
                            }

                            @Override
                            public void onFailure(ServiceException e) {

                            }
                        }, 1, 999);
                    }
                }

            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.rl_root:
                // Tapping the root view dismisses whichever popup is current.
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
                break;
            case R.id.ellipsis:
                // The ellipsis acts as a toggle. With no popup, or one that is not showing, it
                // builds and shows a new menu; a showing popup is dismissed.
                if (mPopupWindow == null) {
                    showPopupWindow(v);
                } else {
                    if (!mPopupWindow.isShowing()) {
                        showPopupWindow(v);
                    } else {
                        mPopupWindow.dismiss();
                    }
                }
                break;
            case R.id.btn_info:
                // Each navigation tap first clears flag, so the onScrollChanged calls during the
                // smooth scroll leave the highlight set here alone. It then scrolls to the stored
                // offset, and an offset not yet measured (0) scrolls to the top.
                flag = false;
                scrollView.smoothScrollTo(0, iInfo);
                btnInfo.setTextColor(Color.parseColor("#7297F4"));
                btnYoudian.setTextColor(Color.parseColor("#000000"));
                btnTaolun.setTextColor(Color.parseColor("#000000"));
                btnSikao.setTextColor(Color.parseColor("#000000"));
                break;
            case R.id.btn_youdian:
                flag = false;
                scrollView.smoothScrollTo(0, iYoudian);
                btnInfo.setTextColor(Color.parseColor("#000000"));
                btnYoudian.setTextColor(Color.parseColor("#7297F4"));
                btnTaolun.setTextColor(Color.parseColor("#000000"));
                btnSikao.setTextColor(Color.parseColor("#000000"));
                break;
            case R.id.btn_taolun:
                flag = false;
                scrollView.smoothScrollTo(0, iTaolun);
                btnInfo.setTextColor(Color.parseColor("#000000"));
                btnYoudian.setTextColor(Color.parseColor("#000000"));
                btnTaolun.setTextColor(Color.parseColor("#7297F4"));
                btnSikao.setTextColor(Color.parseColor("#000000"));
                break;
            case R.id.btn_sikao:
                flag = false;
                scrollView.smoothScrollTo(0, iSikao);
                btnInfo.setTextColor(Color.parseColor("#000000"));
                btnYoudian.setTextColor(Color.parseColor("#000000"));
                btnTaolun.setTextColor(Color.parseColor("#000000"));
                btnSikao.setTextColor(Color.parseColor("#7297F4"));
                break;
            // The bottom bars open the same destinations as the popup menu, plus the diagnosis
            // report.
            case R.id.rl_discuss:
                toDiscuss();
                break;
            case R.id.rl_rethink:
                toRethink();
                break;
            case R.id.rl_res:
                toRecommendRes();
                break;
            case R.id.rl_report:
                toReport();
                break;
        }
    }

    private void toReport() {
        // Opens the diagnosis report for mId through DiagnosisReportActivity's static starter.
        DiagnosisReportActivity.startActivity(OverClassInfoActivity.this, mId);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onMenuItemClick(int position, SwipeMenu menu, int index) {

    }

    @Override
    protected void onDestroy() {
        // Unregisters so EventBus stops delivering Comment events to this activity once it is
        // destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}

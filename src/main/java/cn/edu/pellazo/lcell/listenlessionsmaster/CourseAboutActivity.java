/*
 * Shows the details of one listening invite handed in through the launching intent and lets the
 * user view its QR code, open its teaching design, or start listening. onCreate binds views, then
 * getData reads the serialized Invite and fills course, time and address. getData also sets tag to
 * "wait" or "code", and that tag later steers onClick, startClass and next. getData then fetches
 * the same invite from the server to fill in inviter, teacher, school and designMode. Starting a
 * class goes through StartClassDialog, and in "code" mode getLessonData must first load mLesson.
 * The mode popup built by next() sends every choice through cancleCr, which PUTs a receive request
 * before starting the chosen screen.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Invite;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Lesson;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Outline;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.user.User;
import cn.edu.pellazo.lcell.listenlessionsmaster.pen.Pen611ScanActivity;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.DialogUtils;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.TemplateManager;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.Util;
import cn.edu.pellazo.lcell.listenlessionsmaster.utils.ToastUtils;
import cn.edu.pellazo.lcell.listenlessionsmaster.view.StartClassDialog;
import cn.edu.pellazo.lcell.service.Callback;
import cn.edu.pellazo.lcell.service.CallbackAdapter;
import cn.edu.pellazo.lcell.service.ServiceException;

import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @Describe:class about
 */

public class CourseAboutActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView mCheckBt, mListenIb;
    private ImageView mBackIb, ivQrCode;
    private TextView mTvCouresSchool, mTvCouresTeacher, mTvInviterName;
    private TextView mTvCouresName, mTvCouresTime, mTvCouresAddress;
    private ScrollView scrollView;
    private Invite invite;
    private Lesson mLesson = null;
    /**
     * Holds "wait" when the invite carries a non-empty teaching design id and "code" otherwise;
     * getData sets it, and onClick and next() branch on it.
     */
    private String tag;
    /**
     * Extra key under which startIntent stores the caller's tag string.
     */
    public static String LESSONTAG = "lessonTag";
    /**
     * Copied from the server's invite in getData's callback and passed as the "designMode" extra
     * by the design option in next(); it stays 0 until that response arrives.
     */
    private int designMode;
    /**
     * These three fields are filled only by the "wait" branch of next(); otherwise they keep their
     * empty defaults.
     */
    private String designId = "";
    private String lessonId = "";
    private String inviterId = "";
    /**
     * Kept from getIntent() so getData can read the "invite" extra.
     */
    private Intent mIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_about);
        ApplicationUtil.getInstance().addActivity(this);
        initView();
    }

    public void initView() {
        mCheckBt = (TextView) findViewById(R.id.check_design);
        mBackIb = (ImageView) findViewById(R.id.aboutus_back);
        mListenIb = (TextView) findViewById(R.id.btn_class);
        mTvInviterName = (TextView) findViewById(R.id.tv_coures_name);
        mTvCouresSchool = (TextView) findViewById(R.id.tv_coures_school);
        mTvCouresTeacher = (TextView) findViewById(R.id.tv_coures_teacher);
        mTvCouresName = (TextView) findViewById(R.id.tv_coures_subject);
        mTvCouresTime = (TextView) findViewById(R.id.tv_coures_time);
        mTvCouresAddress = (TextView) findViewById(R.id.tv_coures_address);
        ivQrCode = (ImageView) findViewById(R.id.iv_course_about_qrcode);
        scrollView = (ScrollView) findViewById(R.id.ll_root);
        mCheckBt.setOnClickListener(this);
        mBackIb.setOnClickListener(this);
        mListenIb.setOnClickListener(this);
        ivQrCode.setOnClickListener(this);
        // Must run after the views are bound, because getData writes text and visibility into
        // them.
        getData();
    }

    /**
     * Fills the local fields first, then issues an async fetch whose callback fills the
     * people-related fields later.
     */
    private void getData() {
        mIntent = getIntent();
        if (mIntent != null) {
            // Expects the extras bundle to hold a Serializable Invite under "invite", the key
            // startIntent writes.
            invite = (Invite) mIntent.getExtras().getSerializable("invite");
            // A null or empty design id selects "code" mode and hides the check-design button,
            // since there is no design to open.
            if (invite.getTeachingDesignId() != null && !invite.getTeachingDesignId().equals(""))
                tag = "wait";
            else {
                tag = "code";
                mCheckBt.setVisibility(View.GONE);
            }
            // Placeholder text kept for any field the invite leaves empty.
            String strCourse = "未填写";
            String strTime = "未填写";
            String strAddress = "未填写";
            if (invite.getCatalog() != null && invite.getCatalog().getName() != null)
                strCourse = invite.getCatalog().getName();
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            if (invite.getTeachingTime() != null) {
                Date date = invite.getTeachingTime();
                Date nowData = new Date();
                // The listen button unlocks 10 minutes (600000 ms) before the teaching time. For
                // example, with a 14:00 class the cutoff is 13:50: at 13:45 the button is
                // disabled, and at 13:52 it is enabled. The check runs only once, here, so the
                // button does not change while the screen stays open.
                Date date10 = new Date(date.getTime() - (10 * 60000));
                if (nowData.before(date10)) {
                    mListenIb.setEnabled(false);
                    mListenIb.setText("暂未到上课时间");
                } else {
                    mListenIb.setEnabled(true);
                    mListenIb.setText("立即听课");
                }
                // The pattern yields text such as year-month-day followed by hours:minutes on a
                // 24-hour clock.
                String strDate = sdf.format(date);
                strTime = strDate;
            }
            if (invite.getTeachingAddress() != null)
                strAddress = invite.getTeachingAddress();
            mTvCouresName.setText(strCourse);
            mTvCouresTime.setText(strTime);
            mTvCouresAddress.setText(strAddress);
        }
        // Re-reads the invite by id and copies mode, lesson teacher and inviter into the local
        // invite, so later calls to startClass and next() see the server values.
        TemplateManager.getAsync("/tingke/invites/" + invite.getId(), Invite.class, new Callback<Invite>() {

            @Override
            public void onResponse(Invite response) {
                designMode = response.getMode();
                invite.setMode(response.getMode());
                invite.setLessonTeacher(response.getLessonTeacher());
                invite.setInviter(response.getInviter());
                String strInviterName = "未填写";
                String strSchool = "未填写";
                if (invite.getInviter() != null)
                    strInviterName = "邀请人:" + getCourseUserName(invite.getInviter());
                // getCourseUserName handles a null teacher by returning its own placeholder.
                String strTeacherName = getCourseUserName(invite.getLessonTeacher());
                mTvInviterName.setText(strInviterName);
                mTvCouresTeacher.setText(strTeacherName);
                // The school is used only when the teacher exists and the school is non-null and
                // non-empty.
                if (invite.getLessonTeacher() != null && invite.getLessonTeacher().getSchool() != null && !invite.getLessonTeacher().getSchool().equals("")) {
                    strSchool = invite.getLessonTeacher().getSchool();
                }
                mTvCouresSchool.setText(strSchool);
            }

            // On failure the inviter, teacher and school views keep their layout text, and
            // designMode stays 0.
            @Override
            public void onFailure(ServiceException e) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.aboutus_back:
                finish();
                break;
            case R.id.iv_course_about_qrcode:
                showQrCordPopupWindow();
                break;
            case R.id.btn_class:
                // In "code" mode the lesson must be fetched before the dialog opens. In "wait"
                // mode the dialog opens at once and mLesson stays null.
                if (tag.equals("code"))
                    getLessonData();
                else
                    startClass();
                break;
            case R.id.check_design:
                if (tag.equals("code")) {
                    ToastUtils.showShortToast(this, "本节课暂无教学设计哦");
                } else {
                    Intent checkIntent = new Intent(this, DesignActivity.class);
                    // Local variable that shadows the designId field. The invite's own design id
                    // is preferred, then the nested lesson's design id, and it stays "" if neither
                    // exists.
                    String designId = "";
                    if (invite != null) {
                        if (invite.getTeachingDesignId() != null)
                            designId = invite.getTeachingDesignId();
                        else if (invite.getLesson() != null && invite.getLesson().getDesignId() != null)
                            designId = invite.getLesson().getDesignId();
                    }
                    // DesignActivity receives the design id under the "listenId" key, together
                    // with the course name currently shown on screen.
                    checkIntent.putExtra("listenId", designId);
                    checkIntent.putExtra("name", mTvCouresName.getText().toString());
                    startActivity(checkIntent);
                }
                break;
        }

    }

    /**
     * Resolves the lesson id from the invite's lessonId first, then from its nested lesson,
     * skipping empty strings. A null response and a request failure both show the same toast. Only
     * a non-null lesson is stored in mLesson and opens the start dialog.
     */
    public void getLessonData() {
        String lessonId = "";
        if (invite.getLessonId() != null && !invite.getLessonId().equals("")) {
            lessonId = invite.getLessonId();
        } else if (invite.getLesson() != null && invite.getLesson().getId() != null && !invite.getLesson().getId().equals("")) {
            lessonId = invite.getLesson().getId();
        }
        // If neither id source is set, the request is made with an empty id.
        TemplateManager.getAsync("/shangke/lessons/" + lessonId, Lesson.class, new CallbackAdapter<Lesson>() {

            @Override
            public void onResponse(Lesson response) {
                if (response != null) {
                    mLesson = response;
                    startClass();
                } else {
                    ToastUtils.showShortToast(CourseAboutActivity.this, "此堂课已被发起者关闭");
                }
            }

            @Override
            public void onFailure(ServiceException e) {
                ToastUtils.showShortToast(CourseAboutActivity.this, "此堂课已被发起者关闭");
            }
        });


    }

    /**
     * Opens a full-screen, focusable popup with a translucent black backdrop that shows the
     * invite's QR code image and a close button.
     */
    private void showQrCordPopupWindow() {

        View popView = LayoutInflater.from(this).inflate(R.layout.popup_display_qrcode, null);
        final PopupWindow popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#60000000")));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);

        ImageView ivQrCode = (ImageView) popView.findViewById(R.id.iv_qrcord);
        ImageView ivClose = (ImageView) popView.findViewById(R.id.iv_display_qrcode_close);


        // Glide loads the invite's QR code URL into the popup's own image view, not the one on
        // this screen.
        Glide.with(this).load(invite.getQrCodeUrl()).into(ivQrCode);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // scrollView serves only as the anchor for attaching the popup, which is then centred on
        // screen.
        popupWindow.showAtLocation(scrollView, Gravity.CENTER, 0, 0);

    }

    /**
     * Shows the start confirmation dialog. Only a positive choice opens LessonModePreviewActivity
     * with tag, invite and mLesson, then finishes this screen; a negative choice leaves it open.
     */
    private void startClass() {
        final StartClassDialog dialog = new StartClassDialog(this);
        dialog.setListener(new StartClassDialog.OnDialogClickListener() {
            @Override
            public void click(View v, boolean start) {
                if (start) {
                    LessonModePreviewActivity.startIntent(CourseAboutActivity.this, tag, invite, mLesson);
                    CourseAboutActivity.this.finish();
                }
            }
        });
        dialog.show();

    }

    /**
     * Builds a bottom popup of listening modes around one shared intent for AllLinkActivity. Each
     * option adds its choiceMode and hands the intent to cancleCr.
     */
    public void next() {
        final Intent tingKeIntent = new Intent(CourseAboutActivity.this, AllLinkActivity.class);
        // cancleCr reads this static id when building its request URL, so it is set before any
        // option can be tapped.
        ApplicationUtil.inviteId = invite.getId();
        View popupView = LayoutInflater.from(CourseAboutActivity.this).inflate(R.layout.pop_gotoclass_layout, null);
        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setAnimationStyle(R.style.MyBottomBarStyle);
        popupWindow.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The QR code URL is forwarded only when it is non-empty.
        if (invite.getQrCodeUrl() != null && !invite.getQrCodeUrl().equals(""))
            tingKeIntent.putExtra("codeUrl", invite.getQrCodeUrl());
        // "code" forwards the fetched lesson's details with crMode 1. "wait" forwards design,
        // lesson and inviter ids with crMode 2.
        switch (tag) {
            case "code":
                // This branch reads mLesson, which only getLessonData's success callback assigns.
                Bundle bundle = new Bundle();
                if (mLesson.getTeacher() != null) {
                    // When separate teacher info is present, the teacher's id is cleared before
                    // the teacher is serialized.
                    if (mLesson.getTeacherInfo() != null)
                        mLesson.getTeacher().setId(null);
                    bundle.putSerializable("user", mLesson.getTeacher());
                }
                if (mLesson.getId() != null)
                    bundle.putSerializable("lessonId", mLesson.getId());
                if (mLesson.getTeacherId() != null)
                    bundle.putSerializable("teacherId", mLesson.getTeacherId());
                if (mLesson.getPeriod() != null)
                    bundle.putSerializable("xueduanOutline", mLesson.getPeriod());
                if (mLesson.getSubject() != null)
                    bundle.putSerializable("kemuOutline", mLesson.getSubject());
                if (mLesson.getPublisher() != null)
                    bundle.putSerializable("chubansheOutline", mLesson.getPublisher());
                if (mLesson.getSemester() != null)
                    bundle.putSerializable("nianjiOutline", mLesson.getSemester());
                // Only the catalog's id and name are copied into a new Outline for the
                // "danyuanOutline" extra.
                if (mLesson.getCatalog() != null) {
                    Outline outlineCata = new Outline();
                    outlineCata.setId(mLesson.getCatalog().getId());
                    outlineCata.setName(mLesson.getCatalog().getName());
                    bundle.putSerializable("danyuanOutline", outlineCata);
                }
                tingKeIntent.putExtra("crMode", 1);
                tingKeIntent.putExtras(bundle);
                break;
            case "wait":
                // Each of the nested lesson's ids replaces a field only when it is non-null.
                // Without a nested lesson, both ids come straight from the invite and may be null.
                if (invite.getLesson() != null) {
                    if (invite.getLesson().getDesignId() != null)
                        designId = invite.getLesson().getDesignId();
                    if (invite.getLesson().getId() != null)
                        lessonId = invite.getLesson().getId();
                } else {
                    designId = invite.getTeachingDesignId();
                    lessonId = invite.getLessonId();
                }
                // The inviter's id travels under the "teacherId" key.
                if (invite.getInviter() != null && invite.getInviter().getId() != null)
                    inviterId = invite.getInviter().getId();
                tingKeIntent.putExtra("crMode", 2);
                tingKeIntent.putExtra("listenId", designId);
                tingKeIntent.putExtra("lessonId", lessonId);
                tingKeIntent.putExtra("teacherId", inviterId);
                break;
        }
        // Tapping the popup's root layout closes the popup without choosing a mode.
        RelativeLayout rl = (RelativeLayout) popupWindow.getContentView().findViewById(R.id.pop_rl);
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        TextView tv_Message = (TextView) popupWindow.getContentView().findViewById(R.id.isclass_message);
        tv_Message.setText(R.string.zhuanjiaguancha);
        // The choice options set choiceMode 0, 1, 2 and 3 in order on the shared intent.
        tv_Message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                tingKeIntent.putExtra("choiceMode", 0);
                cancleCr(tingKeIntent);
            }
        });
        TextView tv_btn1 = (TextView) popupWindow.getContentView().findViewById(R.id.isclass_btn1);
        tv_btn1.setText(R.string.ketangsuiji);
        tv_btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                tingKeIntent.putExtra("choiceMode", 1);
                cancleCr(tingKeIntent);
            }
        });
        TextView tvMedia = (TextView) popupWindow.getContentView().findViewById(R.id.tv_goto_media);
        tvMedia.setText(R.string.ketangjiaopian);
        tvMedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                tingKeIntent.putExtra("choiceMode", 2);
                cancleCr(tingKeIntent);
            }
        });
        TextView tvDesign = (TextView) popupWindow.getContentView().findViewById(R.id.tv_goto_design);
        // The design option is hidden in "code" mode, since that mode has no teaching design.
        if (tag.equals("code")) {
            tvDesign.setVisibility(View.GONE);
        }
        tvDesign.setText(R.string.jiaoxueshejimoshi);
        tvDesign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                tingKeIntent.putExtra("choiceMode", 3);
                // designMode is whatever getData's callback stored, or 0 if that callback has not
                // run.
                tingKeIntent.putExtra("designMode", designMode);
                cancleCr(tingKeIntent);
            }
        });
        TextView tv_btn2 = (TextView) popupWindow.getContentView().findViewById(R.id.isclass_btn2);
        // This option is hidden. Its listener would open Pen611ScanActivity with mode 66 through
        // the same receive request.
        tv_btn2.setVisibility(View.GONE);
        tv_btn2.setText(R.string.pen_mode);
        tv_btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CourseAboutActivity.this, Pen611ScanActivity.class);
                intent.putExtra("mode", 66);
                popupWindow.dismiss();
                cancleCr(intent);
            }
        });
        TextView tv_btn3 = (TextView) popupWindow.getContentView().findViewById(R.id.isclass_btn3);
        tv_btn3.setText(R.string.dianzhenshenbi);
        tv_btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If Util.isPenService returns false, nothing happens and the popup stays open.
                if (Util.isPenService(CourseAboutActivity.this)) {
                    Intent intent = new Intent(CourseAboutActivity.this, PenDrawActivity.class);
                    intent.putExtra("mode", 70);
                    popupWindow.dismiss();
                    cancleCr(intent);
                }

            }
        });

        // The popup slides in from the bottom using the MyBottomBarStyle animation, anchored on
        // the scroll view.
        popupWindow.showAtLocation(scrollView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Shows a progress dialog and PUTs a receive request for ApplicationUtil.inviteId. On success
     * it starts the given intent. On failure it shows a toast and does not navigate. The dialog is
     * dismissed in both cases.
     */
    public void cancleCr(final Intent intent) {

        DialogUtils.show(this);
        TemplateManager.getRestOperations().putAsync("/tingke/invites/" + ApplicationUtil.inviteId + "/receive", String.class, new Callback<Void>() {
            @Override
            public void onResponse(Void response) {
                DialogUtils.dismiss();
                CourseAboutActivity.this.startActivity(intent);

            }

            @Override
            public void onFailure(ServiceException e) {
                Toast.makeText(CourseAboutActivity.this, "此堂课已被发起者关闭", Toast.LENGTH_SHORT).show();
                DialogUtils.dismiss();
            }
        });

    }

    /**
     * Packs the invite under the "invite" key that getData reads and the tag under LESSONTAG, then
     * starts this screen.
     */
    public static void startIntent(Context context, Invite invite, String tag) {
        Intent intent = new Intent(context, CourseAboutActivity.class);
        Bundle bundler = new Bundle();
        bundler.putSerializable("invite", invite);
        intent.putExtras(bundler);
        intent.putExtra(LESSONTAG, tag);
        context.startActivity(intent);

    }

    //处理用户信息显示
    private String getCourseUserName(User user) {
        // Prefers the nickname, then the username, skipping null and empty values, and falls back
        // to the placeholder. For example, a nickname of "" and a username of "abc" give "abc"; a
        // null user gives the placeholder.
        String name = "暂无";
        if (user == null)
            name = "暂无";
        else {
            if (user.getNickname() != null && !user.getNickname().equals(""))
                name = user.getNickname();
            else if (user.getUsername() != null && !user.getUsername().equals(""))
                name = user.getUsername();
        }
        return name;
    }
}

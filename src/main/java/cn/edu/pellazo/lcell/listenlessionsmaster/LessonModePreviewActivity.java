/*
 * Lets the user page through the available listening modes, confirm one, and then enter the lesson
 * through AllLinkActivity. The "tag" extra ("wait" for an invite, "code" otherwise) decides which
 * pages exist, which titles and mode codes line up with them, and how the launch intent is filled.
 * Paging updates choiceMode and isSmart. clickViewPager asks for confirmation, intoLessonMode
 * builds the intent, and cancleCr marks the invite as received on the server before it starts the
 * lesson and finishes this screen. A two-step guide popup appears the first time the window gains
 * focus, once for each tag kind, tracked in SharedPreferences.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.edu.pellazo.lcell.listenlessionsmaster.adapter.SimpleFragmentPagerAdapter;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Invite;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Lesson;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Outline;
import cn.edu.pellazo.lcell.listenlessionsmaster.fragment.ModePreviewFragment;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.DialogUtils;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.TemplateManager;
import cn.edu.pellazo.lcell.service.Callback;
import cn.edu.pellazo.lcell.service.ServiceException;

import java.util.ArrayList;
import java.util.List;

public class LessonModePreviewActivity extends AppCompatActivity {

    @Bind(R.id.tab_mode_preview)
    TabLayout tabLayout;
    @Bind(R.id.vp_mode_preview)
    ViewPager viewPager;
    @Bind(R.id.iv_toolbar_back)
    ImageView ivBack;

    private SharedPreferences spf;
    private String tag;
    private Invite invite;
    private Lesson mLesson;
    /**
     * Starts at 2 to match page 0, because the page listener does not fire for the page shown
     * first.
     */
    private int choiceMode = 2;
    /**
     * Indexed by page position, in step with titles. Both arrays are patched in onCreate when the
     * mode-3 page is left out.
     */
    private int[] modeCodes = {2, 1, 0, 3, 66, 66};
    /**
     * Titles double as tab labels and as the marker for the smart-pen page in onPageSelected.
     */
    private String[] titles = {"课堂胶片", "课堂随记", "专家观察", "教学设计模式", "点阵神笔", "智慧神笔"};
    private String inviteId;
    private boolean isSmart= false;
    /**
     * Whether the guide popup is still due. It is loaded from the preference named by spfKey and
     * defaults to true.
     */
    private boolean isShowPop;
    private String spfKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson_mode_preview);
        ButterKnife.bind(this);
        tag=getIntent().getStringExtra("tag");
        mLesson = (Lesson) getIntent().getSerializableExtra("lesson");
        // Only "wait" reads an invite. Any other tag drops the mode-3 page, so indices 3 and 4 are
        // shifted down to keep titles and codes aligned with the five remaining pages.
        if(tag.equals("wait")) {
            invite = (Invite) getIntent().getSerializableExtra("invite");
            spfKey="preview_wait_guide";
        }else {
            // After this shift, non-"wait" codes are {2,1,0,66,66,66}: both pen pages report 66,
            // and isSmart tells them apart.
            titles[3]="点阵神笔";
            modeCodes[3]=66;
            titles[4]="智慧神笔";
            modeCodes[4]=66;
            spfKey="preview_code_guide";
        }
        spf = getSharedPreferences("main", MODE_PRIVATE);
        isShowPop = spf.getBoolean(spfKey, true);
        initView();
    }

    private void initView() {
        List<Fragment> fragmentList = new ArrayList<>();
        ModePreviewFragment fragmentMode2 = ModePreviewFragment.newInstance(2);
        ModePreviewFragment fragmentMode1 = ModePreviewFragment.newInstance(1);
        ModePreviewFragment fragmentMode0 = ModePreviewFragment.newInstance(0);
        ModePreviewFragment fragmentMode3 = ModePreviewFragment.newInstance(3);
        ModePreviewFragment fragmentMode66 = ModePreviewFragment.newInstance(66);
        ModePreviewFragment fragmentMode67 = ModePreviewFragment.newInstance(67);
        fragmentList.add(fragmentMode2);
        fragmentList.add(fragmentMode1);
        fragmentList.add(fragmentMode0);
        // The mode-3 fragment is only added for "wait", which matches the array shift done in
        // onCreate.
        if("wait".equals(tag)) {
            fragmentList.add(fragmentMode3);
        }
        fragmentList.add(fragmentMode66);
        fragmentList.add(fragmentMode67);

        FragmentManager fm = getSupportFragmentManager();
        SimpleFragmentPagerAdapter fragmentAdapter = new SimpleFragmentPagerAdapter(fm, fragmentList, titles);
        viewPager.setAdapter(fragmentAdapter);
        // Keeps every page alive so switching tabs never recreates a fragment.
        viewPager.setOffscreenPageLimit(fragmentList.size());
        tabLayout.setupWithViewPager(viewPager);

        String title[] = {"进入课堂胶片", "进入课堂随记", "进入专家观察", "进入教学设计模式", "进入点阵神笔", "进入智慧神笔"};
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // For example, with tag "code" and page 4 selected, choiceMode becomes 66 and
                // isSmart becomes true, because titles[4] was set to the smart-pen title.
                choiceMode = modeCodes[position];
                isSmart = titles[position].equals("智慧神笔");
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The flag is saved as false before the popup shows, so the guide never repeats for this
        // key, even if this screen is left early.
        if (isShowPop) {
            spf.edit().putBoolean(spfKey, false).apply();
            isShowPop = false;
            // Shown from here rather than from onCreate, because showAtLocation needs the anchor's
            // window to be attached, which is true once the window has focus.
            showGuidePopWindow();
        }

    }

    /**
     * Names the currently displayed page in the prompt. Only the positive button proceeds, to
     * intoLessonMode.
     */
    public void clickViewPager() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("听课模式确认");
        dialog.setMessage("确定选择“" + titles[viewPager.getCurrentItem()] + "”模式吗？");
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                intoLessonMode();
            }
        });
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //do nothing;
            }
        });
        dialog.show();
    }

    private void showGuidePopWindow() {
        View popView = LayoutInflater.from(this).inflate(R.layout.pop_guide_mode_preview, null, false);
        final PopupWindow popupWindow = new PopupWindow(popView, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, true);
        final ImageView ivTop = (ImageView) popView.findViewById(R.id.iv_guide_top);
        final ImageView ivCenter = (ImageView) popView.findViewById(R.id.iv_guide_center);
        final TextView tvTop = (TextView) popView.findViewById(R.id.tv_guide_top);
        final TextView tvCenter = (TextView) popView.findViewById(R.id.tv_guide_center);
        final Button btGuide1 = (Button) popView.findViewById(R.id.bt_guide_1);
        final Button btGuide2 = (Button) popView.findViewById(R.id.bt_guide_2);
        // The first button moves the guide to its second step: it hides the top hint, changes the
        // centre text and image, and reveals the dismiss button.
        btGuide1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivTop.setVisibility(View.GONE);
                tvTop.setVisibility(View.GONE);
                btGuide1.setVisibility(View.GONE);
                tvCenter.setText("点击图片，选中当前听课模式");
                btGuide2.setVisibility(View.VISIBLE);
                ivCenter.setImageDrawable(getResources().getDrawable(R.drawable.icon_guide_click));
            }
        });
        btGuide2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.showAtLocation(ivBack, Gravity.NO_GRAVITY, 0, 0);
    }

    //加入课堂，选择界面
    public void intoLessonMode() {
        String designId = "";
        String lessonId = "";
        String teacherId = "";
        Intent tingKeIntent = new Intent(LessonModePreviewActivity.this, AllLinkActivity.class);
        String codeUrl=null;
        switch (tag){
            case "code":
                // Uses the first invite's id, when the lesson has any, for the receive request
                // made in cancleCr.
                if(mLesson.getInvites()!=null&&mLesson.getInvites().size()>0){
                    inviteId=mLesson.getInvites().get(0).getId();
                }

                Bundle bundle =new Bundle();
                if (mLesson.getTeacher() != null) {
                    // When teacher info is present, the teacher object's id is cleared before it
                    // is bundled.
                    if (mLesson.getTeacherInfo() != null) {
                        mLesson.getTeacher().setId(null);
                    }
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
                if (mLesson.getCatalog() != null) {
                    // Only the catalog's id and name are copied into a new Outline.
                    Outline o = new Outline();
                    o.setId(mLesson.getCatalog().getId());
                    o.setName(mLesson.getCatalog().getName());
                    bundle.putSerializable("danyuanOutline", o);
                }

                tingKeIntent.putExtra("crMode", 1);
                tingKeIntent.putExtras(bundle);
                codeUrl=mLesson.getQrCodeUrl();
                break;
            case "wait":
                inviteId = invite.getId();
                // Prefers the ids on the embedded lesson and falls back to the invite's own fields
                // when there is no lesson.
                if (invite.getLesson() != null) {
                    if (invite.getLesson().getDesignId() != null) {
                        designId = invite.getLesson().getDesignId();
                    }
                    if (invite.getLesson().getId() != null) {
                        lessonId = invite.getLesson().getId();
                    }
                } else {
                    designId = invite.getTeachingDesignId();
                    lessonId = invite.getLessonId();
                }
                if(invite.getInviter()!=null) {
                    if (invite.getInviter().getId() != null) {
                        teacherId = invite.getInviter().getId();
                    }
                }
                tingKeIntent.putExtra("crMode", 2);
                tingKeIntent.putExtra("listenId", designId);
                tingKeIntent.putExtra("lessonId", lessonId);
                tingKeIntent.putExtra("teacherId", teacherId);
                tingKeIntent.putExtra("lessonTeacher", invite.getLessonTeacher());
                // designMode is only added for mode 3, which exists only on the "wait" page set.
                if (choiceMode == 3) {
                    tingKeIntent.putExtra("designMode", invite.getMode());
                }
                codeUrl=invite.getQrCodeUrl();
                break;
        }

        // Empty or null QR URLs are left out rather than passed as extras.
        if (codeUrl!=null&&!codeUrl.equals(""))
            tingKeIntent.putExtra("codeUrl", codeUrl);
        tingKeIntent.putExtra("choiceMode", choiceMode);
        if(isSmart)
            tingKeIntent.putExtra("isSmart",true);
        cancleCr(tingKeIntent);
    }

    /**
     * Shows a progress dialog and sends a PUT marking the invite as received. Both callbacks
     * dismiss the dialog and finish this screen. On failure, "code" still enters the lesson, while
     * "wait" shows a toast and does not.
     */
    public void cancleCr(final Intent intent) {
        DialogUtils.show(this);
        TemplateManager.getRestOperations().putAsync("/tingke/invites/" + inviteId + "/receive", String.class, new Callback<Void>() {
            @Override
            public void onResponse(Void response) {
                DialogUtils.dismiss();
                LessonModePreviewActivity.this.startActivity(intent);
                finish();
            }

            @Override
            public void onFailure(ServiceException e) {
                if(tag.equals("wait")) {
                    Toast.makeText(LessonModePreviewActivity.this, "此堂课已被发起者关闭", Toast.LENGTH_SHORT).show();
                }else if(tag.equals("code")){
                    LessonModePreviewActivity.this.startActivity(intent);
                }
                DialogUtils.dismiss();
                finish();
            }
        });
    }

    public static void startIntent(Context context, String tag, Invite invite, Lesson lesson) {
        Intent intent = new Intent(context, LessonModePreviewActivity.class);
        intent.putExtra("invite", invite);
        intent.putExtra("tag", tag);
        intent.putExtra("lesson", lesson);
        context.startActivity(intent);
    }
    /**
     * This overload sets no invite extra, so it suits only tags other than "wait", because that
     * branch reads the invite.
     */
    public static void startIntent(Context context,String tag, Lesson lesson) {
        Intent intent = new Intent(context, LessonModePreviewActivity.class);
        intent.putExtra("tag", tag);
        intent.putExtra("lesson", lesson);
        context.startActivity(intent);
    }
}

/*
 * Runs a timed sampling screen. A 15-second countdown repeatedly gives way to a two-option choice
 * panel, and each choice goes to STScalePresenter.saveData with an option id and the milliseconds
 * elapsed since timing began. A summary of counts and percentages is shown before the result is
 * submitted. initView uses the intent extras and the shared AllLinkActivity.saveCourseRecord to
 * pick one of three entries: view a stored ProcessScale, summarise the current record, or start a
 * fresh session. mBottomButtonFlag is the state that the button and back handlers switch on; it
 * moves from 1 to 2 to 3 to 4 as the bottom button is pressed. The Timer created by showDefault
 * drives the countdown on the UI thread and is cancelled in onDestroy and in backClick.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.edu.pellazo.lcell.listenlessionsmaster.entity.OptionResult;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.ProcessScale;
import cn.edu.pellazo.lcell.listenlessionsmaster.mvp.View.ISTScaleView;
import cn.edu.pellazo.lcell.listenlessionsmaster.mvp.base.BaseMVPActivity;
import cn.edu.pellazo.lcell.listenlessionsmaster.mvp.presenter.impl.STScalePresenter;
import cn.edu.pellazo.lcell.listenlessionsmaster.utils.ToastUtils;
import cn.edu.pellazo.lcell.listenlessionsmaster.view.SimpleHintDialog;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class STScaleActivity extends BaseMVPActivity<STScalePresenter> implements ISTScaleView,View.OnClickListener {

    /**
     * View-type codes accepted by changeView. Each code selects which of the time, choice and
     * summary panels and bottom rows are visible, and VIEW_TYPE_EMPTY hides the whole container.
     */
    public static final int VIEW_TYPE_TIME = 1;
    public static final int VIEW_TYPE_CHOICE = 2;
    public static final int VIEW_TYPE_SUMMARY = 3;
    public static final int VIEW_TYPE_EMPTY = 4;


    @Bind(R.id.activity_st_scale_cross_img)
    ImageView activityStScaleCrossImg;
    @Bind(R.id.activity_st_scale_inside_top_text_time)
    TextView activityStScaleInsideTopTextTime;
    @Bind(R.id.activity_st_scale_inside_top_type_time)
    RelativeLayout activityStScaleInsideTopTypeTime;
    @Bind(R.id.activity_st_scale_inside_top_type_choice_student_img)
    ImageView activityStScaleInsideTopTypeChoiceStudentImg;
    @Bind(R.id.activity_st_scale_inside_top_type_choice_student)
    RelativeLayout activityStScaleInsideTopTypeChoiceStudent;
    @Bind(R.id.activity_st_scale_inside_top_type_choice_teacher_img)
    ImageView activityStScaleInsideTopTypeChoiceTeacherImg;
    @Bind(R.id.activity_st_scale_inside_top_type_choice_teacher)
    RelativeLayout activityStScaleInsideTopTypeChoiceTeacher;
    @Bind(R.id.activity_st_scale_inside_top_type_choice)
    RelativeLayout activityStScaleInsideTopTypeChoice;
    @Bind(R.id.activity_st_scale_inside_top_type_summary_text_count)
    TextView activityStScaleInsideTopTypeSummaryTextCount;
    @Bind(R.id.activity_st_scale_inside_top_type_summary_text_time)
    TextView activityStScaleInsideTopTypeSummaryTextTime;
    @Bind(R.id.activity_st_scale_inside_top_type_summary_total)
    LinearLayout activityStScaleInsideTopTypeSummaryTotal;
    @Bind(R.id.activity_st_scale_inside_top_type_summary_text_student_count)
    TextView activityStScaleInsideTopTypeSummaryTextStudentCount;
    @Bind(R.id.activity_st_scale_inside_top_type_summary_text_student_percent)
    TextView activityStScaleInsideTopTypeSummaryTextStudentPercent;
    @Bind(R.id.activity_st_scale_inside_top_type_summary_student)
    LinearLayout activityStScaleInsideTopTypeSummaryStudent;
    @Bind(R.id.activity_st_scale_inside_top_type_summary_text_teacher_count)
    TextView activityStScaleInsideTopTypeSummaryTextTeacherCount;
    @Bind(R.id.activity_st_scale_inside_top_type_summary_text_teacher_percent)
    TextView activityStScaleInsideTopTypeSummaryTextTeacherPercent;
    @Bind(R.id.activity_st_scale_inside_top_type_summary_teacher)
    LinearLayout activityStScaleInsideTopTypeSummaryTeacher;
    @Bind(R.id.activity_st_scale_inside_top_type_summary)
    RelativeLayout activityStScaleInsideTopTypeSummary;
    @Bind(R.id.activity_st_scale_inside_top)
    LinearLayout activityStScaleInsideTop;

    @Bind(R.id.activity_st_scale_inside_bottom_type_count_text)
    TextView activityStScaleInsideBottomTypeCountText;
    @Bind(R.id.activity_st_scale_inside_bottom_type_count)
    RelativeLayout activityStScaleInsideBottomTypeCount;
    @Bind(R.id.activity_st_scale_inside_bottom_type_thanks)
    TextView activityStScaleInsideBottomTypeThanks;
    @Bind(R.id.activity_st_scale_inside_bottom_button)
    TextView activityStScaleInsideBottomButton;
    @Bind(R.id.activity_st_scale_inside_bottom)
    RelativeLayout activityStScaleInsideBottom;
    @Bind(R.id.activity_st_scale_container)
    LinearLayout activityStScaleContainer;

    /*************************** 变量 *****************************/
    private boolean mFirstClick;        //是否第一次点击
    /**
     * Wall-clock millisecond timestamps. mStartTime is taken on the first start of timing and each
     * choice click sets mEndTime, so their difference is the elapsed time sent with that choice.
     */
    private long mStartTime;
    private long mEndTime;
    /**
     * Stays 0 unless the entry path copies a mode from the intent. jump2 uses zero versus non-zero
     * to decide where a back press leads.
     */
    private int mMode;                  //模式
    /**
     * Also 0 before any entry path sets it. judgeBottomButtonStatus treats 0 as a step that only
     * shows the start label and moves to 1.
     */
    private int mBottomButtonFlag; // 未开始计时：1  计时中：2  已结束计时：3  已提交：4
    /**
     * mTimer is created only in showDefault, so it stays null in the two read-only entries. A
     * cancelled Timer cannot schedule again, so startTimer has to run before any cancel.
     */
    private TimerTask mTimerTask;
    private Timer mTimer;

    /**
     * No extras, so initView takes the fresh-session path.
     */
    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, STScaleActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Passes a ProcessScale for read-only viewing. initView shows only that scale's summary, and a
     * non-zero intMode later makes a back press simply close the screen.
     */
    public static void startActivity(Activity activity, ProcessScale scale, int intMode) {
        Intent intent = new Intent(activity, STScaleActivity.class);
        intent.putExtra("scale", scale);
        intent.putExtra("mode", intMode);
        activity.startActivity(intent);
    }

    /**
     * With intMode 3, initView summarises the shared record and sets mMode to 3. Any other value
     * starts a fresh session and leaves mMode at 0.
     */
    public static void startActivity(Activity activity, int intMode) {
        Intent intent = new Intent(activity, STScaleActivity.class);
        intent.putExtra("mode", intMode);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_stscale;
    }

    @Override
    protected STScalePresenter createPresenter() {
        return new STScalePresenter(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Every menu item is treated as a back press and reported as handled. It therefore goes
     * through the same state checks and confirmations as the back key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        backClick(true);
        return true;
    }

    /**
     * Every path needs the static saveCourseRecord. Without it, a long toast is shown and the
     * screen closes. mFirstClick is set true so that the first start of timing records mStartTime.
     */
    @Override
    protected void initView() {
        super.initView();
        mFirstClick = true;
        registerListener();
        if (AllLinkActivity.saveCourseRecord == null) {
            ToastUtils.showLongToast(this, "离线时长超时，听课记录已损坏");
            finish();
        } else {
            if (getIntent().getSerializableExtra("scale") != null) {     //有scale对象，表示查看单次问卷调查信息
                activityStScaleCrossImg.setVisibility(View.GONE);
                // Only a non-zero mode overrides mMode; otherwise it stays 0.
                if (getIntent().getIntExtra("mode", 0) != 0) {
                    mMode = getIntent().getIntExtra("mode", 0);
                }
                getScaleData();
            } else if (getIntent().getIntExtra("mode", 0) == 3) {             //直接打开总结页面
                mMode = 3;
                getOptionsData();
            } else {
                showDefault();
            }
        }
    }

    /**
     * Stops the countdown so no more ticks are posted once the screen is destroyed. mTimer is null
     * in the read-only entries, hence the check.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    /**
     * The back key is consumed (returns true) and routed to backClick, so the system never closes
     * the screen directly. Other keys keep the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backClick(true);
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Each choice click sends question5-option-1 or question5-option-2 with the milliseconds since
     * mStartTime. For example, a click 47,000 ms after timing began sends 47000.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_st_scale_cross_img:
                backClick(false);
                break;
            case R.id.activity_st_scale_inside_bottom_button:
                judgeBottomButtonStatus();
                break;
            case R.id.activity_st_scale_inside_top_type_choice_student:
                mEndTime = System.currentTimeMillis();
                mPresenter.saveData("question5-option-1", mEndTime - mStartTime);
                break;
            case R.id.activity_st_scale_inside_top_type_choice_teacher:
                mEndTime = System.currentTimeMillis();
                mPresenter.saveData("question5-option-2", mEndTime - mStartTime);
                break;
        }
    }

    /**
     * Callback from the presenter. It returns to the countdown panel and shows the running count,
     * so 3 becomes "3次".
     */
    @Override
    public void showDataCount(int count) {
        changeView(VIEW_TYPE_TIME);
        activityStScaleInsideBottomTypeCountText.setText(count + "次");
    }

    /**
     * Fills the summary panel with the totals, the duration through setTime, the per-option counts
     * and each option's share of size through getPercent. For example, size 8 with sCount 3 shows
     * "占37.5%".
     */
    @Override
    public void showSummery(int size, int sCount, int tCount, long time) {
        activityStScaleInsideTopTypeSummaryTextCount.setText(size + "次");
        setTime(time);
        activityStScaleInsideTopTypeSummaryTextStudentCount.setText(sCount + "次");
        activityStScaleInsideTopTypeSummaryTextTeacherCount.setText(tCount + "次");
        activityStScaleInsideTopTypeSummaryTextStudentPercent.setText("占" + getPercent(sCount, size) + "%");
        activityStScaleInsideTopTypeSummaryTextTeacherPercent.setText("占" + getPercent(tCount, size) + "%");
    }

    /**
     * After a successful submission, shows the image toast and closes the screen; onDestroy then
     * cancels the timer.
     */
    @Override
    public void pushSTSuccess() {
        showToast();
        finish();
    }

    /***************************** 显示toast ***************************/
    private void showToast() {
        // The layout is inflated without a parent only so that toast_container can be taken out of
        // it.
        View toastRoot = getLayoutInflater().inflate(R.layout.layout_toast_img_text, null);
        View viewWithText = toastRoot.findViewById(R.id.toast_container);
        ((ViewGroup) viewWithText.getParent()).removeView(viewWithText);
        // toast_container was detached above because Android refuses to add a view that already
        // has a parent, and the toast must add it to its own window.
        Toast toastStart = new Toast(this);
        // Centred on screen, shifted 100 pixels upward.
        toastStart.setGravity(Gravity.CENTER, 0, -100);
        toastStart.setDuration(Toast.LENGTH_SHORT);
        toastStart.setView(viewWithText);
        toastStart.show();
    }

    /**
     * Only the button, the two choice containers and the cross image get click handling, and
     * onClick dispatches on their ids.
     */
    private void registerListener() {
        activityStScaleInsideBottomButton.setOnClickListener(this);
        activityStScaleInsideTopTypeChoiceStudent.setOnClickListener(this);
        activityStScaleInsideTopTypeChoiceTeacher.setOnClickListener(this);
        activityStScaleCrossImg.setOnClickListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /********************** 返回点击 *************************/
    private void backClick(final boolean isBack) {
        switch (mBottomButtonFlag) {
            case 1:        //还未开始计时
                mTimer.cancel();
                jump2(isBack);
                finish();
                break;
            case 2:       //已经开始计时
                SimpleHintDialog.getInstance(this).showDialog("已开始计时", "返回将清除本次记录")
                    .setOnClickListener(new SimpleHintDialog.OnClickListener() {
                        @Override
                        public void onClick(View view, int which) {
                            if (which == 0) {
                                clearRecord();
                                mTimer.cancel();
                                jump2(isBack);
                                finish();
                            }
                        }
                    });
                break;
            case 3:      //结束时显示总结
                SimpleHintDialog.getInstance(this).showDialog("已结束计时", "返回将清除本次记录")
                    .setOnClickListener(new SimpleHintDialog.OnClickListener() {
                        @Override
                        public void onClick(View view, int which) {
                            if (which == 0) {
                                clearRecord();
                                mTimer.cancel();
                                jump2(isBack);
                                finish();
                            }
                        }
                    });
                break;
            case 4:   //已经提交状态，返回
                // Checked because the read-only entries reach state 4 without ever creating a
                // timer.
                if (mTimer != null) {
                    mTimer.cancel();
                }
                jump2(isBack);
                finish();
                break;
        }
    }

    /**
     * Chooses the next screen. A back press with non-zero mMode just closes. A back press with
     * mMode 0 opens ProcessScaleListActivity. The cross image always opens AllLinkActivity.
     */
    private void jump2(boolean isBack) {
        if (isBack) {
            if (mMode != 0) {
                finish();
            } else {
                Intent intent = new Intent(this, ProcessScaleListActivity.class);
                startActivity(intent);
                finish();
            }
        } else {
            Intent intent = new Intent(this, AllLinkActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Advances the session on each bottom-button press. From 1, the countdown starts and the
     * presenter's temporaryScale is called. From 2, a dialog must confirm the end before moving to
     * 3. From 3, the result is submitted and the button is hidden so it cannot be pressed again.
     */
    private void judgeBottomButtonStatus() {
        switch (mBottomButtonFlag) {
            case 0:              //还没点击，准备开始
                mBottomButtonFlag = 1;
                changeButtonStatus("开始计时", "#4990E2", "#FFFFFF");
                mFirstClick = true;
                break;
            case 1:              //开始计时状态
                mBottomButtonFlag = 2;
                changeButtonStatus("结束", "#4990E2", "#FFFFFF");       //蓝色 白色
                startTimer();
                mPresenter.temporaryScale();
                break;
            case 2:             //结束计时状态
                SimpleHintDialog.getInstance(this).showDialog("结束后将不可再次采集", "是否确定结束？")
                    .setOnClickListener(new SimpleHintDialog.OnClickListener() {
                        @Override
                        public void onClick(View view, int which) {
                            switch (which) {
                                case 0:
                                    // Confirming shows the summary, asks the presenter for its
                                    // figures and stops the countdown; the button becomes a white
                                    // submit button with blue text.
                                    mBottomButtonFlag = 3;
                                    changeView(VIEW_TYPE_SUMMARY);
                                    changeButtonStatus("提交", "#FFFFFF", "#4990E2");//变成白色，蓝色
                                    mPresenter.getSummary();
                                    mTimer.cancel();
                                    break;
                                case 1:
                                    // Declining keeps timing, and the timer keeps running.
                                    mBottomButtonFlag = 2;
                                    break;
                            }
                        }
                    });
                break;
            case 3:           //提交状态
                mBottomButtonFlag = 4;
                changeView(VIEW_TYPE_SUMMARY);
                mPresenter.pushST();
                activityStScaleInsideBottomButton.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Colors are #RRGGBB strings parsed by Color.parseColor, which throws on a malformed string.
     */
    private void changeButtonStatus(String content, String backColor, String textColor) {
        activityStScaleInsideBottomButton.setText(content);
        activityStScaleInsideBottomButton.setBackgroundColor(Color.parseColor(backColor));
        activityStScaleInsideBottomButton.setTextColor(Color.parseColor(textColor));
    }

    /**
     * mStartTime is set only on the first call, so elapsed times always count from the first
     * start. The one-element array is a counter that the anonymous task can change.
     */
    private void startTimer() {
        if (mFirstClick) {
            mStartTime = System.currentTimeMillis();
            mFirstClick = false;
        }
        // The text shows 15 down to 1 on ticks 1 to 15. On tick 16 the counter is 0, so it resets
        // to 15 and the choice panel opens unless it is already visible. This brings the choice up
        // every 15 seconds.
        final int[] time = {15};
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Timer ticks run on a background thread, so view updates are posted to the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (time[0] == 0) {
                            time[0] = 15;
                            if (activityStScaleInsideTopTypeChoice.getVisibility() != View.VISIBLE) {
                                changeView(VIEW_TYPE_CHOICE);
                            }
                        }
                        activityStScaleInsideTopTextTime.setText(time[0] + "");
                        time[0]--;
                    }
                });
            }
        };
        // The first tick fires at once and then one every 1000 ms. Fixed-rate scheduling keeps
        // ticks aligned to the start and catches up if one is delayed.
        mTimer.scheduleAtFixedRate(mTimerTask, 0, 1000);
    }

    private void changeView(int type) {
        switch (type) {
            case VIEW_TYPE_TIME:
                activityStScaleContainer.setVisibility(View.VISIBLE);
                activityStScaleInsideTopTypeTime.setVisibility(View.VISIBLE);
                activityStScaleInsideTopTypeChoice.setVisibility(View.GONE);
                activityStScaleInsideTopTypeSummary.setVisibility(View.GONE);
                activityStScaleInsideBottomButton.setVisibility(View.VISIBLE);
                activityStScaleInsideBottomTypeCount.setVisibility(View.VISIBLE);
                activityStScaleInsideBottomTypeThanks.setVisibility(View.GONE);
                break;
            case VIEW_TYPE_CHOICE:
                activityStScaleContainer.setVisibility(View.VISIBLE);
                activityStScaleInsideTopTypeTime.setVisibility(View.GONE);
                activityStScaleInsideTopTypeChoice.setVisibility(View.VISIBLE);
                activityStScaleInsideTopTypeSummary.setVisibility(View.GONE);
                activityStScaleInsideBottomButton.setVisibility(View.VISIBLE);
                activityStScaleInsideBottomTypeCount.setVisibility(View.VISIBLE);
                activityStScaleInsideBottomTypeThanks.setVisibility(View.GONE);
                break;
            case VIEW_TYPE_SUMMARY:
                activityStScaleContainer.setVisibility(View.VISIBLE);
                activityStScaleInsideTopTypeTime.setVisibility(View.GONE);
                activityStScaleInsideTopTypeChoice.setVisibility(View.GONE);
                activityStScaleInsideTopTypeSummary.setVisibility(View.VISIBLE);
                activityStScaleInsideBottomButton.setVisibility(View.VISIBLE);
                activityStScaleInsideBottomTypeCount.setVisibility(View.GONE);
                activityStScaleInsideBottomTypeThanks.setVisibility(View.VISIBLE);
                break;
            case VIEW_TYPE_EMPTY:
                activityStScaleContainer.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Returns count's share of size in the default locale's number format, with at most two
     * decimals. For example, 1 of 3 gives "33.33" and 3 of 8 gives "37.5". Size 0 returns "0"
     * instead of formatting an infinite or NaN quotient.
     */
    private String getPercent(int count, int size) {
        String result = null;
        if (size == 0) {
            result = "0";
        } else {
            NumberFormat numberFormat = NumberFormat.getNumberInstance();
            numberFormat.setMaximumFractionDigits(2);
            result = numberFormat.format((float) count / (float) size * 100);
        }
        return result;
    }

    /**
     * time is read as seconds, so 125 gives ",时长2分5秒". Zero or a negative value shows 0 minutes 0
     * seconds.
     */
    private void setTime(long time) {
        if (time <= 0) {
            activityStScaleInsideTopTypeSummaryTextTime.setText(",时长0分0秒");
        } else {
            long min = time / 60;
            long sec = time % 60;
            activityStScaleInsideTopTypeSummaryTextTime.setText(",时长" + min + "分" + sec + "秒");
        }
    }

    /**
     * Walks every question of the stored scale. size counts options of any id, and only the two
     * question5 ids are tallied, so the shares are taken over all recorded options. The duration
     * comes from the scale's seconds field.
     */
    private void getScaleData() {
        int size = 0, sCount = 0, tCount = 0;
        ProcessScale scale = (ProcessScale) getIntent().getSerializableExtra("scale");
        for (int i = 0; i < scale.getQuestion().size(); i++) {
            size += scale.getQuestion().get(i).getOptions().size();
            for (int j = 0; j < scale.getQuestion().get(i).getOptions().size(); j++) {
                if (TextUtils.equals(scale.getQuestion().get(i).getOptions().get(j).getId(), "question5-option-2")) {
                    tCount++;
                } else if (TextUtils.equals(scale.getQuestion().get(i).getOptions().get(j).getId(), "question5-option-1")) {
                    sCount++;
                }
            }
        }
        int time = scale.getSecounds();
        onlyShowSummery(size, sCount, tCount, time);
    }

    /**
     * Shows a read-only summary. State 4 lets a back press leave without confirmation, and hiding
     * the button blocks any further state change.
     */
    private void onlyShowSummery(int size, int sCount, int tCount, int time) {
        mBottomButtonFlag = 4;
        changeView(VIEW_TYPE_SUMMARY);
        activityStScaleInsideBottomButton.setVisibility(View.GONE);
        showSummery(size, sCount, tCount, time);
    }

    /**************************** 开始，不是查看record ****************************/
    private void showDefault() {
        mBottomButtonFlag = 1;
        mTimer = new Timer();
        changeView(VIEW_TYPE_TIME);
        AllLinkActivity.saveCourseRecord.setOptionResults(new ArrayList<OptionResult>());
    }

    /****************************** 查看总结 **************************************/
    public void getOptionsData() {
        activityStScaleCrossImg.setVisibility(View.GONE);
        if (AllLinkActivity.saveCourseRecord.getOptionResults() != null && AllLinkActivity.saveCourseRecord.getOptionResults().size() > 0) {
            List<OptionResult> optionResults = AllLinkActivity.saveCourseRecord.getOptionResults();
            int sCount = 0;
            int tCount = 0;
            for (int i = 0; i < optionResults.size(); i++) {
                for (int j = 0; j < optionResults.get(i).getOptions().size(); j++) {
                    if (TextUtils.equals(optionResults.get(i).getOptions().get(j), "question5-option-1")) {
                        sCount++;
                    } else if (TextUtils.equals(optionResults.get(i).getOptions().get(j), "question5-option-2")) {
                        tCount++;
                    }
                }
            }
            int time = optionResults.get(optionResults.size() - 1).getSeconds();
            int size = sCount + tCount;
            onlyShowSummery(size, sCount, tCount, time);
        } else {
            onlyShowSummery(0, 0, 0, 0);
        }
    }

    /**
     * Called only after the user confirms leaving in state 2 or 3. It calls clear on both lists of
     * the shared record, so both must be non-null.
     */
    private void clearRecord() {
        //清除所有量表相关数据
        AllLinkActivity.saveCourseRecord.getListProcessScale().clear();
        AllLinkActivity.saveCourseRecord.getOptionResults().clear();
        AllLinkActivity.saveCourseRecord.setProcessScale(null);
    }

}

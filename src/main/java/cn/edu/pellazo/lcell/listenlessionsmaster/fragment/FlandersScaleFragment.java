/*
 * Runs a timed observation scale. Tapping the bottom button records a start time and starts a
 * once-per-second countdown that, every third second, reveals a choice prompt and enables thirteen
 * option items. Each item tap is stored twice: as a checked option with elapsed seconds under one
 * of four questions in the fragment's own scale, and as an option result appended to the record
 * held statically by AllLinkActivity. The items are then disabled until the next prompt. Tapping
 * the button again once it reads the end text posts an EventBus event carrying the whole scale.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.edu.pellazo.lcell.listenlessionsmaster.AllLinkActivity;
import cn.edu.pellazo.lcell.listenlessionsmaster.R;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.OptionResult;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.ProcessScale;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.ProcessScaleOption;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.ProcessScaleQuestion;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.event.FlandersEventEntity;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.event.SaveEventEntity;
import cn.edu.pellazo.lcell.listenlessionsmaster.view.FlandersItemView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

/**
 * 弗兰德斯量表
 */
public class FlandersScaleFragment extends Fragment {
    /**
     * Filled by the generated binder in onCreateView and reset to null on unbind, so these views
     * are usable only between those two points.
     */
    @Bind(R.id.activity_flanders_summery_count)
    TextView activityFlandersSummeryCount;
    @Bind(R.id.activity_flanders_second)
    TextView activityFlandersSecond;
    @Bind(R.id.activity_flanders_timer_container)
    LinearLayout activityFlandersTimerContainer;
    @Bind(R.id.activity_flanders_choice)
    TextView activityFlandersChoice;
    @Bind(R.id.activity_flanders_summery)
    RelativeLayout activityFlandersSummery;
    @Bind(R.id.activity_flanders_item_1)
    FlandersItemView activityFlandersItem1;
    @Bind(R.id.activity_flanders_item_2)
    FlandersItemView activityFlandersItem2;
    @Bind(R.id.activity_flanders_item_3)
    FlandersItemView activityFlandersItem3;
    @Bind(R.id.activity_flanders_item_4)
    FlandersItemView activityFlandersItem4;
    @Bind(R.id.activity_flanders_item_5)
    FlandersItemView activityFlandersItem5;
    @Bind(R.id.activity_flanders_item_6)
    FlandersItemView activityFlandersItem6;
    @Bind(R.id.activity_flanders_item_7)
    FlandersItemView activityFlandersItem7;
    @Bind(R.id.activity_flanders_item_8)
    FlandersItemView activityFlandersItem8;
    @Bind(R.id.activity_flanders_item_9)
    FlandersItemView activityFlandersItem9;
    @Bind(R.id.activity_flanders_item_10)
    FlandersItemView activityFlandersItem10;
    @Bind(R.id.activity_flanders_item_11)
    FlandersItemView activityFlandersItem11;
    @Bind(R.id.activity_flanders_item_12)
    FlandersItemView activityFlandersItem12;
    @Bind(R.id.activity_flanders_item_13)
    FlandersItemView activityFlandersItem13;
    /**
     * Its text doubles as state: the start text means timing has not begun, and the end text means
     * it is running.
     */
    @Bind(R.id.activity_flanders_item_bottom)
    TextView activityFlandersItemBottom;
    private Context mContext;
    /**
     * Holds the four questions answered here; it is rebuilt in init and sent whole when timing
     * ends.
     */
    private ProcessScale mScale;
    /**
     * Created in init and cancelled in onDestroyView; a cancelled Timer cannot schedule again, so
     * each view creation needs a new one.
     */
    private Timer mTimer;
    private long mStartTime;
    private ArrayList<FlandersItemView> viewList;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_flander_scale, container, false);
        // Binding must come before init, because initViewList reads the bound item fields and
        // would otherwise collect nulls.
        ButterKnife.bind(this, view);
        init();
        return view;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
        mTimer.cancel();
    }

    private void init() {
        initViewList();
        // Items start disabled even though binding made them clickable; they open only when the
        // countdown first reaches zero.
        setViewClickable(false);
        mScale = new ProcessScale();
        mScale.setId("sys-process-scale-flds");
        initQuestion();
        mTimer = new Timer();
    }

    private void initQuestion() {
        if (mScale.getQuestion() == null) {
            mScale.setQuestion(new ArrayList<ProcessScaleQuestion>());
        }
        ProcessScaleQuestion question1 = new ProcessScaleQuestion();
        ProcessScaleQuestion question2 = new ProcessScaleQuestion();
        ProcessScaleQuestion question3 = new ProcessScaleQuestion();
        ProcessScaleQuestion question4 = new ProcessScaleQuestion();
        question1.setId("scale-question-6");
        question2.setId("scale-question-7");
        question3.setId("scale-question-8");
        question4.setId("scale-question-9");
        // Insertion order fixes the indices used by onViewClicked: index 0 is question 6 and index
        // 3 is question 9.
        mScale.getQuestion().add(question1);
        mScale.getQuestion().add(question2);
        mScale.getQuestion().add(question3);
        mScale.getQuestion().add(question4);

    }

    private void initViewList() {
        viewList = new ArrayList<>();
        viewList.add(activityFlandersItem1);
        viewList.add(activityFlandersItem2);
        viewList.add(activityFlandersItem3);
        viewList.add(activityFlandersItem4);
        viewList.add(activityFlandersItem5);
        viewList.add(activityFlandersItem6);
        viewList.add(activityFlandersItem7);
        viewList.add(activityFlandersItem8);
        viewList.add(activityFlandersItem9);
        viewList.add(activityFlandersItem10);
        viewList.add(activityFlandersItem11);
        viewList.add(activityFlandersItem12);
        viewList.add(activityFlandersItem13);
    }

    /**
     * Maps each item to a question index and option id: items 1 to 4 go to index 0, 5 to 7 to
     * index 1, 8 to 10 to index 2 and 11 to 13 to index 3. For example, item 9 records
     * question8-option-2 under index 2.
     */
    @OnClick({R.id.activity_flanders_item_1, R.id.activity_flanders_item_2, R.id.activity_flanders_item_3,
            R.id.activity_flanders_item_4, R.id.activity_flanders_item_5, R.id.activity_flanders_item_6,
            R.id.activity_flanders_item_7, R.id.activity_flanders_item_8, R.id.activity_flanders_item_9,
            R.id.activity_flanders_item_10, R.id.activity_flanders_item_11, R.id.activity_flanders_item_12,
            R.id.activity_flanders_item_13, R.id.activity_flanders_item_bottom})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.activity_flanders_item_1:
                scaleItemClick(0, "question6-option-1");
                break;
            case R.id.activity_flanders_item_2:
                scaleItemClick(0, "question6-option-2");
                break;
            case R.id.activity_flanders_item_3:
                scaleItemClick(0, "question6-option-3");
                break;
            case R.id.activity_flanders_item_4:
                scaleItemClick(0, "question6-option-4");
                break;
            case R.id.activity_flanders_item_5:
                scaleItemClick(1, "question7-option-1");
                break;
            case R.id.activity_flanders_item_6:
                scaleItemClick(1, "question7-option-2");
                break;
            case R.id.activity_flanders_item_7:
                scaleItemClick(1, "question7-option-3");
                break;
            case R.id.activity_flanders_item_8:
                scaleItemClick(2, "question8-option-1");
                break;
            case R.id.activity_flanders_item_9:
                scaleItemClick(2, "question8-option-2");
                break;
            case R.id.activity_flanders_item_10:
                scaleItemClick(2, "question8-option-3");
                break;
            case R.id.activity_flanders_item_11:
                scaleItemClick(3, "question9-option-1");
                break;
            case R.id.activity_flanders_item_12:
                scaleItemClick(3, "question9-option-2");
                break;
            case R.id.activity_flanders_item_13:
                scaleItemClick(3, "question9-option-3");
                break;
            case R.id.activity_flanders_item_bottom:
                // Compares against the localized strings, so the button's visible text alone
                // decides whether this tap starts or ends timing.
                if (TextUtils.equals(activityFlandersItemBottom.getText().toString(), getString(R.string.start_timing))) {
                    mStartTime = System.currentTimeMillis();
                    startTimer();
                    activityFlandersItemBottom.setText(getString(R.string.end));
                    temporaryScale();
                } else if (TextUtils.equals(activityFlandersItemBottom.getText().toString(), getString(R.string.end))) {
                    // The text stays at end, so each further tap posts another end event with the
                    // same scale.
                    FlandersEventEntity entity = new FlandersEventEntity();
                    entity.setType("end");
                    entity.setProcessScale(mScale);
                    EventBus.getDefault().post(entity);
                }

                break;
            default:
                break;
        }
    }

    private void startTimer() {
        // A one-element array lets the anonymous classes change the count; it is touched only
        // inside the UI-thread runnable.
        final int[] second = {3};
        mTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Timer runs this on its own background thread; getActivity is null once the
                // fragment is detached, and views may only be changed on the UI thread.
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Views are null once onDestroyView has unbound them.
                        if (activityFlandersSecond == null) {
                            return;
                        }
                        // Starting at 0 ms, the ticks show 3, 2 and 1 at 0, 1 and 2 seconds. At 3
                        // seconds the count is 0, so the prompt appears, the items are enabled,
                        // the count resets and 3 shows again. This gives a prompt every third
                        // second whether or not an item was picked.
                        if (second[0] == 0) {
                            activityFlandersTimerContainer.setVisibility(View.GONE);
                            activityFlandersChoice.setVisibility(View.VISIBLE);
                            setViewClickable(true);
                            second[0] = 3;
                        }
                        activityFlandersSecond.setText(String.valueOf(second[0]));
                        second[0]--;
                    }
                });

            }
        }, 0, 1000);
    }

    /**
     * question indexes mScale's list and id is the option id; disabling the items first allows one
     * pick per prompt.
     */
    private void scaleItemClick(int question, String id) {
        setViewClickable(false);

        ProcessScaleOption option = new ProcessScaleOption();
        option.setChecked(true);
        option.setId(id);
        if (getQuestion(question).getOptions() == null) {
            getQuestion(question).setOptions(new ArrayList<ProcessScaleOption>());
        }
        // The millisecond difference is cast to int and then divided, so the result is truncated
        // to whole seconds: 12,345 ms gives 12.
        option.setSecounds((int) (System.currentTimeMillis() - mStartTime) / 1000);
        getQuestion(question).getOptions().add(option);
        activityFlandersTimerContainer.setVisibility(View.VISIBLE);
        activityFlandersChoice.setVisibility(View.GONE);
        // The count covers picks across all four questions, so it rises by one with each tap.
        activityFlandersSummeryCount.setText(getSum() + "次");
        OptionResult optionResult = new OptionResult();
        optionResult.setOptions(new ArrayList<String>());
        optionResult.getOptions().add(id);
        optionResult.setSeconds((int) (System.currentTimeMillis() - mStartTime) / 1000);
        // The shared record gets its own entry for each pick, in the order of the taps.
        AllLinkActivity.saveCourseRecord.getOptionResults().add(optionResult);
        temporaryScale();
    }

    private void setViewClickable(boolean clickable) {
        for (FlandersItemView view : viewList) {
            view.setClickable(clickable);
        }
    }

    public String getBottomText() {
        return activityFlandersItemBottom.getText().toString();
    }

    /**
     * Only indices 0 to 3 exist; any other index throws IndexOutOfBoundsException.
     */
    private ProcessScaleQuestion getQuestion(int question) {
        return mScale.getQuestion().get(question);
    }

    /**
     * Adds up the option counts of every question and gives any null list an empty one first; two
     * picks under index 0 and one under index 3 give 3.
     */
    private int getSum() {
        int sum = 0;
        for (int i = 0; i < mScale.getQuestion().size(); i++) {
            if (mScale.getQuestion().get(i).getOptions() == null) {
                mScale.getQuestion().get(i).setOptions(new ArrayList<ProcessScaleOption>());
            }
            sum += mScale.getQuestion().get(i).getOptions().size();
        }
        return sum;
    }

    /**
     * Acts only when the shared record has no scale, or a scale with an empty type. It then stores
     * a new scale of type flds (not mScale) and posts a save event; later calls find the type
     * already set and do nothing.
     */
    public void temporaryScale() {
        if (AllLinkActivity.saveCourseRecord.getProcessScale() == null || TextUtils.isEmpty(AllLinkActivity.saveCourseRecord.getProcessScale().getScaleType())) {
            ProcessScale scale = new ProcessScale();
            scale.setScaleType("flds");
            AllLinkActivity.saveCourseRecord.setProcessScale(scale);
            EventBus.getDefault().post(new SaveEventEntity(true));
        }
    }
}

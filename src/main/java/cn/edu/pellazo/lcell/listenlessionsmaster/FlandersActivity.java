/*
 * Runs a Flanders observation on the shared AllLinkActivity.saveCourseRecord. A new observation
 * clears the record's option results, shows the coding fragment and listens on the EventBus. An
 * "end" event replaces the coding with the summary, and a later "submit" event hands the ended
 * scale to the presenter, whose success closes the screen. A saved scale passed in skips all of
 * this and shows only its summary, with the submit part hidden. Leaving a started observation asks
 * before clearing the record's scale data.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.edu.pellazo.lcell.listenlessionsmaster.entity.OptionResult;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.ProcessScale;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.ProcessScaleQuestion;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.event.FlandersEventEntity;
import cn.edu.pellazo.lcell.listenlessionsmaster.fragment.FlandersScaleFragment;
import cn.edu.pellazo.lcell.listenlessionsmaster.fragment.FlandersSubmitFragment;
import cn.edu.pellazo.lcell.listenlessionsmaster.mvp.View.IFlandersIView;
import cn.edu.pellazo.lcell.listenlessionsmaster.mvp.base.BaseMVPActivity;
import cn.edu.pellazo.lcell.listenlessionsmaster.mvp.presenter.impl.FlandersPresenter;
import cn.edu.pellazo.lcell.listenlessionsmaster.view.SimpleHintDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The Flanders interaction-analysis tool: FlandersScaleFragment codes the lesson every 3 s until
 * "end", then FlandersSubmitFragment shows the count and time and submits the scale into the
 * record. With a saved process scale (mode 2, from the preview) only its summary shows.
 */
public class FlandersActivity extends BaseMVPActivity<FlandersPresenter> implements IFlandersIView {

    /**
     * Exists only for a new observation; onBackPressed reads its bottom text to tell whether
     * timing is running.
     */
    private FlandersScaleFragment scaleFragment;
    private FlandersSubmitFragment submitFragment;
    /** The coded scale once timing ended, until it is submitted. */
    private ProcessScale ended;
    /**
     * When true, back closes the screen without asking. It is set for a saved scale and after a
     * successful submit.
     */
    private boolean done;

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, FlandersActivity.class));
    }

    public static void startActivity(Context context, ProcessScale processScale, int mode) {
        Intent intent = new Intent(context, FlandersActivity.class);
        intent.putExtra("processScale", processScale);
        intent.putExtra("mode", mode);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_flanders;
    }

    @Override
    protected FlandersPresenter createPresenter() {
        return new FlandersPresenter(this);
    }

    @Override
    protected void initView() {
        super.initView();
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ProcessScale saved = (ProcessScale) getIntent().getSerializableExtra("processScale");
        // A saved scale comes with its summary only. It is marked done so back closes the screen
        // at once, and the submit part is hidden.
        if (saved != null) {
            ((TextView) findViewById(R.id.tv_title)).setText(saved.getName() == null ? getString(R.string.flanders) : saved.getName());
            done = true;
            showSubmit(saved, View.GONE);
            return;
        }
        // A new observation starts from no results, as the S-T tool does.
        AllLinkActivity.saveCourseRecord.setOptionResults(new ArrayList<OptionResult>());
        scaleFragment = new FlandersScaleFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.fl_content, scaleFragment).commitNow();
        // Only a new observation subscribes, because only its fragments post the "end" and
        // "submit" events.
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onEvent(FlandersEventEntity event) {
        if ("end".equals(event.getType())) {
            ended = event.getProcessScale();
            List<OptionResult> results = AllLinkActivity.saveCourseRecord.getOptionResults();
            // The scale's seconds come from the last option result. For example, results ending at
            // 180 s give 180; with no results it is 0.
            ended.setSecounds(results.isEmpty() ? 0 : results.get(results.size() - 1).getSeconds());
            showSubmit(ended, View.VISIBLE);
        } else if ("submit".equals(event.getType())) {
            // Submits the scale kept from "end". The presenter answers through subSuccess.
            mPresenter.submit(ended);
        }
    }

    /** Replaces the coding (which stops its timer) with the summary of this scale. */
    private void showSubmit(ProcessScale scale, int submitVisibility) {
        int count = 0;
        // The summary count is the total of all the questions' options. For example, two questions
        // with 3 and 4 options give 7; a question with no option list adds 0.
        for (ProcessScaleQuestion question : scale.getQuestion()) {
            count += question.getOptions() == null ? 0 : question.getOptions().size();
        }
        submitFragment = new FlandersSubmitFragment();
        submitFragment.setSummery(count, submitVisibility);
        submitFragment.setTime(scale.getSecounds(), View.VISIBLE);
        // The summary replaces whatever is in fl_content, including the coding fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, submitFragment).commitNow();
    }

    @Override
    public void subSuccess() {
        done = true;
        showHint("提交成功");
        finish();
    }

    /** Leaving once timing started clears what was coded, after asking. */
    @Override
    public void onBackPressed() {
        // Timing counts as started once it has ended, or while the coding fragment's bottom text
        // reads the "end" string.
        boolean started = ended != null || (scaleFragment != null && getString(R.string.end).equals(scaleFragment.getBottomText()));
        if (done || !started) {
            finish();
            return;
        }
        // The title says whether timing is still running or has ended. Only the positive button
        // clears anything.
        SimpleHintDialog.getInstance(this).showDialog(ended == null ? "已开始计时" : "已结束计时", "返回将清除本次记录")
                .setOnClickListener(new SimpleHintDialog.OnClickListener() {
                    @Override
                    public void onClick(View view, int which) {
                        if (which == SimpleHintDialog.POSITIIVE) {
                            // Clears the record's process scales, option results and chosen scale,
                            // so nothing of this observation stays in the record.
                            AllLinkActivity.saveCourseRecord.getListProcessScale().clear();
                            AllLinkActivity.saveCourseRecord.getOptionResults().clear();
                            AllLinkActivity.saveCourseRecord.setProcessScale(null);
                            finish();
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}

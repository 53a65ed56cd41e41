/*
 * Shows a summary count, a submit button and a completion message that includes a duration.
 * setSummery and setTime can be called before or after the view exists. While it does not exist,
 * their values are kept in fields, and doAfterOnCreate applies them once onCreateView has bound
 * the views. Tapping submit posts a "submit" FlandersEventEntity on the default EventBus and hides
 * the button, and isSub reports that hidden state.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.edu.pellazo.lcell.listenlessionsmaster.R;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.event.FlandersEventEntity;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.TimeUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * Fragment "弗伦德斯"提交视图
 */
public class FlandersSubmitFragment extends Fragment {
    @Bind(R.id.activity_flanders_summery_count)
    TextView activityFlandersSummeryCount;
    @Bind(R.id.activity_flanders_submit_container)
    LinearLayout activityFlandersSubmitContainer;
    @Bind(R.id.tv_tag)
    TextView tvTag;

    /**
     * Set when setSummery ran before the view existed, so mSize and mVisibility still have to be
     * applied in doAfterOnCreate.
     */
    private boolean mNeedShow;
    private int mSize;
    private int mVisibility;
    /**
     * Non-null only between onCreateView and onDestroyView; the setters check it to choose between
     * updating views directly and storing values for later.
     */
    private View view;
    private int time;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_flanders_submit, container, false);
        ButterKnife.bind(this, view);

        doAfterOnCreate();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
        view = null;
    }

    @OnClick(R.id.activity_flanders_submit_container)
    public void onViewClicked() {
        FlandersEventEntity entity = new FlandersEventEntity();
        entity.setType("submit");
        EventBus.getDefault().post(entity);
        // Hiding the container is what isSub checks, so after one tap the fragment counts as
        // submitted.
        activityFlandersSubmitContainer.setVisibility(View.GONE);
    }

    /**
     * Needs the views bound; returns true after a submit tap, or after setSummery passed
     * View.GONE.
     */
    public boolean isSub() {
        return activityFlandersSubmitContainer.getVisibility() == View.GONE;
    }

    /**
     * Example: setSummery(5, View.VISIBLE) shows "5次" and the button; if called before
     * onCreateView, it only stores the two values.
     */
    public void setSummery(int size, int visibility) {
        if (view != null) {
            activityFlandersSummeryCount.setText(size + "次");
            activityFlandersSubmitContainer.setVisibility(visibility);
        } else {
            mSize = size;
            mNeedShow = true;
            mVisibility = visibility;
        }
    }

    public void setTime(int time, int visibility) {
        // The time is always stored, so a later view creation still shows it even when this call
        // arrives before the view exists.
        this.time = time;
        if (view != null) {
            tvTag.setText("本节课已完成采集，时长" + TimeUtil.secToTime(time)+",感谢您的参与！");
            tvTag.setVisibility(View.VISIBLE);
        }
    }

    private void doAfterOnCreate() {
        if (mNeedShow) {
            activityFlandersSummeryCount.setText(mSize + "次");
            activityFlandersSubmitContainer.setVisibility(mVisibility);
        }

        // The tag is made visible on every view creation and uses time 0 if setTime has not run
        // yet.
        tvTag.setText("本节课已完成采集，时长" + TimeUtil.secToTime(time)+",感谢您的参与！");
        tvTag.setVisibility(View.VISIBLE);
    }
}

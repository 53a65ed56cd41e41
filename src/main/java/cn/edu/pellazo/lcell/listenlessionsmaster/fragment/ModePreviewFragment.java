/*
 * Shows a preview screenshot for one lesson mode inside LessonModePreviewActivity, with the mode
 * passed through newInstance's arguments. onCreate reads the mode and the host activity.
 * onCreateView binds the image, and initView picks the screenshot and display name and forwards
 * taps to the activity's clickViewPager. For mode 0, a Timer ticks every two seconds and swaps
 * between two screenshots through the Handler; onDestroyView stops the timer and drops pending
 * ticks.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.edu.pellazo.lcell.listenlessionsmaster.LessonModePreviewActivity;
import cn.edu.pellazo.lcell.listenlessionsmaster.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * LessonModePreviewActivity使用的fragment
 */
public class ModePreviewFragment extends Fragment {
    @Bind(R.id.iv_preview_content)
    ImageView ivContent;

    private int lessonMode;
    private String modeName;
    /**
     * Decides which mode-0 screenshot comes next; it starts false, so the first tick shows
     * screenshot_zjgc_2.
     */
    private boolean isVisible;

    private Timer timer;
    private TimerTask task;
    private Runnable runnable;
    private LessonModePreviewActivity mActivity;

    /**
     * TimerTask runs on the timer's own thread, so each tick is sent here and handled on the
     * looper of the thread that constructed the fragment, normally the main thread.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.arg1 == 1) {
                if (isVisible) {
                    ivContent.setImageResource(R.drawable.screenshot_zjgc);
                } else {
                    ivContent.setImageResource(R.drawable.screenshot_zjgc_2);
                }
                // Flipping after each tick alternates the images every two seconds: zjgc_2, zjgc,
                // zjgc_2, and so on.
                isVisible = !isVisible;
            }
            return true;
        }
    });

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        lessonMode = getArguments().getInt("lessonMode");

        // This cast means only LessonModePreviewActivity can host the fragment; any other host
        // throws ClassCastException here.
        mActivity = (LessonModePreviewActivity) getActivity();

        if (lessonMode == 0) {
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mode_preview, container, false);
        ButterKnife.bind(this, view);

        initView();

        if (lessonMode == 0) {
            timer = new Timer();
            task = new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.arg1 = 1;
                    handler.sendMessage(message);
                }
            };
            // The first tick comes after 2000 ms, and later ticks follow every 2000 ms.
            timer.schedule(task, 2000, 2000);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Clearing queued messages keeps a tick that was already handed to the Handler from
        // touching ivContent after the view is gone.
        handler.removeCallbacksAndMessages(null);
    }

    private void initView() {
        // Modes 0 to 3, 66 and 67 each get a screenshot and a name; any other value keeps the
        // layout's image and leaves modeName null.
        switch (lessonMode) {
            case 0:
                ivContent.setImageResource(R.drawable.screenshot_zjgc);
                modeName = "专家观察";
                break;
            case 2:
                ivContent.setImageResource(R.drawable.screenshot_ktjp);
                modeName = "课堂胶片";
                break;
            case 3:
                ivContent.setImageResource(R.drawable.screenshot_jxsj);
                modeName = "教学设计模式";
                break;
            case 1:
                ivContent.setImageResource(R.drawable.screenshot_ktsj);
                modeName = "简单模式";
                break;
            case 67:
                ivContent.setImageResource(R.drawable.screenshot_zhsb);
                modeName = "智慧神笔";
                break;
            case 66:
                ivContent.setImageResource(R.drawable.screenshot_dzsb);
                modeName = "点阵神笔";
                break;

        }

        ivContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.clickViewPager();
            }
        });
    }

    /**
     * Returns null until initView has run in onCreateView, and also for unmapped modes.
     */
    public String getModeName() {
        return modeName;
    }

    /**
     * The mode travels in the arguments Bundle, so onCreate can read it again if the system
     * recreates the fragment.
     */
    public static ModePreviewFragment newInstance(int lessonMode) {
        ModePreviewFragment modePreviewFragment = new ModePreviewFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("lessonMode", lessonMode);
        modePreviewFragment.setArguments(bundle);
        return modePreviewFragment;
    }
}

/*
 * Lists the records of one course section received as the "response" intent extra under a header
 * showing the section name, and toggles whether the records are shown expanded. A recording bar
 * with a chronometer is shown or hidden by IsShowCangMedia events from EventBus. Registration
 * happens in onCreate and unregistration in onDestroy. The static mMediaPlayer is stopped,
 * released and cleared on every exit path, and by the stop button.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.edu.pellazo.lcell.listenlessionsmaster.adapter.CourseRecordAdapter;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.CourseRecordSection;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.IsShowCangMedia;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 授课录音界面
 */
public class CourseRecordActivity extends BaseActivity implements View.OnClickListener {
    private ListView mListview;
    private View headerView;
    private CourseRecordAdapter mAdapter;
    private CourseRecordSection response;
    private ImageView ivBack;
    private static final String TAG = "tag";
    private TextView sectionName;
    private TextView tvShow;
    private RelativeLayout rlMediaRoot;
    private ImageView mIvStop;
    /**
     * Static and public, so it outlives this screen. This class only stops, releases and nulls it,
     * and checks for null first each time.
     */
    public static MediaPlayer mMediaPlayer;
    private Chronometer mChronometer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_record);
        EventBus.getDefault().register(this);
        initView();
        initListener();


    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * With no thread mode given, EventBus calls this on the posting thread. Tag 0 shows the bar
     * and restarts the chronometer from zero by rebasing it to now. Tag 1 hides the bar. Any other
     * tag is ignored.
     */
    @Subscribe
    public void OnEventMainThread(IsShowCangMedia isShowCangMedia) {
        if (isShowCangMedia.getTag() == 0) {
            rlMediaRoot.setVisibility(View.VISIBLE);
            mChronometer.setBase(SystemClock.elapsedRealtime());
            mChronometer.start();
        } else if (isShowCangMedia.getTag() == 1) {
            rlMediaRoot.setVisibility(View.GONE);
        }
    }

    private void initView() {
        mListview = (ListView) findViewById(R.id.activity_course_record_listview);
        ivBack = (ImageView) findViewById(R.id.aboutus_back);
        tvShow = (TextView) findViewById(R.id.show_media);

        // Inflated against the ListView for its layout params but not attached, because
        // addHeaderView attaches it later.
        headerView = LayoutInflater.from(this).inflate(R.layout.course_record_activity_lv_header, mListview, false);
        sectionName = (TextView) headerView.findViewById(R.id.course_record_title_tv);
        rlMediaRoot = (RelativeLayout) findViewById(R.id.luyin_rl);
        mChronometer = (Chronometer) findViewById(R.id.audio_chronometer);
        mIvStop = (ImageView) findViewById(R.id.sw_finsh);
        mAdapter = new CourseRecordAdapter(this);
        mListview.setAdapter(mAdapter);
        // Expects a Serializable CourseRecordSection under "response"; every record starts in the
        // shown state.
        response = (CourseRecordSection) getIntent().getSerializableExtra("response");
        int i;
        for (i = 0; i < response.getRecords().size(); i++) {
            response.getRecords().get(i).setShow(true);
        }
        mAdapter.addAll(response.getRecords());
        if (response.getName() != null && !response.getName().equals(""))
            sectionName.setText(response.getName());
        mListview.addHeaderView(headerView);
    }

    private void initListener() {
        ivBack.setOnClickListener(this);
        tvShow.setOnClickListener(this);
        mIvStop.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // Releases the shared player before finishing, so the next player user finds it null
        // rather than released.
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.aboutus_back:
                if (mMediaPlayer != null) {
                    mMediaPlayer.stop();
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                }
                finish();
                break;
            case R.id.show_media:
                // The button's current label decides the direction: one label switches every
                // record to hidden, the other to shown. In both cases a new adapter is built and
                // refilled, so the list redraws from the updated records.
                if (tvShow.getText().toString().equals("收起")) {
                    tvShow.setText("展开");
                    mAdapter = new CourseRecordAdapter(this);
                    mListview.setAdapter(mAdapter);
                    int i;
                    for (i = 0; i < response.getRecords().size(); i++) {
                        response.getRecords().get(i).setShow(false);
                    }
                    mAdapter.addAll(response.getRecords());
                } else {
                    tvShow.setText("收起");
                    mAdapter = new CourseRecordAdapter(this);
                    mListview.setAdapter(mAdapter);
                    int i;
                    for (i = 0; i < response.getRecords().size(); i++) {
                        response.getRecords().get(i).setShow(true);
                    }
                    mAdapter.addAll(response.getRecords());
                }
                break;
            // Stops and releases playback and hides the bar; the screen stays open.
            case R.id.sw_finsh:
                if (mMediaPlayer != null) {
                    mMediaPlayer.stop();
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                }
                rlMediaRoot.setVisibility(View.GONE);
                break;
        }
    }

}

/*
 * Shows one section of the pen record being checked and records audio for it. The section's first
 * record supplies the media list that the horizontal list shows. The record button calls
 * ApplicationUtil.showNotification with this section's index, and the label and list are then
 * refreshed.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.edu.pellazo.lcell.listenlessionsmaster.adapter.PenMediaItemAdapter;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.CourseRecordSection;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Media;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;

import java.util.ArrayList;
import java.util.Date;

/**
 * One section ("tag", its index) of the pen record being checked (PenCheckActivity.courseRecord):
 * its name and its first record's media; an audio recorded here is added to that record
 * (ApplicationUtil's recording with a tag other than 1, 3 and 5).
 */
public class PenClassActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Passed as the first argument of showNotification so that the recording is attached to a pen
     * section.
     */
    private static final int TAG_PEN_SECTION = 2;

    private int tag;
    private Button btAudio;
    private PenMediaItemAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pen_class);
        // The "tag" extra is the section's index in the record's sections, and defaults to 0 when
        // absent.
        tag = getIntent().getIntExtra("tag", 0);
        CourseRecordSection section = PenCheckActivity.courseRecord.getSections().get(tag);
        // Gives the first record a media list if it has none, so the adapter below and any
        // recording added later share one list.
        if (section.getRecords().get(0).getMedia() == null) {
            section.getRecords().get(0).setMedia(new ArrayList<Media>());
        }
        ((TextView) findViewById(R.id.tv_title)).setText(section.getName());
        RecyclerView media = (RecyclerView) findViewById(R.id.recycler_view);
        media.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The adapter is handed the record's own list, so media added to it appear after
        // notifyDataSetChanged.
        adapter = new PenMediaItemAdapter(this, section.getRecords().get(0).getMedia());
        media.setAdapter(adapter);
        btAudio = (Button) findViewById(R.id.bt_audio);
        btAudio.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        showAudio();
    }

    private void showAudio() {
        // The label is chosen from ApplicationUtil.isAudio as it stands after each call, and the
        // list is redrawn in the same step.
        btAudio.setText(ApplicationUtil.isAudio ? "开始录音" : "结束录音");
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.bt_audio:
                ApplicationUtil.showNotification(TAG_PEN_SECTION, tag, new Date(), false);
                showAudio();
                break;
        }
    }
}

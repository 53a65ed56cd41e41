package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import cn.edu.pellazo.lcell.listenlessionsmaster.entity.CourseRecord;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Media;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Record;
import cn.edu.pellazo.lcell.listenlessionsmaster.fragment.BookFragment;
import cn.edu.pellazo.lcell.listenlessionsmaster.fragment.PenCheckFragment;
import cn.edu.pellazo.lcell.listenlessionsmaster.fragment.ScorePenCheckFragment;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.Util;

import java.util.ArrayList;

/**
 * The screen that checks a record written with the smart pen ("courseRecord", set by the caller):
 * its page (BookFragment, whose edits open PenClassActivity and EditEvaluationActivity), the
 * copied pages (PenCheckFragment) and the scores (ScorePenCheckFragment), each fetched again when
 * the intent names its "recordId"; the media held on the device open by section in PenMediaActivity.
 * What they change is kept on the device by 保存, as the record screen keeps an edited record.
 */
public class PenCheckActivity extends BaseActivity implements View.OnClickListener {
    public static CourseRecord courseRecord;

    private static final int[] TABS = {R.id.tv_tab_note, R.id.tv_tab_copy, R.id.tv_tab_evaluate};
    private final Fragment[] pages = {new BookFragment(), new PenCheckFragment(), new ScorePenCheckFragment()};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pen_check);
        ((TextView) findViewById(R.id.tv_title)).setText(Util.getCrTitle(courseRecord));
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.tv_goto_media).setOnClickListener(this);
        findViewById(R.id.tv_save).setOnClickListener(this);
        Bundle args = new Bundle();
        args.putString("recordId", getIntent().getStringExtra("recordId"));
        args.putSerializable("localCourseRecord", courseRecord);
        for (int tab : TABS) {
            findViewById(tab).setOnClickListener(this);
        }
        addPages(pages, args);
        showPage(TABS, pages, 0);
    }

    /** The record's media held on the device, each numbered with the index of its section. */
    private ArrayList<Media> sectionMedia() {
        ArrayList<Media> list = new ArrayList<>();
        for (int i = 0; courseRecord.getSections() != null && i < courseRecord.getSections().size(); i++) {
            if (courseRecord.getSections().get(i).getRecords() == null) {
                continue;
            }
            for (Record record : courseRecord.getSections().get(i).getRecords()) {
                for (Media media : record.getMedia() == null ? new ArrayList<Media>() : record.getMedia()) {
                    if (media.getLocal() == 1) {
                        media.setSectionNumber(i);
                        list.add(media);
                    }
                }
            }
        }
        return list;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_goto_media:
                Intent intent = new Intent(this, PenMediaActivity.class);
                intent.putExtra("listMedia", sectionMedia());
                baseStartActivity(intent);
                break;
            case R.id.tv_save:
                AllLinkActivity.keep(this, courseRecord);
                break;
            case R.id.tv_tab_note:
                showPage(TABS, pages, 0);
                break;
            case R.id.tv_tab_copy:
                showPage(TABS, pages, 1);
                break;
            case R.id.tv_tab_evaluate:
                showPage(TABS, pages, 2);
                break;
        }
    }
}

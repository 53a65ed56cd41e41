package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import cn.edu.pellazo.lcell.listenlessionsmaster.entity.CourseRecord;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.CourseRecordSection;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Media;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Record;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.local.LocalUser;
import cn.edu.pellazo.lcell.listenlessionsmaster.fragment.PenNewDrawFragment;
import cn.edu.pellazo.lcell.listenlessionsmaster.fragment.ScoreNewFragment;
import cn.edu.pellazo.lcell.listenlessionsmaster.pen.Pen611DrawFragment;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.FileJsonUtil;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The screen that shows what the smart pen writes, with the scoring of the lesson
 * (ScoreNewFragment): the record's scale when it has one, else the subject's first shared scale.
 * A pen found by a scan ("name", "address") writes through Pen611DrawFragment; without one the
 * dot pen is reached through the pen service (PenNewDrawFragment).
 */
public class PenDrawActivity extends BaseActivity {
    public static List<Media> listSectionMedia = new ArrayList<Media>();
    public static CourseRecord saveCourseRecord;
    private Fragment draw;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pen_draw);
        String address = getIntent().getStringExtra("address");
        draw = address == null ? new PenNewDrawFragment() : new Pen611DrawFragment();
        Bundle pen = new Bundle();
        pen.putString("name", getIntent().getStringExtra("name"));
        pen.putString("address", address);
        draw.setArguments(pen);
        draw.setHasOptionsMenu(true);
        // Fragments restored with the saved state are kept, not added again.
        if (getSupportFragmentManager().findFragmentById(R.id.fl_pen_draw) != null) {
            draw = getSupportFragmentManager().findFragmentById(R.id.fl_pen_draw);
        } else {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_pen_draw, draw).commit();
        }
        findViewById(R.id.tv_save).setOnClickListener(v -> save());
        Bundle args = new Bundle();
        if (saveCourseRecord != null && saveCourseRecord.getEvaluation() != null) {
            args.putSerializable("scale", saveCourseRecord.getEvaluation().getScale());
        }
        Fragment score = new ScoreNewFragment();
        score.setArguments(args);
        if (getSupportFragmentManager().findFragmentById(R.id.fl_pen_score) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_pen_score, score).commit();
        }
    }

    /**
     * Keeps the pen record on the device, as the home list reads the records kept there: one
     * section for each of the eight records that PenUtils made from the strokes, with the audio
     * recorded in it, and the pages and notes as the record's media. Nothing written, nothing kept.
     */
    private void save() {
        boolean scanned = draw instanceof Pen611DrawFragment;
        List<Record> records = scanned ? ((Pen611DrawFragment) draw).savePenDraw() : ((PenNewDrawFragment) draw).savePenDraw();
        if (records.isEmpty()) {
            Toast.makeText(this, "请先用点阵笔书写", Toast.LENGTH_SHORT).show();
            return;
        }
        CourseRecord record = saveCourseRecord != null ? saveCourseRecord : new CourseRecord();
        record.setMode(66);
        List<CourseRecordSection> sections = new ArrayList<>();
        for (int i = 0; i < records.size(); i++) {
            for (Media media : listSectionMedia) {
                if (media.getSectionNumber() == i) {
                    records.get(i).getMedia().add(media);
                }
            }
            CourseRecordSection section = new CourseRecordSection();
            section.setRecords(new ArrayList<>(Collections.singletonList(records.get(i))));
            sections.add(section);
        }
        record.setSections(sections);
        record.setMedia(scanned ? ((Pen611DrawFragment) draw).getMedias() : ((PenNewDrawFragment) draw).getMedias());
        String fileName = "courseRecord" + System.currentTimeMillis();
        try {
            new FileJsonUtil(this, fileName).saveCourseRecords(new ArrayList<>(Collections.singletonList(record)));
        } catch (Exception e) {
            Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
            return;
        }
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.createObject(LocalUser.class).setFileName(fileName);
        realm.commitTransaction();
        realm.close();
        Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
        startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
    }
}

package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.edu.pellazo.lcell.listenlessionsmaster.entity.CourseRecord;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Media;
import cn.edu.pellazo.lcell.listenlessionsmaster.fragment.PenNewDrawFragment;
import cn.edu.pellazo.lcell.listenlessionsmaster.fragment.ScoreNewFragment;
import cn.edu.pellazo.lcell.listenlessionsmaster.pen.Pen611DrawFragment;

import java.util.ArrayList;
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pen_draw);
        String address = getIntent().getStringExtra("address");
        Fragment draw = address == null ? new PenNewDrawFragment() : new Pen611DrawFragment();
        Bundle pen = new Bundle();
        pen.putString("name", getIntent().getStringExtra("name"));
        pen.putString("address", address);
        draw.setArguments(pen);
        draw.setHasOptionsMenu(true);
        getSupportFragmentManager().beginTransaction().add(R.id.fl_pen_draw, draw).commit();
        Bundle args = new Bundle();
        if (saveCourseRecord != null && saveCourseRecord.getEvaluation() != null) {
            args.putSerializable("scale", saveCourseRecord.getEvaluation().getScale());
        }
        Fragment score = new ScoreNewFragment();
        score.setArguments(args);
        getSupportFragmentManager().beginTransaction().add(R.id.fl_pen_score, score).commit();
    }
}

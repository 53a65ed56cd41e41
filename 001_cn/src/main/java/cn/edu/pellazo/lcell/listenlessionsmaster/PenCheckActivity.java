package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.edu.pellazo.lcell.listenlessionsmaster.entity.CourseRecord;
import cn.edu.pellazo.lcell.listenlessionsmaster.fragment.ScorePenCheckFragment;

/**
 * The screen that checks a record written with the smart pen: the record's scores
 * (ScorePenCheckFragment), fetched again when the intent names its "recordId".
 */
public class PenCheckActivity extends BaseActivity {
    public static CourseRecord courseRecord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pen_check);
        Bundle args = new Bundle();
        args.putString("recordId", getIntent().getStringExtra("recordId"));
        args.putSerializable("localCourseRecord", courseRecord);
        Fragment score = new ScorePenCheckFragment();
        score.setArguments(args);
        getSupportFragmentManager().beginTransaction().add(R.id.fl_pen_score, score).commit();
    }
}

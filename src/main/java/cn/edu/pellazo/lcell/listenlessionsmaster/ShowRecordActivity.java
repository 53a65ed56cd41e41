/*
 * Shows a saved course record in two pages that share one container: a notes preview and an
 * evaluation page. Both fragments are added once, under the tags "preview" and "evaluate", and
 * each tab switch shows one page and hides the other. The "pageNum" extra picks the page that
 * opens first, and the fragments can read the record through getActivityCourseRecord.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import cn.edu.pellazo.lcell.listenlessionsmaster.entity.CourseRecord;
import cn.edu.pellazo.lcell.listenlessionsmaster.fragment.AllEvaluateFragment;
import cn.edu.pellazo.lcell.listenlessionsmaster.fragment.RecordPreviewFragment;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.Util;

/**
 * Shows a finished record ("courseRecord") read-only: its notes as the preview page and its
 * evaluation (entry mode 1), each with a way to edit the record.
 */
public class ShowRecordActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The record read from the intent extra, which both pages use.
     */
    private CourseRecord courseRecord;
    private Fragment preview, evaluate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_record);
        courseRecord = (CourseRecord) getIntent().getSerializableExtra("courseRecord");
        ((TextView) findViewById(R.id.tv_title)).setText(Util.getCrTitle(courseRecord));
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.tv_tab_note).setOnClickListener(this);
        findViewById(R.id.tv_tab_evaluate).setOnClickListener(this);
        // Pages restored with the saved state are reused, not added a second time.
        preview = getSupportFragmentManager().findFragmentByTag("preview");
        evaluate = getSupportFragmentManager().findFragmentByTag("evaluate");
        if (preview == null || evaluate == null) {
            // The preview page is built from the record's mode, design mode and the record itself.
            preview = RecordPreviewFragment.newInstance(courseRecord.getMode(), courseRecord.getDesignMode(), courseRecord);
            evaluate = new AllEvaluateFragment();
            Bundle args = new Bundle();
            args.putString("id", courseRecord.getId());
            // crMode 3 is the same value that the home list passes to open a record for preview.
            // Entry mode 1 is set through AllEvaluateFragment's own key.
            args.putInt("crMode", 3);
            args.putInt(AllEvaluateFragment.PARAM_ENTRY_MODE, 1);
            evaluate.setArguments(args);
            // commitNow adds both pages at once, so show() below can show and hide them in the
            // same pass.
            getSupportFragmentManager().beginTransaction().add(R.id.fl_content, preview, "preview").add(R.id.fl_content, evaluate, "evaluate")
                    .commitNow();
        }
        // A "pageNum" of 1 opens the evaluation page; any other value, or none, opens the notes.
        show(getIntent().getIntExtra("pageNum", 0) == 1);
    }

    /**
     * Marks the matching tab as selected, shows one page and hides the other, committed at once.
     */
    private void show(boolean evaluation) {
        findViewById(R.id.tv_tab_note).setSelected(!evaluation);
        findViewById(R.id.tv_tab_evaluate).setSelected(evaluation);
        getSupportFragmentManager().beginTransaction().show(evaluation ? evaluate : preview)
                .hide(evaluation ? preview : evaluate).commitNow();
    }

    /**
     * Lets the hosted fragments reach the record this screen was opened with.
     */
    public CourseRecord getActivityCourseRecord() {
        return courseRecord;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_tab_note:
                show(false);
                break;
            case R.id.tv_tab_evaluate:
                show(true);
                break;
        }
    }
}

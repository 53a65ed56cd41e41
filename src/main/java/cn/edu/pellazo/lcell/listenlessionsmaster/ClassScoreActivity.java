/*
 * Hosts an AllScoreFragment for the Scale passed in the launching intent under "scale", and hands
 * a chosen Evaluation back to the caller as the activity result. The scale sits in a public static
 * field, so it is shared at class level and holds whichever scale was opened last, even after this
 * screen closes.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Evaluation;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Scale;
import cn.edu.pellazo.lcell.listenlessionsmaster.fragment.AllScoreFragment;

public class ClassScoreActivity extends BaseActivity {
    /**
     * Overwritten on every initView and never cleared, so other code reading it sees the most
     * recent scale or null.
     */
    public static Scale mScale;
    private RelativeLayout mBack;
    private TextView tvTitle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_score);
        initView();
    }

    private void initView() {
        mBack = (RelativeLayout) findViewById(R.id.rl_score_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Null when the intent has no "scale" extra; the value goes to the fragment unchanged.
        mScale = (Scale) getIntent().getSerializableExtra("scale");
        // A page restored with the saved state is kept, not added a second time.
        if (getSupportFragmentManager().findFragmentById(R.id.fl_class_score) == null) {
            Fragment fragment = AllScoreFragment.newInstance(true, 2, mScale);
            getSupportFragmentManager().beginTransaction().add(R.id.fl_class_score, fragment).commit();
        }
    }

    /**
     * Returns the evaluation under the same "scale" key the screen was opened with, marks the
     * result RESULT_OK and closes. The caller picks it up in its activity-result handling.
     */
    public void finishScore(Evaluation evaluation) {
        Intent intent = new Intent();
        intent.putExtra("scale", evaluation);
        setResult(RESULT_OK, intent);
        finish();
    }
}

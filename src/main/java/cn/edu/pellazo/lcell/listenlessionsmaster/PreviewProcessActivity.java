/*
 * Renders a process scale passed as the "processScale" extra as plain text. The scale's name
 * becomes the title, and the body lists each question on its own line, with its options indented
 * beneath it.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.os.Bundle;
import android.widget.TextView;

import cn.edu.pellazo.lcell.listenlessionsmaster.entity.ProcessScale;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.ProcessScaleOption;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.ProcessScaleQuestion;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;

/**
 * How a process scale being made will look: its name, then each question with its options.
 */
public class PreviewProcessActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_design_content);
        ApplicationUtil.getInstance().addActivity(this);
        // A missing scale or question list leaves the title and body empty instead of failing.
        ProcessScale scale = (ProcessScale) getIntent().getSerializableExtra("processScale");
        StringBuilder text = new StringBuilder();
        if (scale != null && scale.getQuestion() != null) {
            for (ProcessScaleQuestion question : scale.getQuestion()) {
                text.append(question.getName()).append('\n');
                if (question.getOptions() != null) {
                    for (ProcessScaleOption option : question.getOptions()) {
                        // Options are indented by four spaces under their question. A question "Q"
                        // with options "A" and "B" gives "Q", "    A", "    B", each ending in a
                        // newline.
                        text.append("    ").append(option.getName()).append('\n');
                    }
                }
            }
        }
        ((TextView) findViewById(R.id.tv_title)).setText(scale == null ? "" : scale.getName());
        ((TextView) findViewById(R.id.tv_content)).setText(text.toString());
        // The back button only closes the screen.
        findViewById(R.id.back).setOnClickListener(v -> finish());
    }
}

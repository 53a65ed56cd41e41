/*
 * Lets the user choose who may see a comment and hands the choice back to the caller as the
 * "access" result extra. The incoming value picks the checked button, and the first change of
 * choice returns at once and closes the screen.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;

import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;

/**
 * Who may see a comment: 0 公开, 1 执教可见, 2 私密 (extra "access" in and out).
 */
public class LookActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_look);
        ApplicationUtil.getInstance().addActivity(this);
        RadioGroup group = (RadioGroup) findViewById(R.id.rg);
        int[] buttons = {R.id.rb1, R.id.rb2, R.id.rb3};
        int access = getIntent().getIntExtra("access", 0);
        // Values outside 0 to 2 fall back to the first button: for example, an access of 5 checks
        // rb1.
        group.check(buttons[access >= 0 && access < 3 ? access : 0]);
        group.setOnCheckedChangeListener((g, checkedId) -> {
            // Maps the checked button back to its code: rb2 gives 1, rb3 gives 2, and anything
            // else gives 0.
            int chosen = checkedId == R.id.rb2 ? 1 : checkedId == R.id.rb3 ? 2 : 0;
            setResult(RESULT_OK, new Intent().putExtra("access", chosen));
            finish();
        });
        findViewById(R.id.back).setOnClickListener(v -> finish());
    }
}

package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import cn.edu.pellazo.lcell.listenlessionsmaster.entity.ProcessScale;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;

/**
 * The Flanders interaction-analysis tool: a new observation, or (mode 2) a saved process scale
 * read back.
 */
public class FlandersActivity extends BaseActivity {

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, FlandersActivity.class));
    }

    public static void startActivity(Context context, ProcessScale processScale, int mode) {
        Intent intent = new Intent(context, FlandersActivity.class);
        intent.putExtra("processScale", processScale);
        intent.putExtra("mode", mode);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_design_content);
        ApplicationUtil.getInstance().addActivity(this);
        ProcessScale scale = (ProcessScale) getIntent().getSerializableExtra("processScale");
        ((TextView) findViewById(R.id.tv_title)).setText(scale == null || scale.getName() == null ? "弗兰德斯互动分析" : scale.getName());
        findViewById(R.id.back).setOnClickListener(v -> finish());
    }
}

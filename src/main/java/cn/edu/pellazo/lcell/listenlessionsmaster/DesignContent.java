/*
 * Shows one part of a teaching design. The title is shown as given, and the HTML content is
 * reduced to plain text by HtmlStrUtil. When there is no content, the placeholder 暂无内容 is shown
 * instead. The screen registers itself with ApplicationUtil's activity list, and back simply
 * closes it.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.os.Bundle;
import android.widget.TextView;

import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.utils.HtmlStrUtil;

/**
 * One part of a teaching design (extras "title" and "content", the content as HTML) as text.
 */
public class DesignContent extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_design_content);
        ApplicationUtil.getInstance().addActivity(this);
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
        String content = getIntent().getStringExtra("content");
        ((TextView) findViewById(R.id.tv_content)).setText(content == null ? "暂无内容" : HtmlStrUtil.getPureText(content));
        findViewById(R.id.back).setOnClickListener(v -> finish());
    }
}

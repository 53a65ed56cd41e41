/*
 * Shows a lesson-plan format in full screen: a title and an HTML fragment arrive as intent extras,
 * and the fragment is rendered in a WebView. The actionStart method packs those extras, and
 * onCreate binds the views and then loads the page.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.edu.pellazo.lcell.listenlessionsmaster.utils.HtmlStrUtil;

/**
 * 教案格式详情页面
 */

public class DesignFormatDetailActivity extends AppCompatActivity {

    @Bind(R.id.iv_design_format_back)
    ImageView ivBack;
    @Bind(R.id.wv_design_format)
    WebView webView;
    @Bind(R.id.tv_design_format_title)
    TextView tvTitle;

    /*设置网页样式*/
    private String strStyle = "<head><style type=\"text/css\"> "
            + "body {margin:30px 30px 30px 30px; font-size: 100%}"
            + " table {width: 100% !important} img {max-width: 100% !important; height:auto}"
            + "</style> </head>";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_design_format_detail);
        // Binding must happen before initView, since the annotated view fields stay null until it
        // runs.
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        String title = getIntent().getStringExtra("title");
        tvTitle.setText(title);
        String formatText = getIntent().getStringExtra("formatText");
        // The style head is added only to non-empty text; null or empty text is passed to the
        // WebView unchanged.
        if (formatText != null && !formatText.equals("")) {
            formatText = strStyle + formatText;
        }

        //返回按钮点击
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //加载内容
        WebSettings settings = webView.getSettings();
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setJavaScriptEnabled(true);
        // Starts the page at 200 percent, and zoom controls let the user change it.
        webView.setInitialScale(200);
        webView.setWebViewClient(new WebViewClient());
        // Relative image and link paths in the fragment are resolved against this base URL.
        String baseUrl = HtmlStrUtil.getHtmlBaseUrl();
        webView.loadDataWithBaseURL(baseUrl, formatText,
                "text/html", "UTF-8", null);

    }

    /**
     * The extra keys here must match those read in initView.
     */
    public static void actionStart(Context context, String title, String formatText) {
        Intent intent = new Intent(context, DesignFormatDetailActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("formatText", formatText);
        context.startActivity(intent);
    }
}

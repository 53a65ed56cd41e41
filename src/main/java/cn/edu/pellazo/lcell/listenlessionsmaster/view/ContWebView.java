package cn.edu.pellazo.lcell.listenlessionsmaster.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A web view that shows a piece of HTML content (teaching design text).
 */
public class ContWebView extends WebView {

    public ContWebView(Context context) {
        super(context);
    }

    public ContWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setContentText(String html) {
        loadDataWithBaseURL(null, html == null ? "" : html, "text/html", "UTF-8", null);
    }
}

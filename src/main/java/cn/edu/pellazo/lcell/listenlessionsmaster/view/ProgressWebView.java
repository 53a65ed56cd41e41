/*
 * Wraps a WebView with JavaScript turned on and a thin horizontal ProgressBar over its top edge
 * inside one FrameLayout. The chrome client drives the bar and hides it at full progress. Both
 * clients hand each event to the current WebViewCallBack, read when the event arrives, so the
 * callback may be set before or after loading starts. Callers load pages through loadUrl and reach
 * other WebView settings through getWebView.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A web view with a loading bar on top; a callback hears the progress, the title, links and the
 * end of loading.
 */
public class ProgressWebView extends FrameLayout {

    public interface WebViewCallBack {
        void callBackProgress(int progress);

        void callBackWebViewTitle(String title);

        boolean shouldOverrideUrlLoading(WebView view, String url);

        void onPageFinished(WebView view, String url);
    }

    private final WebView webView;
    private final ProgressBar progressBar;
    private WebViewCallBack callBack;

    public ProgressWebView(Context context) {
        this(context, null);
    }

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // Added after the web view, so it is drawn on top of it; its height is 3 dp, for example 6
        // pixels at density 2.
        addView(progressBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (3 * getResources().getDisplayMetrics().density)));
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                progressBar.setProgress(progress);
                // Progress runs from 0 to 100; the bar shows again for the next load as soon as
                // progress drops below 100.
                progressBar.setVisibility(progress >= 100 ? GONE : VISIBLE);
                if (callBack != null) {
                    callBack.callBackProgress(progress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (callBack != null) {
                    callBack.callBackWebViewTitle(title);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // With no callback this returns false, so the web view loads the link itself.
                return callBack != null && callBack.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (callBack != null) {
                    callBack.onPageFinished(view, url);
                }
            }
        });
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public WebView getWebView() {
        return webView;
    }

    public void setCallBack(WebViewCallBack callBack) {
        this.callBack = callBack;
    }
}

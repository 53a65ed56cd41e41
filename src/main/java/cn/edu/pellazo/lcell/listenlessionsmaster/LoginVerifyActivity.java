/*
 * Shows a web jigsaw check in a WebView and acts on the result the page reports through a
 * JavaScript bridge. Callers start it through actionStart with a type and a user name. TYPE_LOGIN,
 * the default when no type is passed, clears the user's recorded login failures on the server and
 * closes once that request succeeds. TYPE_CODE sets a result of 1 with PARAM_RESULT true and
 * closes.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import cn.edu.pellazo.lcell.listenlessionsmaster.util.ServerSetting;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.TemplateManager;
import cn.edu.pellazo.lcell.service.ServiceException;

public class LoginVerifyActivity extends BaseActivity {

    public static final String PARAM_NAME = "user_name";
    public static final String PARAM_TYPE = "verify_type";
    public static final int TYPE_LOGIN = 1;
    public static final int TYPE_CODE = 2;
    public static final String PARAM_RESULT = "result";

    private ImageView ivBack;
    private WebView webView;

    private int mVerifyType;
    private String userName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_verify);
        userName = getIntent().getStringExtra(PARAM_NAME);
        mVerifyType = getIntent().getIntExtra(PARAM_TYPE, TYPE_LOGIN);
        initView();
    }

    public static void actionStart(Context context, int type, String userName) {
        Intent intent = new Intent(context, LoginVerifyActivity.class);
        intent.putExtra(PARAM_NAME, userName);
        intent.putExtra(PARAM_TYPE, type);
        context.startActivity(intent);
    }

    @SuppressLint("JavascriptInterface")
    private void initView() {
        ivBack = (ImageView) findViewById(R.id.iv_toolbar_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webView = (WebView) findViewById(R.id.wv_login_verify);
        webView.getSettings().setJavaScriptEnabled(true);
        // The page reaches VerifyJsInterface as the global object android. JavaScript is enabled
        // on the line above so the page can call it.
        webView.addJavascriptInterface(new VerifyJsInterface(), "android");
        // A plain WebViewClient keeps page navigation inside this WebView instead of passing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(ServerSetting.redirect("https://verify-host.example/jigsaw"));
    }

    /**
     * Removes the server's login-failure record for userName. The screen closes only when the
     * delete succeeds, and a failure leaves it open.
     */
    private void deleteLoginFailCount() {
        TemplateManager.getClientRestOperations().
                deleteAsync("/users/delete/login/record?q=" + userName, new cn.edu.pellazo.lcell.service.Callback<Void>() {
                    @Override
                    public void onResponse(Void response) {
                        finish();
                    }

                    @Override
                    public void onFailure(ServiceException e) {

                    }
                });
    }

    class VerifyJsInterface {

        @JavascriptInterface
        public void postMessage(boolean isSuccess) {
            // A failed check does nothing, so the page stays up for another attempt.
            if (!isSuccess) {
                return;
            }
            if (mVerifyType == TYPE_LOGIN) {
                deleteLoginFailCount();
            } else if (mVerifyType == TYPE_CODE) {
                Intent intent = new Intent();
                intent.putExtra(PARAM_RESULT, true);
                setResult(1, intent);
                finish();
            }
        }

        @JavascriptInterface
        public void call(String value, boolean isSuccess) {
            // Second entry point from the page: a success clears the failure record whatever
            // mVerifyType is.
            if (isSuccess) {
                deleteLoginFailCount();
            }
        }
    }
}

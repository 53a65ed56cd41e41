/*
 * Shows one of two agreement pages in a WebView, picked by an int extra. startIntent stores the
 * caller's tag under INTENTTAG, onCreate builds the view and registers the activity with
 * ApplicationUtil, and the back area finishes with a slide transition.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.ServerSetting;

public class UserPrivateActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Extra key shared by startIntent and initViewAction, so both must use this same constant.
     */
    public static String INTENTTAG="tag";
    /**
     * Tag values for startIntent; PRIVATE also serves as the default when the extra is missing.
     */
    public static int PRIVATE=1;
    public static int USER=2;

    /**
     * These addresses are not loaded directly; each goes through ServerSetting.redirect first.
     */
    private String strPrivateURL="http://agreements.example/public/agreement/app/private.html";
    private String strUserURL="http://agreements.example/public/agreement/app/user.html";

    private WebView webViewActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_private_activity_layout);
        initViewAction();
        ApplicationUtil.getInstance().addActivity(this);
    }

    private void initViewAction() {
        RelativeLayout backIb=findViewById(R.id.back);
        backIb.setOnClickListener(this);
        webViewActivity=findViewById(R.id.web_view);
        // JavaScript is turned on before loadUrl, so it applies to the first page load.
        webViewActivity.getSettings().setJavaScriptEnabled(true);
        // The cache is bypassed, so each visit loads the page from the network.
        webViewActivity.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // A missing extra defaults to PRIVATE. Any other value, not only USER, loads the user
        // agreement.
        if (getIntent().getIntExtra(INTENTTAG,PRIVATE)==PRIVATE){
            webViewActivity.loadUrl(ServerSetting.redirect(strPrivateURL));
        }else{
            webViewActivity.loadUrl(ServerSetting.redirect(strUserURL));
        }
    }

    @Override
    public void onClick(View v) {
       // Only the back area has this listener, so no other case is handled.
       switch (v.getId()){
           case R.id.back:
               finish();
               // This must be called right after finish so the closing transition uses these
               // animations.
               overridePendingTransition(R.anim.in_from_left,R.anim.out_from_right);
               break;
       }
    }

    /**
     * 展示用户协议界面
     */
    public static void startIntent(Context context,int tag){
        // The tag is read once, in initViewAction during onCreate.
        Intent intent=new Intent(context,UserPrivateActivity.class);
        intent.putExtra(INTENTTAG,tag);
        context.startActivity(intent);
    }
}

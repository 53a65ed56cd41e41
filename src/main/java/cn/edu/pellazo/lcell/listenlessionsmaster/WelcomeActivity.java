/*
 * Decides at launch where the user goes next. The first run shows a three-page image pager whose
 * last page leads to the login screen. Later runs either log in automatically with the remembered
 * name and password, or wait a fixed delay and open the login screen. Automatic login runs a
 * background login whose result reaches loginOk, which loads the current user, registers the push
 * alias and opens the main screen, or else falls back to the login screen. In parallel, an access
 * token is fetched and saved in preferences.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import cn.edu.pellazo.lcell.listenlessionsmaster.account.AccessTokenEntity;
import cn.edu.pellazo.lcell.listenlessionsmaster.adapter.ImageViewPagerAdapter;
import cn.edu.pellazo.lcell.listenlessionsmaster.api.ConstUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.api.ServiceGenerator;
import cn.edu.pellazo.lcell.listenlessionsmaster.api.service.Token;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.user.User;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.ConstantUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.LoginManagerUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.SPUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.TemplateManager;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.Util;
import cn.edu.pellazo.lcell.service.CallbackAdapter;
import cn.edu.pellazo.lcell.service.ServiceException;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;
import com.youth.banner.Banner;

import java.util.Set;

import retrofit2.Call;
import retrofit2.Response;

/**
 * <p>Title:WelcomeActivity </p>
 * <p>Description:欢迎界面 </p>
 */
public class WelcomeActivity extends BaseActivity {
    private ViewPager viewPager;
    private String mSaveDir = Environment.getExternalStorageDirectory()
            .getPath() + "/tingke/";
    private SharedPreferences mSp;
    private SharedPreferences mSpLoginStat;
    private Banner banner;
    private String strName;
    private String strPassword;
    private boolean rememberPassword;
    private String mUserId;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the activity is not the root of its task it closes at once, so a launch into an
        // already running task skips the welcome flow.
        if (!isTaskRoot()) {
            finish();
        } else {
            setContentView(R.layout.activity_welcome);
            ApplicationUtil.getInstance().addActivity(this);
            banner = (Banner) findViewById(R.id.banner);
            viewPager = (ViewPager) findViewById(R.id.vp_welcome);


            // The first_login flag defaults to true and is written false as soon as the pager is
            // set up, so the pager appears only on the first launch.
            if ((boolean) SPUtil.get(this, "first_login", true)){
                ImageViewPagerAdapter adapter = new ImageViewPagerAdapter(this, new int[]{R.drawable.new_wel_bg1, R.drawable.new_wel_bg2, R.drawable.new_wel_bg3});
                viewPager.setAdapter(adapter);
                // Tapping the third image (index 2) moves on to the login screen.
                adapter.getPositionView(2).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gotoLoginOk();
                    }
                });
                SPUtil.put(this, "first_login", false);
            }else {
                viewPager.setVisibility(View.GONE);
                mSp = getSharedPreferences("tingke_userinfo",MODE_PRIVATE);
                // The boo flag marks a remembered password; only then are the stored name and
                // password used for automatic login.
                rememberPassword = mSp.getBoolean("boo", false);
                if (rememberPassword){
                    strName = mSp.getString("username", "");
                    strPassword = mSp.getString("password", "");
                    loginTingke(strName, strPassword);
                }else {
                    setLoadTime();
                }
            }
        }
    }
    /**
     * 登  录  听  课
     *
     * */
    public void loginTingke(final String userName, final String pwd){
        // The login call runs in doInBackground, off the main thread, and onPostExecute hands its
        // result to loginOk on the main thread.
        new AsyncTask<Void, Void,
                Boolean>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                LoginManagerUtil loginManagerUtil = new LoginManagerUtil(userName, pwd);
                Boolean isSuccess = loginManagerUtil.login(WelcomeActivity.this);
                return isSuccess;
            }

            @Override
            protected void onPostExecute(Boolean isSuccess) {
                super.onPostExecute(isSuccess);
                ApplicationUtil.getAddress();
                loginOk(isSuccess);
            }
        }.execute();

        //从服务器获取AccessToken
        Token token = ServiceGenerator.createService4Token(Token.class);
        // Fetched independently of the AsyncTask above, with the password grant type; neither
        // request waits for the other.
        Call<AccessTokenEntity> tokenCall = token.getNewAccessToken(userName, pwd, "password");
        tokenCall.enqueue(new retrofit2.Callback<AccessTokenEntity>() {
            @Override
            public void onResponse(Call<AccessTokenEntity> call, Response<AccessTokenEntity> response) {
                if (response.isSuccessful()) {
                    AccessTokenEntity entity = response.body();
                    // On a successful response, the token body is saved as JSON together with the
                    // name and password. Failures are only logged.
                    String jsonStr = new Gson().toJson(response.body());
                    SPUtil.put(WelcomeActivity.this, ConstUtil.SP_ACCESS_TOKEN, jsonStr);
                    SPUtil.put(WelcomeActivity.this, ConstUtil.SP_USERNAME, userName);
                    SPUtil.put(WelcomeActivity.this, ConstUtil.SP_PASSWORD, pwd);
                }
            }

            @Override
            public void onFailure(Call<AccessTokenEntity> call, Throwable t) {
                Log.e("TAG", t.getMessage() + "", t);
            }
        });
    }

    /**
     * 登 陆 成 功  操作
     *
     * */
    public void loginOk(boolean isSuccess){
        // A failed login goes back to the login screen with tag 2 (see gotoLogin).
        if (!isSuccess) {
            gotoLogin();
        } else {
            // The current user from /me is stored in ApplicationUtil.user before the main screen
            // starts. If this request fails, the login screen opens instead.
            TemplateManager.getAsync("/me", User.class, new CallbackAdapter<User>() {
                @Override
                public void onResponse(final User response) {
                    cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil.user = response;
                    // The /tingke/login post is sent without a body and its result is ignored; the
                    // main screen opens without waiting for it.
                    TemplateManager.postAsync("/tingke/login", null, String.class, new cn.edu.pellazo.lcell.service.Callback<String>() {
                        @Override
                        public void onResponse(String response) {
                        }

                        @Override
                        public void onFailure(ServiceException e) {

                        }
                    });
                    final Intent mainGoTo = new Intent(WelcomeActivity.this,
                            MainActivity.class);
                    // The push alias is set to the user's id on a separate thread, and
                    // mAliasCallback reports the outcome.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            JPushInterface.setAliasAndTags(getApplicationContext(), response.getId(), null, mAliasCallback);
                        }
                    }).start();
                    baseStartActivity(mainGoTo);
                    finish();

                }

                @Override
                public void onFailure(ServiceException e) {
                    Log.e("TAG", e.getMessage(), e);
                    gotoLogin();
                }
            });

        }
    }

    /**
     * Waits ConstantUtil.WELCOME_LOAD_TIME milliseconds on the main thread, then opens the login
     * screen.
     */
    private void setLoadTime(){
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                gotoLoginOk();
            }
        }, ConstantUtil.WELCOME_LOAD_TIME);
    }

    private void gotoLoginOk() {
        if ("release".equals("liwan")){
            Intent intentGoToLogin = new Intent(WelcomeActivity.this,LiwanLoginActivity.class);
            baseStartActivity(intentGoToLogin);
        }else{
            Intent intentGoToLogin = new Intent(WelcomeActivity.this,LoginActivity.class);
            baseStartActivity(intentGoToLogin);
        }
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    /**
     * Unlike gotoLoginOk, this passes tag 2 to the login screen; it is used when automatic login
     * or loading the user fails.
     */
    private void gotoLogin() {
        Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
        intent.putExtra("tag", 2);
        baseStartActivity(intent);
        finish();
    }

    /**
     * 给极光推送设置alias和tag
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            // Code 0 is success. 6002 is a timeout, for which setting the alias is retried later
            // through Util.setAliasLater with this same callback. Any other code is logged as an
            // error.
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    Log.i("CrashHandler", logs);
                    break;

                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    Log.i("CrashHandler", logs);
                    // 60秒后重试
                    Util.setAliasLater(getApplicationContext(), alias, mAliasCallback);
                    break;

                default:
                    logs = "Failed with errorCode = " + code;
                    Log.e("CrashHandler", logs);
            }
        }
    };
}

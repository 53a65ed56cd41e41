/*
 * Settings screen for the current user: it shows the avatar and name, stores the isWifi switch,
 * clears caches, starts update checks, opens the about and profile screens, and signs the user
 * out. onResume reads the user from ApplicationUtil.user, and the click handlers branch on that
 * cached value, sending a signed-out user to the login screen. Signing out clears the global user,
 * the TemplateManager credentials and the push alias. It also tells the server through
 * deleteLoginInfo and then restarts at the login screen in a new task.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.pellazo.lcell.listenlessionsmaster.entity.user.User;
import cn.edu.pellazo.lcell.listenlessionsmaster.network.BMHttpClient;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.TemplateManager;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.Util;
import cn.edu.pellazo.lcell.listenlessionsmaster.utils.CleanUtils;
import cn.edu.pellazo.lcell.listenlessionsmaster.utils.FileUtils;
import cn.edu.pellazo.lcell.listenlessionsmaster.utils.SDCardUtils;
import cn.edu.pellazo.lcell.listenlessionsmaster.utils.ToastUtils;
import cn.edu.pellazo.lcell.listenlessionsmaster.view.CircleImageView;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.suke.widget.SwitchButton;

import java.util.HashSet;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONObject;

public class SettingActivity extends UpdateActivity implements View.OnClickListener {
    RelativeLayout rl1;
    CircleImageView circleImageView;
    TextView tvName;
    TextView tvExit;
    SwitchButton switchButton;
    User user;
    /**
     * Time of the last tap on the update row in milliseconds; it is 0 until the first tap, so the
     * first tap always starts a check.
     */
    private long updateTime;
    /**
     * Label of tv_exit as loaded from the layout, kept so onResume can restore it after showing
     * the login prompt.
     */
    private CharSequence exitText;
    private SharedPreferences mSp;
    private static final String TAG = "SettingActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // The soft keyboard stays hidden when this screen opens.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_setting);
        ApplicationUtil.getInstance().addActivity(this);
        // READ_PHONE_STATE is requested with request code 100 only when not yet granted; the
        // screen is set up whether or not it is granted.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE)!= PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.READ_PHONE_STATE},100);
        }
        initViewAction();
    }

    private void initViewAction() {
        RelativeLayout backBtn = (RelativeLayout) findViewById(R.id.back);
        backBtn.setOnClickListener(this);
        RelativeLayout updateRl = (RelativeLayout) findViewById(R.id.rl_update);
        updateRl.setOnClickListener(this);
        RelativeLayout aboutRl = (RelativeLayout) findViewById(R.id.rl_about);
        aboutRl.setOnClickListener(this);
        TextView tvClear = (TextView) findViewById(R.id.tv_clear);
        tvClear.setOnClickListener(this);
        // This preferences file also receives the isWifi flag written by the switch below.
        mSp = getSharedPreferences("tingke_userinfo", Context.MODE_PRIVATE);
        RelativeLayout btnCancell = (RelativeLayout) findViewById(R.id.btn_cancellation_menu_main);
        btnCancell.setOnClickListener(this);
        circleImageView = (CircleImageView) findViewById(R.id.iv_touxiang);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvExit = (TextView) findViewById(R.id.tv_exit);
        exitText = tvExit.getText();
        switchButton = (SwitchButton) findViewById(R.id.switch_button);
        // The switch is set from the static flag before its listener is attached, so this initial
        // state is not written back.
        switchButton.setChecked(ApplicationUtil.isWifi);
        switchButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // The static flag changes first so code reading ApplicationUtil.isWifi sees the
                // choice at once; commit() writes the preference synchronously.
                ApplicationUtil.isWifi = isChecked;
                SharedPreferences.Editor editor = mSp.edit();
                editor.putBoolean("isWifi", isChecked);
                editor.commit();
            }
        });
        rl1 = (RelativeLayout) findViewById(R.id.rl1);
        rl1.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The field is refreshed only when a global user exists; otherwise it keeps the value it
        // already had.
        if (ApplicationUtil.user != null) {
            user = ApplicationUtil.user;
            if (user.getPhotoMedium() != null) {
                Glide.with(this).load(user.getPhotoMedium()).placeholder(R.drawable.ic_default_user).error(R.drawable.ic_default_user).into(circleImageView);
            }
        }
        // The name is set first and, when there is no user, overwritten with the login prompt;
        // tv_exit switches between the prompt and the saved label.
        tvName.setText(Util.getUserName(user));
        if (user == null) {
            tvName.setText("登录/注册");
            tvExit.setText("前往登录");
        } else {
            tvExit.setText(exitText);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                // The slide animation is applied right after finish() so it replaces the default
                // exit transition.
                overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
                break;
            case R.id.rl1:
                // Without a user the tap opens the login screen; with one, the profile opens only
                // when the network is available.
                if (user == null) {
                    Intent intentGoToLogin = new Intent(this, LoginActivity.class);
                    baseStartActivity(intentGoToLogin);
                    break;
                } else if (isInternetorLogin()) {
                    Intent userInfoIntent = new Intent(this, UserInfoActivity.class);
                    baseStartActivity(userInfoIntent);
                }
                break;
            case R.id.tv_clear://清除缓存布局
                // The internal cache and the files in the external cache directory are deleted,
                // and the success toast is shown in every case.
                CleanUtils.cleanInternalCache(this);
                SDCardUtils.isSDCardEnable();
                FileUtils.deleteFilesInDir(this.getExternalCacheDir());
                Toast.makeText(SettingActivity.this, "清除成功", Toast.LENGTH_SHORT).show();
                break;
            case R.id.rl_update:
                // updateTime is recorded on every tap, even ignored ones, so a check starts only
                // after more than 4000 ms without taps. With taps at t, t+3000 and t+6000, only
                // the first runs; a tap at t+11000 runs again.
                if (System.currentTimeMillis() - updateTime > 4000) {
                    updateApp();
                }
                updateTime = System.currentTimeMillis();

                break;
            case R.id.rl_about:
                Intent aboutIntent = new Intent(this, AboutActivity.class);
                baseStartActivity(aboutIntent);
                break;
            case R.id.btn_cancellation_menu_main:
                // A signed-out user is sent to login instead of seeing the sign-out dialog.
                if (user == null) {
                    Intent intentGoToLogin = new Intent(this, LoginActivity.class);
                    baseStartActivity(intentGoToLogin);
                    break;
                }

                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setTitle("提示");
                dialog.setMessage("退出账号将中断当前未发送完的内容");
                dialog.setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Class<?> cls;
                        // The two literals differ, so this test is false and the login screen
                        // chosen is LoginActivity.
                        if ("release".equals("liwan")) {
                            cls = LiwanLoginActivity.class;
                            deleteLoginInfo(user.getUsername());
                        } else {
                            cls = LoginActivity.class;
                        }
                        // deleteLoginInfo needs the username, so it is called before the user is
                        // cleared below.
                        if (user != null) {
                            deleteLoginInfo(user.getUsername());
                        }

                        // The global user, the TemplateManager user details, the field and the
                        // OAuth2 access token are cleared. The token is reset on the current rest
                        // operations before setUserRestOperationsToNull drops them.
                        ApplicationUtil.user = null;
                        TemplateManager.setUserDetails(null, null);
                        user = null;
                        TemplateManager.getRestOperations().getOAuth2ClientContext().setAccessToken(null);
                        TemplateManager.setUserRestOperationsToNull();
                        //清除极光推送别名--------------
                        JPushInterface.setAliasAndTags(getApplicationContext(), "",
                                new HashSet<String>(), mAliasCallback);
                        // The push alias and tags were just replaced with an empty alias and an
                        // empty set, with the outcome logged by mAliasCallback. NEW_TASK with
                        // CLEAR_TASK starts the login screen as the root of a fresh task, so the
                        // back stack no longer holds this screen; the extra tag carries 1.
                        Intent loginIntent = new Intent(SettingActivity.this, cls);
                        loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        loginIntent.putExtra("tag", 1);
                        baseStartActivity(loginIntent);

                    }
                });
                dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                dialog.show();

                break;
        }
    }

    //清除极光推送-----------------
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
        // Logs the outcome of the alias and tag update: code 0 as success, 6002 as a timeout, and
        // any other code with its value, all through Log.e under the literal tag "TAG".
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success极光推送别名设置成功";
                    Log.e("TAG", logs);
                    break;
                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.极光推送别名设置失败，60秒后重试";
                    Log.e("TAG", logs);
                    break;
                default:
                    logs = "极光推送设置失败，Failed with errorCode = " + code;
                    Log.e("TAG", logs);
            }
        }
    };

    /**
     * Posts the form fields to deleteLoginInfo.htm through BMHttpClient, with the device
     * identifier from Util.getImei and the username as ssouser; the reply is handled
     * asynchronously.
     */
    public void deleteLoginInfo(String username) {
        RequestParams requestParams = new RequestParams();
        requestParams.add("password", "PASSWORD_PLACEHOLDER");
        requestParams.add("adid", Util.getImei(this));
        requestParams.add("ssouser", username);

        BMHttpClient.post("deleteLoginInfo.htm", requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                try {
                    // The body is read as UTF-8 JSON, and the toast appears only when success is
                    // true, with a missing key counting as false. Parse failures are printed and
                    // otherwise ignored.
                    String json = new String(bytes, "utf-8");
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.optBoolean("success", false))
                        ToastUtils.showShortToast(SettingActivity.this, "注销成功");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                // A failed request is only logged; nothing is retried or shown to the user.
                Log.e("TAG", "1");
            }
        });

    }

    /**
     * Returns false and shows the network error toast when Util reports no network, and true
     * otherwise.
     */
    private boolean isInternetorLogin() {
        boolean flag = true;
        if (!Util.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.internet_error, Toast.LENGTH_SHORT).show();
            flag = false;
        }
        return flag;
    }

    /**
     * Sets the inherited isMessageShow flag to true.
     */
    @Override
    public void setMessageShow() {
        isMessageShow = true;
    }
}

/*
 * Runs the sign-in screen, where password, SMS-code, WeChat and liwan logins can each be turned
 * into an account name and password that loginTingke checks on a background task. loginOk then
 * takes one of two paths. On success it loads the user from /me, saves the remembered credentials
 * and opens the main screen. On failure it reports whether the name or the password looks wrong
 * and may route to a verification screen after repeated errors. Shared fields carry state between
 * the asynchronous steps: mIsPassword picks the mode, mLoginName/mLoginPwd hold what was last
 * submitted, and mPhoneList with mSelectInx drives the WeChat phone picker. The activity registers
 * with EventBus in onCreate to receive WeChat results and unregisters in onDestroy.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.pellazo.lcell.listenlessionsmaster.adapter.LvLoginPhoneAdapter;
import cn.edu.pellazo.lcell.listenlessionsmaster.api.ConstUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Body;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.back.AccountWxEntity;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.back.CountResult;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.back.EntityCodeLogin;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.back.LoginPhoneEntity;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.back.PostWxUserInfo;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.back.SuccessEntity;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.event.WxUserInfo;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.user.User;
import cn.edu.pellazo.lcell.listenlessionsmaster.network.BMHttpClient;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.DialogUtils;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.GlideRoundTransform;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.LoginManagerUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.TemplateManager;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.Util;
import cn.edu.pellazo.lcell.listenlessionsmaster.utils.CountDownButtonHelper;
import cn.edu.pellazo.lcell.listenlessionsmaster.utils.SPUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.utils.ToastUtils;
import cn.edu.pellazo.lcell.service.Callback;
import cn.edu.pellazo.lcell.service.CallbackAdapter;
import cn.edu.pellazo.lcell.service.ServiceException;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Extends UpdateActivity, whose updateApp and isMessageShow are used here, and acts as the click
 * listener for the views wired in initView, so one onClick switch on the view id dispatches them.
 */
public class LoginActivity extends UpdateActivity implements View.OnClickListener {

    private EditText mUsernameEt;
    private EditText mPasswordEt;
    private RelativeLayout rlRoot;// 最外层布局文件

    private TextView registerBtn;
    private Button loginBtn;
    private Button forgetPasswordBtn;
    private TextView tvJump;
    private TextView appLogoCode;
    /**
     * Remember-me checkbox: loginOk reads it to decide whether boo, username and password are
     * saved, and changeCodeMode hides it in code mode.
     */
    private CheckBox checkBox;

    /**
     * Privacy consent: password, code and liwan logins refuse to proceed unless it is checked. Its
     * state is saved as user_private only after a successful login.
     */
    private CheckBox cbUserPrivate;
    private TextView tvPrivate;
    private TextView tvAgreement;

    private ImageView ivLogo;
    private ImageView ivShowPwd;
    /**
     * True while the password is shown as plain text. The iv_show_password click flips it and
     * swaps the icon and transformation method to match.
     */
    private boolean showPwd = false;
    private TextView tvForgetPwd;// 忘记密码按钮
    private TextView tvLiwan;//荔湾登陆按钮
    private Context mContext; //上下文对象
    /**
     * Holds the most recently built WeChat phone picker. Its own click listeners dismiss it.
     */
    private PopupWindow mPopupWindow;//其他登陆方式上来的phone窗口
    /**
     * Preferences file "tingke_userinfo", holding the remember-me flag "boo" and the saved
     * "username" and "password". initView reads it and loginOk is the only writer.
     */
    private SharedPreferences mSp;

    //密码登陆模式
    private boolean mIsPassword = true;

    //密码隐藏状态
    private boolean isHidePwd = true;

    //验证码发送情况 发送成功给true
    private boolean isSendSuccess = false;


    //--------------------验证码登陆视图
    private RelativeLayout rlPassword; //密码登陆布局
    private RelativeLayout rlCode; //验证码登陆布局
    private EditText etCode; //验证码输入框
    private Button btSendCode; //发送验证码
    private ImageView ivLoginLw; //荔湾登陆
    private ImageView ivLoginWx; //微信登陆
    private ImageView ivLoginXxy; //信息云
    private ImageView ivLoginzyd;//和教育登陆
    private TextView tvLoginCode;//切换验证码，密码登陆

    //微信登陆来的手机号列表
    private List<String> mPhoneList;

    //微信登陆的用户信息
    private WxUserInfo mWxUserInfo;

    /**
     * What the user typed, or for code and WeChat logins the phone number. loginOk stores each one
     * through SPUtil when it is non-null.
     */
    private String mUserName;
    private String mPassword;

    //实际用于登陆的账号密码
    private String mLoginName;
    /**
     * The credentials loginTingke actually submits. For code, WeChat and liwan logins these come
     * from a server reply rather than the text fields. Remember-me saves this pair, and the
     * failure checks query mLoginName.
     */
    private String mLoginPwd;

    //验证码登陆时的验证码
    private String strCode;

    //手机号列表的选择，用于登陆时取号
    private int mSelectInx = 0;

    /**
     * Receives the JPush alias result. Code 0 is logged as success. Code 6002 hands the same alias
     * and this callback to Util.setAliasLater, so a retry reports back here again. Any other code
     * is only logged as an error, and nothing here touches the UI.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs ;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    Log.i("CrashHandler", logs);
                    break;

                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    Log.i("CrashHandler", logs);
                    Util.setAliasLater(getApplicationContext(), alias, mAliasCallback);
                    break;

                default:
                    logs = "Failed with errorCode = " + code;
                    Log.e("CrashHandler", logs);
            }

        }

    };

    /**
     * Hides the soft keyboard on a touch-down outside the focused EditText, decided before the
     * event reaches child views. super is always called, so the touch still gets its normal
     * handling, including focusing whatever was tapped.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideKeyboard(v, ev)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，因为当用户点击EditText时没必要隐藏
     */
    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        // Only a focused EditText can trigger hiding. Its window position gives the box: at (40,
        // 200) with size 300×50 the box spans x 40–340 and y 200–250. A tap at (100, 220) is
        // inside and returns false; a tap at (100, 300) is outside and returns true. Points
        // exactly on an edge count as outside because the comparisons are strict.
        if (v != null && v instanceof EditText) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
                    + v.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        // With no focus, or with focus on a view that is not an EditText, the keyboard is left
        // alone.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        //注册事件，接收微信登陆后的用户信息
        EventBus.getDefault().register(this);

        // The EventBus registration above must stay paired with the unregister in onDestroy;
        // without it onWxLoginEvent is never delivered. mContext is set before initView because
        // the watchers and toasts created there use it.
        mContext = this;
        initView();

    }


    public void initView() {

        // Records this activity in ApplicationUtil's list. initView should run once per instance,
        // because it also attaches fresh TextWatchers to the same fields.
        ApplicationUtil.getInstance().addActivity(this);

        mSp = getSharedPreferences("tingke_userinfo", MODE_PRIVATE);

        mUsernameEt = (EditText) findViewById(R.id.user_activity_login);
        mPasswordEt = (EditText) findViewById(R.id.password_activity_login);
        rlRoot = (RelativeLayout) findViewById(R.id.rl_root);
        loginBtn = (Button) findViewById(R.id.login_activity_login);
        forgetPasswordBtn = (Button) findViewById(R.id.forgetmima_activity_login);
        registerBtn = (TextView) findViewById(R.id.register_activity_login);
        tvJump = (TextView) findViewById(R.id.tv_jump);
        appLogoCode = (TextView) findViewById(R.id.app_logo_code);
        checkBox = (CheckBox) findViewById(R.id.check_user);

        tvForgetPwd = (TextView) findViewById(R.id.tv_forget_pwd);
        tvLiwan = (TextView) findViewById(R.id.tv_liwan_login);
        ivLogo = (ImageView) findViewById(R.id.login_logo);
        ivShowPwd = (ImageView) findViewById(R.id.iv_show_password);
        cbUserPrivate = (CheckBox) findViewById(R.id.cb_user_private);
        tvPrivate = (TextView) findViewById(R.id.tv_private);
        tvAgreement = (TextView) findViewById(R.id.tv_agreement);

        rlPassword = (RelativeLayout) findViewById(R.id.rl_login_password);
        rlCode = (RelativeLayout) findViewById(R.id.rl_code);
        etCode = (EditText) findViewById(R.id.ed_code);
        btSendCode = (Button) findViewById(R.id.bt_send_code);
        ivLoginLw = (ImageView) findViewById(R.id.iv_other_mode_lw);
        ivLoginWx = (ImageView) findViewById(R.id.iv_other_mode_wx);
        ivLoginXxy = (ImageView) findViewById(R.id.iv_other_mode_xxy);
        ivLoginzyd = (ImageView) findViewById(R.id.iv_other_mode_zyd);
        tvLoginCode = (TextView) findViewById(R.id.tv_code_login);

        ivShowPwd.setOnClickListener(this);
        tvLiwan.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
        rlRoot.setOnClickListener(this);
        forgetPasswordBtn.setOnClickListener(this);
        registerBtn.setOnClickListener(this);
        tvJump.setOnClickListener(this);
        tvForgetPwd.setOnClickListener(this);
        tvPrivate.setOnClickListener(this);
        tvAgreement.setOnClickListener(this);
        ivLoginWx.setOnClickListener(this);
        ivLoginXxy.setOnClickListener(this);
        ivLoginLw.setOnClickListener(this);
        ivLoginzyd.setOnClickListener(this);
        tvLoginCode.setOnClickListener(this);
        btSendCode.setOnClickListener(this);

        mPasswordEt.setTypeface(Typeface.DEFAULT);
        // The password field starts masked; the iv_show_password click later swaps this method to
        // reveal or hide the text.
        mPasswordEt.setTransformationMethod(new PasswordTransformationMethod());


        // The version label comes from this app's own package info. If the lookup throws, only a
        // stack trace is printed and the label keeps its layout text.
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            appLogoCode.setText("版本号:" + packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        //读取隐私条款勾选情况
        cbUserPrivate.setChecked((Boolean) SPUtil.get(this, "user_private", false));

        // booUpdate records that this launch already leads somewhere, so the update check is
        // skipped. It becomes true when a saved login is auto-submitted (tag extra 0 or absent) or
        // when the intent carries tag 2. Example: a remembered user and no extras gives an auto
        // login and no updateApp. Tag 1 with a remembered user fills the fields, skips the auto
        // login, and updateApp runs.
        boolean booUpdate = false;
        if (mSp.getBoolean("boo", false)) {
            checkBox.setChecked(true);
            mUsernameEt.setText(mSp.getString("username", ""));
            mPasswordEt.setText(mSp.getString("password", ""));
            int tag = getIntent().getIntExtra("tag", 0);
            if (tag == 0) {
                booUpdate = true;
                // doLogin reads the fields at this moment, so the auto login uses the saved pair
                // even if the intent extras below replace the text afterwards. It still stops at
                // the privacy check when user_private was not saved as true.
                doLogin();
            }
        } else {
            checkBox.setChecked(false);
        }

        // 从Intent恢复用户名密码
        if (getIntent() != null) {
            // Username and password extras replace the field text only when both are present; one
            // alone is ignored. The tag extra is read again here, so tag 2 also suppresses the
            // update prompt.
            Intent intent = getIntent();
            String username = intent.getStringExtra("username");
            String password = intent.getStringExtra("password");

            if (username != null && password != null) {
                mUsernameEt.setText(username);
                mPasswordEt.setText(password);
            }
            int tag = intent.getIntExtra("tag", 0);
            if (tag == 2) {
                booUpdate = true;
            }
        }

        if (!booUpdate) {
            updateApp();
        }

        //加载logo
        Glide.with(this).load(R.drawable.appicon_common).error(R.drawable.appicon_common).transform(new GlideRoundTransform(this,15)).into(ivLogo);

        // The watchers below are attached after the fields were filled, so this one-off check sets
        // the initial button state. From here on, each watcher keeps the button in step with the
        // current mode.
        if (mUsernameEt.getText().length() > 0 && mPasswordEt.getText().length() > 0) {
            loginBtn.setEnabled(true);
        } else {
            loginBtn.setEnabled(false);
        }

        mUsernameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // In code mode the phone is capped at 11 characters. Typing a 12th character makes
                // setText keep the first 11, which fires this watcher again with length 11, so the
                // cut happens once and the second pass decides the button. The cursor is moved to
                // the end because setText resets it. Login is enabled only with exactly 11
                // characters and a code of at least 4.
                if (!mIsPassword) {
                    if (s.length() > 11) {
                        mUsernameEt.setText(s.subSequence(0, 11));
                        mUsernameEt.setSelection(11);
                        ToastUtils.showShortToast(mContext, "只允许输入11位");
                    }
                    if (mUsernameEt.getText().length() == 11 && etCode.getText().length() >= 4) {
                        loginBtn.setEnabled(true);
                    } else {
                        loginBtn.setEnabled(false);
                    }
                } else {
                    // In password mode any non-empty username with a non-empty password enables
                    // login; no format is checked here.
                    if (mUsernameEt.getText().length() > 0 && mPasswordEt.getText().length() > 0) {
                        loginBtn.setEnabled(true);
                    } else {
                        loginBtn.setEnabled(false);
                    }
                }
            }
        });

        mPasswordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Password edits matter only in password mode; in code mode the password layout is
                // hidden and its text is left as is.
                if (mIsPassword) {
                    if (mUsernameEt.getText().length() > 0 && mPasswordEt.getText().length() > 0) {
                        loginBtn.setEnabled(true);
                    } else {
                        loginBtn.setEnabled(false);
                    }
                }
            }
        });

        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Code edits matter only in code mode, using the same rule as the username
                // watcher: an 11-character phone and a code of at least 4.
                if (!mIsPassword) {
                    if (mUsernameEt.getText().length() == 11 && etCode.getText().length() >= 4) {
                        loginBtn.setEnabled(true);
                    } else {
                        loginBtn.setEnabled(false);
                    }
                }
            }
        });
    }


    /**
     * 登陆模式变换
     */
    private void changeCodeMode() {
        // Call this after flipping mIsPassword: the flag is the mode being entered, and the label
        // switches to offer the other mode. Clearing the username fires its watcher under the new
        // mode. The button is then disabled explicitly, so the new mode never starts enabled. The
        // password and code fields keep their text.
        if(mIsPassword){
            rlPassword.setVisibility(View.VISIBLE);
            rlCode.setVisibility(View.GONE);
            checkBox.setVisibility(View.VISIBLE);
            tvForgetPwd.setVisibility(View.VISIBLE);
            tvLoginCode.setText("验证码登录");
            mUsernameEt.setHint("请输入手机号/邮箱");
            mUsernameEt.setText("");
            loginBtn.setEnabled(false);
        }else{
            rlPassword.setVisibility(View.GONE);
            rlCode.setVisibility(View.VISIBLE);
            checkBox.setVisibility(View.GONE);
            tvForgetPwd.setVisibility(View.GONE);
            tvLoginCode.setText("密码登录");
            mUsernameEt.setHint("请输入手机号");
            mUsernameEt.setText("");
            loginBtn.setEnabled(false);
        }
    }

    /**
     * 登录事件
     */
    public void doLogin() {
        // The checks run in order and stop at the first failure, each with its own toast: empty
        // username, empty password, then the privacy checkbox. mUserName and mPassword receive
        // trimmed copies of the fields, and that pair is what gets submitted.
        if (mUsernameEt.getText().toString().equals("")) {
            Toast.makeText(LoginActivity.this, R.string.username_not_null_activity, Toast.LENGTH_SHORT).show();
        } else if (mPasswordEt.getText().toString().equals("")) {
            Toast.makeText(LoginActivity.this, R.string.password_not_null_activity, Toast.LENGTH_SHORT).show();
        }else if(!cbUserPrivate.isChecked()){
            Toast.makeText(LoginActivity.this, R.string.toast_user_private, Toast.LENGTH_SHORT).show();
        } else {
            mUserName = mUsernameEt.getText().toString().trim();
            mPassword = mPasswordEt.getText().toString().trim();
            loginTingke(mUserName, mPassword);
        }

    }

    /**
     * 验证码登陆
     */
    public void doCodeLogin() {
        // Uses the same gate as doLogin, but on the code field. The watchers enable the button in
        // this mode only for an 11-character phone. mUserName and strCode must be set before
        // useCodeLogin, which builds its request from them.
        if (mUsernameEt.getText().toString().equals("")) {
            Toast.makeText(LoginActivity.this, R.string.username_not_null_activity, Toast.LENGTH_SHORT).show();
        } else if (etCode.getText().toString().equals("")) {
            Toast.makeText(LoginActivity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
        } else if(!cbUserPrivate.isChecked()){
            Toast.makeText(LoginActivity.this, R.string.toast_user_private, Toast.LENGTH_SHORT).show();
        } else {
            mUserName = mUsernameEt.getText().toString().trim();
            strCode = etCode.getText().toString().trim();
            useCodeLogin();
        }
    }

    /**
     * 另一种方式的登陆方法
     */
    public void loginTingke(final String userName, final String pwd) {
        // Stores the submitted pair before the task starts, so loginOk saves and checks exactly
        // what was sent even when it came from a server reply. The AsyncTask shows the progress
        // dialog on the main thread and runs LoginManagerUtil.login off it. It then dismisses the
        // dialog and passes the Boolean to loginOk back on the main thread. Each call creates its
        // own task instance.
        mLoginName = userName;
        mLoginPwd = pwd;
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                DialogUtils.show(LoginActivity.this);
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                Log.d("LoginActivityLog", "doInBackfroud() + name: " + userName);
                LoginManagerUtil loginManagerUtil = new LoginManagerUtil(userName, pwd);
                Boolean isSuccess = loginManagerUtil.login(LoginActivity.this);
                return isSuccess;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                DialogUtils.dismiss();
                // Runs on every completion, successful or not, before loginOk examines the result.
                ApplicationUtil.getAddress();
                Log.d("LoginActivityLog", "loginManagerUtil结束");
                loginOk(aBoolean);
            }
        };

        task.execute();
    }

    public void loginOk(boolean aBoolean) {
        // On success, the typed name and password go to the util-package SPUtil, not the imported
        // utils one, and then /me is fetched. The rest of the success sequence waits for that
        // reply.
        if (aBoolean) {
            if (mUserName != null) {
                cn.edu.pellazo.lcell.listenlessionsmaster.util.SPUtil.put(LoginActivity.this, ConstUtil.SP_USERNAME, mUserName);
            }

            if (mPassword != null) {
                cn.edu.pellazo.lcell.listenlessionsmaster.util.SPUtil.put(LoginActivity.this, ConstUtil.SP_PASSWORD, mPassword);
            }

            TemplateManager.getAsync("/me", User.class, new CallbackAdapter<User>() {
                @Override
                public void onResponse(final User response) {
                    // The fetched user is stored globally first, so the screens opened below see
                    // it. The /tingke/login post carries no body, and its success or failure is
                    // ignored.
                    ApplicationUtil.user = response;
                    TemplateManager.postAsync("/tingke/login", null, String.class, new Callback<String>() {
                        @Override
                        public void onResponse(String response) {
                        }

                        @Override
                        public void onFailure(ServiceException cause) {
                        }
                    });
                    //用户隐私勾选保存
                    SPUtil.put(LoginActivity.this,"user_private",cbUserPrivate.isChecked());
                    // The privacy choice is persisted so initView can restore the checkbox on the
                    // next launch. Remember-me saves mLoginName/mLoginPwd, the submitted pair, and
                    // commit writes synchronously, so the values are stored before finish destroys
                    // this activity. Unchecking only clears the flag and leaves older saved
                    // strings in place.
                    Intent mainGoTo = new Intent(LoginActivity.this, MainActivity.class);
                    // 保存用户名密码到SharedPreference
                    SharedPreferences.Editor editor = mSp.edit();
                    if (checkBox.isChecked()) {
                        editor.putBoolean("boo", true);
                        editor.putString("username", mLoginName); // 存入用户名
                        editor.putString("password", mLoginPwd); // 存入密码

                    } else {
                        editor.putBoolean("boo", false);
                    }
                    editor.commit();
                    // The JPush alias is the user id from /me and is set on a separate thread; its
                    // result arrives in mAliasCallback.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            JPushInterface.setAliasAndTags(LoginActivity.this.getApplicationContext(),response.getId(),null,mAliasCallback);
                        }
                    }).start();
                    // MainActivity is started first, and isLoginOk may start RegisterInfoActivity
                    // afterwards, which then sits above the main screen. finish removes the login
                    // screen in either case.
                    baseStartActivity(mainGoTo);
                    isLoginOk(response);
                    finish();
                }

                @Override
                public void onFailure(ServiceException cause) {
                    // If /me fails after a successful login, only a network error is shown.
                    // Privacy and remember-me are not saved, and the user stays on this screen.
                    Log.e("TAG", cause.getMessage(), cause);
                    Toast.makeText(LoginActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                }
            });
        } else {

            // A failed login is diagnosed only when the network is available; otherwise only a
            // long network-error toast appears. /user/check is queried for mLoginName. A reply
            // that is non-blank after trimming shows password_error, while a null or blank one
            // shows username_null_password_error. Example: a reply of " \n" trims to "" and gives
            // the second message.
            if (Util.isNetworkAvailable(this)) {
                DialogUtils.show(this);
                TemplateManager.getClientRestOperations().getAsync("/user/check?username={name}", String.class, new Callback<String>() {
                    @Override
                    public void onResponse(String response) {
                        DialogUtils.dismiss();
                        if (response != null) {
                            response = response.trim();
                        }
                        if ((response != null) && (response.length() != 0)) {
                            Toast.makeText(LoginActivity.this, R.string.password_error, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(LoginActivity.this, R.string.username_null_password_error, Toast.LENGTH_SHORT).show();
                        }

                        // The failure counter is consulted only after a /user/check reply, not
                        // when that request itself fails.
                        getLoginFailCount();

                    }

                    @Override
                    public void onFailure(ServiceException cause) {
                        DialogUtils.dismiss();
                        Log.e("LoginActivityLog", cause.getMessage(), cause);
                        Toast.makeText(LoginActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                    }
                }, mLoginName);
            } else {
                Toast.makeText(this, R.string.internet_error, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * 获取登陆失败次数
     */
    private void getLoginFailCount(){
        TemplateManager.getClientRestOperations().getAsync("/users/record/login/error?loginString={name}", CountResult.class, new Callback<CountResult>() {
            @Override
            public void onResponse(CountResult response) {
                // More than five recorded failures for mLoginName opens LoginVerifyActivity in
                // login mode: a count of 5 does nothing and 6 redirects. A failed count request is
                // ignored.
                if(response.getLoginNum() > 5){
                    LoginVerifyActivity.actionStart(mContext,LoginVerifyActivity.TYPE_LOGIN,mLoginName);
                }
            }

            @Override
            public void onFailure(ServiceException cause) {

            }
        }, mLoginName);
    }

    /**
     * 发送验证码
     */
    private void clickSendButton() {
        // The phone must be non-empty and match ^1 followed by ten digits, which means exactly 11
        // digits starting with 1. An 11-digit number starting with 2, or a 10-digit one, gets the
        // format toast. The untrimmed text is tested, so surrounding spaces fail the pattern.
        if (!mUsernameEt.getText().toString().equals("")) {
            if(!mUsernameEt.getText().toString().matches("^1\\d{10}$")){
                ToastUtils.showShortToast(mContext,"手机号格式错误");
            }else{
                postSendCode();
            }
        }else{
            ToastUtils.showShortToast(mContext,"手机号不许为空");
        }
    }

    /**
     * 请求发送验证码
     */
    private void postSendCode(){

        // The raw phone is kept in mUserName and appended unchanged to the query string.
        mUserName = mUsernameEt.getText().toString();

        TemplateManager.getClientRestOperations().postAsync("/users/verify_phone?phone=" + mUserName, null, SuccessEntity.class, new Callback<SuccessEntity>() {
            @Override
            public void onResponse(SuccessEntity response) {
                // Only a reply with success true starts the resend countdown on btSendCode and
                // sets isSendSuccess. The finish listener adds nothing, and each successful send
                // builds a new helper.
                if(response.isSuccess()){
                    ToastUtils.showShortToast(mContext,"发送成功");
                    CountDownButtonHelper helper = new CountDownButtonHelper(btSendCode,"重新发送",60,1);
                    helper.setOnFinishListener(new CountDownButtonHelper.OnFinishListener() {
                        @Override
                        public void finish() {

                        }
                    });
                    helper.start();
                    //验证码发送成功
                    isSendSuccess = true;
                }else{
                    Toast.makeText(mContext, "验证码发送失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(ServiceException cause) {
                ToastUtils.showShortToast(mContext,R.string.internet_error);
            }
        });

    }

    /**
     * 使用验证码登陆
     */
    private void useCodeLogin(){
        // The phone and code are concatenated into the query. The reply body carries an account
        // name and password, which then go through the normal loginTingke flow, so remember-me
        // saves those rather than the phone. A null reply does nothing, and any failure is shown
        // as a wrong code whatever its cause.
        TemplateManager.getClientRestOperations().postAsync("/users/login/phone?phone=" + mUserName + "&code=" + strCode, null, EntityCodeLogin.class, new Callback<EntityCodeLogin>() {
            @Override
            public void onResponse(EntityCodeLogin response) {
                if(response != null){
                    String tempName = response.getBody().getUsername();
                    String tempPwd = response.getBody().getPassword();
                    loginTingke(tempName,tempPwd);
                }
            }

            @Override
            public void onFailure(ServiceException cause) {
                ToastUtils.showShortToast(mContext,"验证码错误，请重新输入");
            }
        });
    }

    /**
     * 判断用户信息是否完整，不完整时跳转到信息填写页面
     */
    private boolean isLoginOk(User response) {
        // The profile counts as incomplete when Util.getUserName yields null, when email and phone
        // are both null or empty, or when any of province, city, county, school or period is null.
        // For example, a user with a phone but no school is sent to RegisterInfoActivity, along
        // with the remember-me state and the password field's current text. The caller ignores the
        // returned value.
        boolean complete = true;
        if (Util.getUserName(response) == null) {
            complete = false;
        }
        if ((response.getEmail() == null || response.getEmail().equals(""))
                && (response.getPhone() == null || response.getPhone().equals(""))) {
            complete = false;
        }
        if (response.getProvince() == null || response.getCity() == null
                || response.getCounty() == null || response.getSchool() == null
                || response.getPeriod() == null) {
            complete = false;
        }

        if (!complete) {
            Toast.makeText(this, R.string.go_to_teacherinfo, Toast.LENGTH_SHORT).show();

            Intent intent = new Intent(this, RegisterInfoActivity.class);
            intent.putExtra("boo", checkBox.isChecked());
            intent.putExtra("password", mPasswordEt.getText().toString());
            startActivity(intent);
        }
        return true;
    }
    //跳转注册页面
    public void goToRegisterActivity() {
        Intent registerGoTo = new Intent(LoginActivity.this, RegisterActivity.class);
        baseStartActivity(registerGoTo);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. The login button picks the password or code flow from mIsPassword
        // at click time.
        switch (v.getId()) {

            case R.id.login_activity_login:
                if(mIsPassword){
                    doLogin();
                }else{
                    doCodeLogin();
                }
                break;
            case R.id.register_activity_login:
                goToRegisterActivity();
                break;
            case R.id.rl_root:
                // Tapping the root background hides the keyboard, here with flag 0 rather than the
                // HIDE_NOT_ALWAYS used in dispatchTouchEvent.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                break;
            case R.id.iv_show_password:
                // Each tap flips showPwd and swaps the icon and transformation method together.
                // The selection is moved to the end so the cursor stays after the last character
                // once the text is redrawn.
                if (showPwd) {// 显示密码时点击，隐藏密码
                    this.ivShowPwd.setImageDrawable(getResources().getDrawable(R.drawable.icon_password_hide));
                    this.mPasswordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    this.mPasswordEt.setSelection(this.mPasswordEt.getText().toString().length());
                    showPwd = false;
                } else {// 隐藏密码时点击，显示密码
                    this.ivShowPwd.setImageDrawable(getResources().getDrawable(R.drawable.icon_password_display));
                    this.mPasswordEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    this.mPasswordEt.setSelection(this.mPasswordEt.getText().toString().length());
                    showPwd = true;
                }
                break;

            //验证码发送
            case R.id.bt_send_code:
                clickSendButton();
                break;

            case R.id.tv_private://隐私声明
                UserPrivateActivity.startIntent(this, UserPrivateActivity.PRIVATE);
                break;
            case R.id.tv_agreement:// 用户注册协议
                UserPrivateActivity.startIntent(this, UserPrivateActivity.USER);
                break;
            case R.id.tv_forget_pwd:// 忘记密码
                Intent intent = new Intent(LoginActivity.this, ForGetPwdActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_liwan_login://荔湾登陆

                // Validates the same fields as doLogin, but sends them to the liwan check instead
                // of loginTingke.
                onLoginClick();

                break;

            //验证码登陆模式变更
            case R.id.tv_code_login:

                // The flag is flipped before changeCodeMode, which reads it as the mode being
                // entered.
                mIsPassword = !mIsPassword;
                changeCodeMode();
                break;

            case R.id.tv_jump:
                jumpLogin();
                break;

            //微信登陆点击
            case R.id.iv_other_mode_wx:
                // An auth request is sent through the shared IWXAPI only when WeChat is installed.
                // Scope snsapi_userinfo asks for profile access, and the state string is returned
                // with the reply. This screen then expects the outcome as a WxUserInfo event in
                // onWxLoginEvent, not as a return value here.
                if(isWXAppInstalled()){
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "wechat_sdk_demo_test";
                    ApplicationUtil.getInstance().getWxApi().sendReq(req);
                }else{
                    Toast.makeText(this,"还没有安装微信",Toast.LENGTH_SHORT).show();
                }

                break;
            //信息云登陆点击
            case R.id.iv_other_mode_xxy:
                LoginOtherModeActivity.startAction(this,LoginOtherModeActivity.MODE_XXY,null);
                break;
            //荔湾登陆点击
            case R.id.iv_other_mode_lw:
                LoginOtherModeActivity.startAction(this,LoginOtherModeActivity.MODE_LW,null);
                break;
            //和教育登陆点击
            case R.id.iv_other_mode_zyd:
                LoginHeEduActivity.startAction(this);
                break;
            default:
                break;
        }
    }

    private boolean isWXAppInstalled(){
        // Uses the IWXAPI held by ApplicationUtil, the same instance that sends the auth request.
        IWXAPI msgApi = ApplicationUtil.getInstance().getWxApi();
        return msgApi.isWXAppInstalled();
    }

    /**
     * 微信登陆成功后的事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWxLoginEvent(WxUserInfo event){
        // The event is kept in mWxUserInfo because onActivityResult needs it later to query again.
        // The empty phone means nothing is preselected on this first lookup. ThreadMode.MAIN
        // delivers the event on the UI thread, where the popup and toasts must run.
        mWxUserInfo = event;
        //优先获取手机号
        getWxPhone(event,"");
    }

    /**
     * 获取微信登陆的手机号
     */
    private void getWxPhone(final WxUserInfo info, final String phone){
        // Looks up the phones bound to the WeChat unionid. A non-empty list opens the phone
        // picker. A null reply, an empty list or a 404 all send the user to the WeChat other-mode
        // screen with the info. Any other failure only shows a network error. The phone argument
        // is passed through to the popup, where it only decides preselection.
        String wxId = info.getUnionid();
        TemplateManager.getClientRestOperations().getAsync("/users/social/phoneinfo?source=weixin&sourceId=" + wxId, LoginPhoneEntity.class, new Callback<LoginPhoneEntity>() {
            @Override
            public void onResponse(LoginPhoneEntity response) {

                if(response != null && response.getPhoneinfo().size() > 0){
                    mPhoneList = response.getPhoneinfo();
                    showPopWindowPhone(info,phone);
                }else{
                    LoginOtherModeActivity.startAction(LoginActivity.this,LoginOtherModeActivity.MODE_WX,info);
                }
            }

            @Override
            public void onFailure(ServiceException cause) {
                if(cause.getStatus() == 404){
                    LoginOtherModeActivity.startAction(LoginActivity.this,LoginOtherModeActivity.MODE_WX,info);
                }else{
                    ToastUtils.showShortToast(mContext,R.string.internet_error);
                }
            }
        });
    }

    /**
     * 获取账号
     */
    private void getWxLoginInfo(final WxUserInfo info){
        // Resolves the WeChat unionid straight to an account. The reply's phone becomes mUserName,
        // and its username and password go to loginTingke. A 404 leads to the WeChat other-mode
        // screen; other failures are silent.
        String wxId = info.getUnionid();
        TemplateManager.getClientRestOperations().getAsync("/users/social/source?source=weixin&sourceId=" + wxId, AccountWxEntity.class, new Callback<AccountWxEntity>() {
            @Override
            public void onResponse(AccountWxEntity response) {
                mUserName = response.getPhone();
                String tempName = response.getUsername();
                String tempPwd = response.getPassword();
                loginTingke(tempName,tempPwd);
            }

            @Override
            public void onFailure(ServiceException cause) {
                if(cause.getStatus() == 404){
                    LoginOtherModeActivity.startAction(LoginActivity.this,LoginOtherModeActivity.MODE_WX,info);
                }
            }
        });
    }

    /**
     * 显示手机号popupwindow
     */
    private void showPopWindowPhone(final WxUserInfo info, final String phone){

        // The popup fills the screen, takes focus and is shown at the bottom of rlRoot with the
        // bottom-bar animation. Each call builds a new popup, and mPopupWindow points at the
        // latest one.
        View popView = LayoutInflater.from(this).inflate(R.layout.popup_login_phone, null, false);
        mPopupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setAnimationStyle(R.style.MyBottomBarStyle);
        mPopupWindow.showAtLocation(rlRoot, Gravity.BOTTOM, 0, 0);
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        Button btCancel = (Button) popView.findViewById(R.id.bt_popup_phone_cancel);
        Button btAllow = (Button) popView.findViewById(R.id.bt_popup_phone_allow);
        TextView tvManage = (TextView) popView.findViewById(R.id.tv_popup_phone_manage);
        ListView listView = (ListView) popView.findViewById(R.id.lv_popup_phone);
        final LvLoginPhoneAdapter adapter = new LvLoginPhoneAdapter(mContext,mPhoneList);
        listView.setAdapter(adapter);
        // With more than one phone the link offers management; with exactly one it offers using
        // another number.
        if(mPhoneList.size() > 1){
            tvManage.setText("管理手机号码");
        }else{
            tvManage.setText("使用其他手机号码");
        }

        // A non-empty phone, which only onActivityResult supplies, preselects the last entry: with
        // three numbers, mSelectInx becomes 2. The phone text itself is not matched against the
        // list. With an empty phone, mSelectInx keeps whatever value it already had.
        if(!phone.equals("")){
            mSelectInx = mPhoneList.size() - 1;
            adapter.setSelectInx(mSelectInx);
        }

        // Both branches start a child for request code 1 and close the popup. onActivityResult
        // reacts to result code 1 by re-running getWxPhone with the returned phone. The casts to
        // ArrayList throw ClassCastException if getPhoneinfo returned another List type.
        tvManage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mPhoneList.size() > 1){
                    Intent intent = new Intent(mContext,LoginManagePhoneActivity.class);
                    intent.putStringArrayListExtra("list", (ArrayList<String>) mPhoneList);
                    intent.putExtra("info",info);
                    startActivityForResult(intent,1);
                }else{
                    Intent intent = new Intent(mContext,LoginOtherModeActivity.class);
                    intent.putExtra("mode",LoginOtherModeActivity.MODE_WX_ADD);
                    intent.putExtra("param_info",info);
                    intent.putStringArrayListExtra("param_list", (ArrayList<String>) mPhoneList);
                    startActivityForResult(intent,1);
                }
                mPopupWindow.dismiss();
            }
        });

        //点击不同意按钮
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining closes the picker and only shows an informational dialog; no login
                // happens.
                mPopupWindow.dismiss();
                showDisagreeDialog();
            }
        });

        //微信登陆
        btAllow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number at mSelectInx, set by tapping a row or by the preselection above, is
                // bound to the WeChat account.
                String phone = mPhoneList.get(mSelectInx);
                postWxUserInfo(phone,info);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row taps update both the shared index and the adapter's highlight;
                // notifyDataSetChanged redraws the rows so the mark moves.
                mSelectInx = position;
                adapter.setSelectInx(mSelectInx);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 点击不同意后显示dialog
     */
    private void showDisagreeDialog(){
        // A custom-view dialog whose only action, tv_dialog_ok, dismisses it.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = View.inflate(mContext, R.layout.dialog_wx_disagree,null);
        TextView tvOk = (TextView) view.findViewById(R.id.tv_dialog_ok);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 使用选择好的手机号码登陆微信
     */
    private void postWxUserInfo(String phone, WxUserInfo info){
        // Binds the chosen phone to the WeChat identity, using the unionid as id, the openid, and
        // registered set to true. The reply supplies account credentials that go through
        // loginTingke like any other login. Failures show only a network error.
        PostWxUserInfo postInfo = new PostWxUserInfo();
        postInfo.setId(info.getUnionid());
        postInfo.setOpenId(info.getOpenid());
        postInfo.setRegistered(true);
        postInfo.setPhone(phone);
        TemplateManager.getClientRestOperations().postAsync("/users/social?source=weixin", postInfo, AccountWxEntity.class, new Callback<AccountWxEntity>() {
            @Override
            public void onResponse(AccountWxEntity response) {
                String name = response.getUsername();
                String pwd = response.getPassword();
                loginTingke(name,pwd);
            }

            @Override
            public void onFailure(ServiceException cause) {
                ToastUtils.showShortToast(mContext,R.string.internet_error);
            }
        });
    }

    public void onLoginClick() {
        // Applies the same ordered checks as doLogin. The trimmed values are stored in mUserName
        // and mPassword and passed to liwanLogin rather than loginTingke.
        if (mUsernameEt.getText().toString().equals("")) {
            Toast.makeText(LoginActivity.this, R.string.username_not_null_activity, Toast.LENGTH_SHORT).show();
        } else if (mPasswordEt.getText().toString().equals("")) {
            Toast.makeText(LoginActivity.this, R.string.password_not_null_activity, Toast.LENGTH_SHORT).show();
        }else if(!cbUserPrivate.isChecked()){
            Toast.makeText(LoginActivity.this, R.string.toast_user_private, Toast.LENGTH_SHORT).show();
        }else {
            mUserName = mUsernameEt.getText().toString().trim();
            mPassword = mPasswordEt.getText().toString().trim();

            liwanLogin(mUserName, mPassword);
        }
    }

    public void getLoginInfo(String username) {
        // Posts the fixed password parameter, the device id from getImei and the given name. When
        // success is true, appLog is sent and the first element of the result array is parsed as a
        // JSON string. Its SSONAME is stored and resolved by getLoginUserInfo. Otherwise
        // getLastLoginInfo tries the device's last login. Any parse error, such as a missing
        // array, ends with the failure toast.
        RequestParams requestParams = new RequestParams();
        requestParams.add("password", "YOUR_API_PASSWORD");
        requestParams.add("adid", getImei());
        requestParams.add("ssouser", username);
        DialogUtils.show(this);
        BMHttpClient.post("queryIOSLoginInfo.htm", requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // The dialog is dismissed before parsing, and getLoginUserInfo shows its own.
                DialogUtils.dismiss();
                try {
                    String json = new String(bytes, "utf-8");
                    JSONObject jsonQuery = new JSONObject(json);
                    if (jsonQuery.optBoolean("success", false)) {
                        appLog();
                        String jsonUser = jsonQuery.getJSONArray("result").getString(0);
                        String username = new JSONObject(jsonUser).optString("SSONAME", "");// 账号

                        setUsername(username);

                        // 获取账号信息
                        getLoginUserInfo(username);
                    } else {
                        // 获取最后一次登录荔湾的用户名
                        getLastLoginInfo();
                    }
                } catch (Exception e) {
                    DialogUtils.dismiss();
                    ToastUtils.showShortToast(LoginActivity.this, "获取荔湾信息失败");
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                DialogUtils.dismiss();
                ToastUtils.showShortToast(LoginActivity.this, "获取荔湾信息失败");
                Log.e("TAG", "!1");
            }
        });
    }

    public void getLoginUserInfo(String username) {
        DialogUtils.show(this);
        // Asks the server to map a liwan name (yhm) to an account, sending empty password and
        // username fields. The returned username and password are then used for loginTingke. The
        // dialog covers only this request. On failure, the adapter's default failure handling also
        // runs after the toast.
        Body body = new Body();
        body.setYhm(username);
        body.setPassword("");
        body.setUsername("");
        TemplateManager.getClientRestOperations().postAsync("/users/social?source=liwan", body, Body.class, new CallbackAdapter<Body>() {
            @Override
            public void onResponse(Body response) {
                DialogUtils.dismiss();
                loginTingke(response.getUsername(), response.getPassword());
            }

            @Override
            public void onFailure(ServiceException cause) {
                DialogUtils.dismiss();
                ToastUtils.showShortToast(LoginActivity.this, "获取账号信息失败");
                super.onFailure(cause);
            }
        });
    }

    /**
     * 荔湾登陆验证
     */
    private void liwanLogin(final String name, final String password) {

        // The name and password are checked against the external SSO endpoint. Only HTTP 200 with
        // a body exactly equal to "true" passes. "true\n" or "TRUE" give the wrong-credentials
        // toast, and other success codes do nothing. On a pass, getLoginUserInfo starts the
        // account lookup and setUserInfo saves both values before that lookup replies.
        RequestParams requestParams = new RequestParams();
        requestParams.add("account", name);
        requestParams.add("password", password);
        BMHttpClient.postMethod("https://www.sso-portal.example/sso_um/user/check", requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int code, Header[] headers, byte[] bytes) {
                if (code == 200) {
                    try {
                        String content = new String(bytes, "utf-8");
                        if (content.equals("true")) {
                            getLoginUserInfo(name);
                            setUserInfo(name, password);
                        } else {
                            Toast.makeText(LoginActivity.this, "荔湾用户名或密码错误", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                Toast.makeText(LoginActivity.this, "荔湾服务器访问失败", Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both children started from the phone popup use request code 1, so only the result code
        // is tested. Result 1 carries the chosen phone, and getWxPhone reloads the list for the
        // stored mWxUserInfo, so the popup selects the last entry.
        if (resultCode == 1) {
            String phone = data.getStringExtra("phone");
            getWxPhone(mWxUserInfo, phone);
        }
    }

    public void setUserInfo(String username, String password) {
        // Liwan credentials live in the utils SPUtil under liwanusername and liwanuserpassword.
        // setUsername writes only the name, and getUsername falls back to "none" when nothing was
        // stored.
        SPUtil.put(this, "liwanusername", username);
        SPUtil.put(this, "liwanuserpassword", password);
    }

    public void setUsername(String username) {
        SPUtil.put(this, "liwanusername", username);
    }

    public String getUsername() {
        String username = (String) SPUtil.get(this, "liwanusername", "none");
        return username;
    }

    public void openAppByPackageName() {
        // When the app with this package name is missing, a toast asks for installation and a view
        // intent opens the download link. When it is present, its launch intent is started with a
        // packageName extra, and then this process is killed, so the lines after killProcess
        // normally never run.
        if (!Util.isAppInstalled(this, "cn.net.gzlwedu.platform")) {
            ToastUtils.showShortToast(this, "请下载安装！");
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse("https://www.sso-portal.example/app/ydpt.apk");
            intent.setData(content_url);
            startActivity(intent);
        } else {
            Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage("cn.net.gzlwedu.platform");
            Bundle bundle = new Bundle();
            bundle.putString("packageName", "cn.edu.pellazo.lcell.listenlessionsmaster.liwan");
            LaunchIntent.putExtras(bundle);
            startActivity(LaunchIntent);
            // 退出进程
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }

    public String getImei() {
        // TelephonyManager.getDeviceId needs the READ_PHONE_STATE permission and may return null,
        // for example on devices without telephony. Callers send the value as returned.
        TelephonyManager TM = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String IMEI = TM.getDeviceId();
        return IMEI;
    }

    // 获取最后一次登录荔湾的用户
    public void getLastLoginInfo() {
        // Sends the same kind of request as getLoginInfo, but keyed only by device id, with no
        // user name. Here the result is a JSON object, not an array. success true leads through
        // appLog to getLoginUserInfo with its SSONAME. success false hands over to
        // openAppByPackageName. A failed request or parse error shows nothing to the user.
        RequestParams requestParams = new RequestParams();
        requestParams.add("password", "YOUR_API_PASSWORD");
        requestParams.add("adid", getImei());
        BMHttpClient.post("queryIOSLastLoginInfoByAdid.htm", requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    String json = new String(bytes, "utf-8");
                    JSONObject jsonQuery = new JSONObject(json);
                    if (jsonQuery.optBoolean("success", false)) {
                        appLog();
                        String username = jsonQuery.optJSONObject("result").optString("SSONAME", "");// 账号
                        setUsername(username);
                        // 获取账号信息
                        getLoginUserInfo(username);
                    } else {
                        openAppByPackageName();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

            }
        });
    }

    // 提交用户访问信息
    public void appLog() {
        // A usage log that is sent without waiting on the result, using a new AsyncHttpClient
        // instead of BMHttpClient, with the device id and the stored liwan name. The reply is
        // parsed and then discarded. Both callers run it before setUsername, so it sends the name
        // stored by an earlier login, or "none".
        RequestParams requestParams = new RequestParams();
        requestParams.add("appCode", "demo");
        requestParams.add("deviceType", "android");
        requestParams.add("systemVersion", "");
        requestParams.add("deviceSerialno", getImei());
        requestParams.add("username", getUsername());
        requestParams.add("serviceName", "");
        requestParams.add("serviceType", "");
        requestParams.add("serviceUrl", "");
        requestParams.add("serviceParameters", "");
        requestParams.add("logContent", "example");
        AsyncHttpClient client = new AsyncHttpClient();
        String url = "http://www.sso-portal.example/bmsapplog/app/servicelog/create";
        client.post(url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    String json = new String(bytes, "utf-8");
                    JSONObject jsonQuery = new JSONObject(json);
                    jsonQuery.optJSONObject("result");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

            }
        });
    }

    public void jumpLogin() {
        // Asks before continuing without logging in. OK clears ApplicationUtil.user and opens
        // MainActivity without finishing this screen; No does nothing.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.alter);
        dialog.setMessage(R.string.jump_ok1);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ApplicationUtil.user = null;
                Intent i = new Intent(LoginActivity.this, MainActivity.class);
                baseStartActivity(i);
            }
        });
        dialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog.show();
    }

    @Override
    public void setMessageShow() {
        // This is the UpdateActivity hook; here it only clears the inherited isMessageShow flag.
        isMessageShow = false;// 设置不显示消息弹窗
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Matches the register call in onCreate; after this, no WxUserInfo events reach this
        // instance.
        EventBus.getDefault().unregister(this);
    }
}

/*
 * Runs every sign-in path on one screen that is not the main login screen, choosing its layout and
 * its request chain from the mode passed in the starting Intent. Text watchers and focus listeners
 * keep the login and send-code buttons enabled only when the input fits the mode. The phone modes
 * follow a send code → verify code → post WxUserInfo path. The password modes either call
 * loginTingke directly or pass first through an outside account check and a server lookup. Every
 * path that reaches loginTingke runs LoginManagerUtil in the background and ends in loginOk. On
 * success loginOk loads the user and opens MainActivity; on failure it reports the error and may
 * send the user on to LoginVerifyActivity.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Body;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.back.AccountWxEntity;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.back.CountResult;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.back.PostWxUserInfo;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.back.SuccessEntity;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.event.WxUserInfo;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.user.User;
import cn.edu.pellazo.lcell.listenlessionsmaster.network.BMHttpClient;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.DialogUtils;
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

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方登录界面
 */
public class LoginOtherModeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Values for the PARAM_MODE extra. The mode sets which input rows initView shows and which
     * request chain the login button starts. Any value other than MODE_WX or MODE_WX_ADD gets the
     * username/password layout.
     */
    public static final int MODE_CODE = 0;
    public static final int MODE_WX = 1;
    public static final int MODE_XXY = 2;
    public static final int MODE_LW = 3;
    public static final int MODE_WX_ADD = 4;

    /**
     * Intent extra keys read in onCreate and written by the startAction helpers.
     */
    public static final String PARAM_MODE = "mode";
    public static final String PARAM_INFO = "param_info";
    public static final String PARAM_LIST = "param_list";
    /**
     * Read once in onCreate and never changed, so every listener and callback below branches on
     * the same value for the life of the screen.
     */
    private int mLoginMode;
    private ImageView ivBack;
    private TextView tvTitle;
    private Button loginBtn;
    private EditText mUsernameEt;
    private EditText mPasswordEt;
    private CheckBox cbUserPrivate;
    private RelativeLayout rlCode;
    private EditText etCode;
    private Button btSend;
    /**
     * Supplies the ids and profile that postWxUserInfo sends, so it must be present in MODE_WX and
     * MODE_WX_ADD, where that method dereferences it.
     */
    private WxUserInfo mWxInfo;
    private RelativeLayout rlPassword;
    private TextView tvOtherMode;
    private TextView tvPrivate;
    private ImageView ivPhoneDelete;
    private ImageView ivCodeDelete;
    private Context mContext;
    private TextView tvAgreement;
    private RelativeLayout rlAgree;
    /**
     * Phone numbers the caller already holds; in MODE_WX_ADD each complete 11-digit entry is
     * compared against this list to refuse a duplicate.
     */
    private ArrayList<String> wxPhoneList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_other_mode);
        mContext = this;
        // If the extra is missing, the screen falls back to MODE_LW, the username/password login.
        mLoginMode = getIntent().getIntExtra(PARAM_MODE, MODE_LW);
        mWxInfo = (WxUserInfo) getIntent().getSerializableExtra(PARAM_INFO);
        // Only the four-argument startAction puts this extra, so the field is null when the screen
        // is started any other way.
        wxPhoneList = getIntent().getStringArrayListExtra(PARAM_LIST);
        initView();
    }

    /**
     * Leaves PARAM_LIST unset, so wxPhoneList stays null. MODE_WX_ADD iterates that list in the
     * username watcher, so that mode needs the four-argument overload below.
     */
    public static void startAction(Context context, int mode, WxUserInfo info) {
        Intent intent = new Intent(context, LoginOtherModeActivity.class);
        intent.putExtra(PARAM_MODE, mode);
        intent.putExtra(PARAM_INFO, info);
        context.startActivity(intent);
    }

    /**
     * Same as the three-argument version, but also passes the list of existing phone numbers used
     * for the duplicate check in MODE_WX_ADD.
     */
    public static void startAction(Context context, int mode,
                                   WxUserInfo info, ArrayList<String> phoneList) {
        Intent intent = new Intent(context, LoginOtherModeActivity.class);
        intent.putExtra(PARAM_MODE, mode);
        intent.putExtra(PARAM_INFO, info);
        intent.putStringArrayListExtra(PARAM_LIST, phoneList);
        context.startActivity(intent);
    }

    /**
     * Binds the views and sends all clicks to this activity's onClick. It then shapes the layout
     * by mode and installs the watchers that gate the login and send buttons.
     */
    private void initView() {
        mUsernameEt = findViewById(R.id.user_activity_login);
        mPasswordEt = findViewById(R.id.password_activity_login);
        cbUserPrivate = findViewById(R.id.cb_user_private);
        loginBtn = findViewById(R.id.login_activity_login);
        tvTitle = findViewById(R.id.tv_toolbar_mode);
        ivBack = findViewById(R.id.iv_toolbar_back);
        tvOtherMode = findViewById(R.id.tv_other_login);
        rlCode = findViewById(R.id.rl_other_code);
        etCode = findViewById(R.id.et_other_code);
        btSend = findViewById(R.id.bt_send_code);
        rlPassword = findViewById(R.id.rl_login_password);
        tvPrivate = findViewById(R.id.tv_private);
        tvAgreement = findViewById(R.id.tv_agreement);
        rlAgree = findViewById(R.id.rl_login_agree);
        ivPhoneDelete = findViewById(R.id.iv_phone_delete);
        ivCodeDelete = findViewById(R.id.iv_code_delete);
        loginBtn.setOnClickListener(this);
        tvTitle.setOnClickListener(this);
        tvOtherMode.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        btSend.setOnClickListener(this);
        tvPrivate.setOnClickListener(this);
        tvAgreement.setOnClickListener(this);
        ivPhoneDelete.setOnClickListener(this);
        ivCodeDelete.setOnClickListener(this);
        //设置文字显示模式为默认Typeface
        mPasswordEt.setTypeface(Typeface.DEFAULT);
        //设置密码
        mPasswordEt.setTransformationMethod(new PasswordTransformationMethod());
        // Both phone modes hide the password row and show the code row, so the second field
        // becomes a verification code. MODE_WX_ADD also hides the agreement row.
        if (mLoginMode == MODE_WX) {
            //微信登录
            tvTitle.setText("绑定手机号");
            rlCode.setVisibility(View.VISIBLE);
            rlPassword.setVisibility(View.GONE);
            tvOtherMode.setVisibility(View.GONE);
            mUsernameEt.setHint("请输入手机号");
            mUsernameEt.setInputType(InputType.TYPE_CLASS_NUMBER);
            loginBtn.setText("完成");
        } else if (mLoginMode == MODE_WX_ADD) {
            tvTitle.setText("添加手机号码");
            rlCode.setVisibility(View.VISIBLE);
            rlPassword.setVisibility(View.GONE);
            tvOtherMode.setVisibility(View.GONE);
            rlAgree.setVisibility(View.GONE);
            mUsernameEt.setHint("输入有效手机号");
            mUsernameEt.setInputType(InputType.TYPE_CLASS_NUMBER);
            etCode.setHint("输入六位验证码");
            loginBtn.setText("完成");
        } else {
            // Covers MODE_XXY, MODE_LW and any other value. Only the first two set a title, so any
            // other mode keeps the title from the layout.
            if (mLoginMode == MODE_XXY) {
                //学习元账号登录
                tvTitle.setText("学习元账号登录");
            } else if (mLoginMode == MODE_LW) {
                //荔湾账号登录
                tvTitle.setText("荔湾区教师账号登录");
            }
            rlCode.setVisibility(View.GONE);
            rlPassword.setVisibility(View.VISIBLE);
            tvOtherMode.setVisibility(View.VISIBLE);
            mUsernameEt.setHint("手机号/邮箱/用户名");
            loginBtn.setText("登录");
        }
        // Starts disabled. Only the text watchers below or a successful checkVerifyCode in
        // MODE_WX_ADD turn it on.
        loginBtn.setEnabled(false);
        mUsernameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Phone modes: the field holds a mobile number, capped at 11 characters, and its
                // length drives the send and login buttons.
                if (mLoginMode != MODE_XXY && mLoginMode != MODE_LW) {
                    // Pasting 13 digits keeps the first 11, moves the cursor to the end and shows
                    // a toast. setText fires this watcher again with length 11, so the
                    // 11-character branch then runs on the trimmed text.
                    if (s.length() > 11) {
                        mUsernameEt.setText(s.subSequence(0, 11));
                        mUsernameEt.setSelection(11);
                        ToastUtils.showShortToast(mContext, "只允许输入11位");
                    } else if (s.length() == 11) {
                        if (mLoginMode == MODE_WX) {
                            btSend.setEnabled(true);
                            btSend.setTextColor(getResources().getColor(R.color.color_7197F4));
                            // MODE_WX accepts any code of 4 or more characters here; the server
                            // decides validity only when login is pressed.
                            if (etCode.getText().length() >= 4) {
                                loginBtn.setEnabled(true);
                            } else {
                                loginBtn.setEnabled(false);
                            }
                        } else if (mLoginMode == MODE_WX_ADD) {
                            // Scans the whole list with exact string equality; the flag is only
                            // ever set to true, so any match marks the number as already added.
                            boolean isExist = false;
                            for (String strPhone : wxPhoneList) {
                                if (strPhone.equals(s.toString())) {
                                    isExist = true;
                                }
                            }
                            if (isExist) {
                                ToastUtils.showShortToast(mContext, "该手机号已添加");
                                btSend.setEnabled(false);
                                btSend.setTextColor(getResources().getColor(R.color.gray_cccccc));
                                loginBtn.setEnabled(false);
                            } else {
                                btSend.setEnabled(true);
                                btSend.setTextColor(getResources().getColor(R.color.color_7197F4));
                                // In MODE_WX_ADD the login button stays off until the server
                                // accepts the code in checkVerifyCode, even with a valid new
                                // number.
                                loginBtn.setEnabled(false);
                                // If a 6-character code was typed before the number was completed,
                                // verification starts here. The code field's watcher only fires on
                                // edits to the code itself.
                                if (etCode.getText().length() == 6) {
                                    checkVerifyCode();
                                }
                            }
                        }
                    } else {
                        // Fewer than 11 characters disables sending a code; the login button's
                        // state is left as it was.
                        btSend.setEnabled(false);
                        btSend.setTextColor(getResources().getColor(R.color.gray_cccccc));
                    }
                } else {
                    // Password modes: login is enabled only while both the username and password
                    // fields are non-empty. The password watcher applies the same check.
                    if (mUsernameEt.getText().length() > 0
                            && mPasswordEt.getText().length() > 0) {
                        loginBtn.setEnabled(true);
                    } else {
                        loginBtn.setEnabled(false);
                    }
                }
            }
        });
        mUsernameEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (mLoginMode == MODE_WX || mLoginMode == MODE_WX_ADD) {
                    if (!hasFocus) {
                        // The pattern needs a leading 1 followed by exactly ten digits, so
                        // 13800000000 passes and 23800000000 fails. The toast only warns on losing
                        // focus and does not block other actions.
                        if (!mUsernameEt.getText().toString().matches("^1\\d{10}$")) {
                            ToastUtils.showShortToast(mContext, "手机号格式不正确");
                        }
                        // The clear-phone icon is shown only while the field has focus.
                        ivPhoneDelete.setVisibility(View.GONE);
                    } else {
                        ivPhoneDelete.setVisibility(View.VISIBLE);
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
                // Mirrors the username watcher, so editing either field re-checks that both are
                // non-empty in the password modes.
                if (mLoginMode == MODE_XXY || mLoginMode == MODE_LW) {
                    if (mUsernameEt.getText().length() > 0
                            && mPasswordEt.getText().length() > 0) {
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
                // MODE_WX only toggles the button. MODE_WX_ADD sends a server check each time the
                // code reaches six characters with an 11-character phone, so editing a sixth digit
                // sends a fresh request.
                if (mLoginMode == MODE_WX) {
                    if (mUsernameEt.getText().length() == 11 && etCode.getText().length() >= 4) {
                        loginBtn.setEnabled(true);
                    } else {
                        loginBtn.setEnabled(false);
                    }
                } else if (mLoginMode == MODE_WX_ADD) {
                    if (mUsernameEt.getText().length() == 11 && etCode.getText().length() == 6) {
                        checkVerifyCode();
                    }
                }
            }
        });
        // The clear-code icon is shown only while the code field has focus.
        etCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    ivCodeDelete.setVisibility(View.GONE);
                } else {
                    ivCodeDelete.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_activity_login:
                // MODE_WX verifies the code first and posts the account only if the check
                // succeeds. In MODE_WX_ADD the button is enabled only after a successful
                // verification, so it posts directly.
                if (mLoginMode == MODE_WX) {
                    checkVerifyCode();
                } else if (mLoginMode == MODE_WX_ADD) {
                    postWxUserInfo(mUsernameEt.getText().toString());
                } else {
                    onClickLogin();
                }
                break;
            case R.id.iv_toolbar_back:
            // Back and the other-login link both close this screen and return to whatever started
            // it.
            case R.id.tv_other_login:
                finish();
                break;
            case R.id.bt_send_code:
                clickSendButton();
                break;
            case R.id.tv_private:
                UserPrivateActivity.startIntent(this, UserPrivateActivity.PRIVATE);
                break;
            case R.id.tv_agreement:
                UserPrivateActivity.startIntent(this, UserPrivateActivity.USER);
                break;
            case R.id.iv_phone_delete:
                mUsernameEt.setText("");
                break;
            case R.id.iv_code_delete:
                etCode.setText("");
                break;
            default:
                break;
        }
    }

    /**
     * Checks in order: empty field, then the 1-plus-ten-digits pattern, and only then requests a
     * code. So "" and "12345" each stop with a different toast.
     */
    private void clickSendButton() {
        if (!mUsernameEt.getText().toString().equals("")) {
            if (!mUsernameEt.getText().toString().matches("^1\\d{10}$")) {
                ToastUtils.showShortToast(mContext, "手机号格式不正确");
            } else {
                String phone = mUsernameEt.getText().toString();
                sendVerifyCode(phone);
            }
        } else {
            ToastUtils.showShortToast(mContext, "手机号不许为空");
        }
    }

    /**
     * Asks the server whether the typed number is already bound under source=weixin. If the JSON
     * "binding" is true, it shows a long toast; otherwise it sends a code. A malformed body is
     * only printed, and request failure is ignored.
     */
    private void checkPhoneBind() {
        final String phone = mUsernameEt.getText().toString();
        TemplateManager.getClientRestOperations().getAsync(
                "/users/inspection/phone?source=weixin&phone=" + phone, String.class,
                new Callback<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean isBind = jsonObject.getBoolean("binding");
                            if (isBind) {
                                Toast.makeText(mContext,
                                        "该手机号已关联其他微信号，请更换手机号，或使用验证码方式登录", Toast.LENGTH_LONG).show();
                            } else {
                                sendVerifyCode(phone);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(ServiceException e) {

                    }
                });
    }

    /**
     * Posts the phone as a query parameter with no body. On a success flag it starts a
     * CountDownButtonHelper on the send button, built with the resend label, 60 and 1, and its
     * finish listener does nothing. A false flag and a network failure show different toasts.
     */
    private void sendVerifyCode(String phone) {
        TemplateManager.getClientRestOperations().postAsync(
                "/users/verify_phone?phone=" + phone, null, SuccessEntity.class,
                new Callback<SuccessEntity>() {
                    @Override
                    public void onResponse(SuccessEntity response) {
                        if (response.isSuccess()) {
                            ToastUtils.showShortToast(mContext, "发送成功");
                            CountDownButtonHelper helper = new CountDownButtonHelper(
                                    btSend, "重新发送", 60, 1);
                            helper.setOnFinishListener(new CountDownButtonHelper.OnFinishListener() {
                                @Override
                                public void finish() {

                                }
                            });
                            helper.start();
                            isSendSuccess = true;
                        } else {
                            Toast.makeText(mContext, "验证码发送失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(ServiceException e) {
                        ToastUtils.showShortToast(mContext, R.string.internet_error);
                    }
                });
    }

    private boolean isSendSuccess = false;

    /**
     * Reads the phone and code at call time and asks the server to verify them with detail=true.
     * The mode sets the next step: MODE_WX continues to postWxUserInfo, and MODE_WX_ADD only
     * enables the login button.
     */
    private void checkVerifyCode() {
        final String phone = mUsernameEt.getText().toString();
        final String code = etCode.getText().toString();

        TemplateManager.getClientRestOperations().getAsync(
                "/users/verify_phone?detail=true&phone=" + phone + "&code=" + code, SuccessEntity.class,
                new Callback<SuccessEntity>() {
                    @Override
                    public void onResponse(SuccessEntity response) {
                        if (response.isSuccess()) {
                            if (mLoginMode == MODE_WX) {
                                postWxUserInfo(phone);
                            } else {
                                loginBtn.setEnabled(true);
                            }
                        } else{
                            // A failed check is split by the timeout flag into an expired-code
                            // toast or a wrong-code toast, so the user learns whether to request a
                            // new code.
                            if (response.isTimeout()){
                                Toast.makeText(mContext, R.string.code_timeout,
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(mContext, R.string.code_not,
                                        Toast.LENGTH_SHORT).show();
                            }
                            // MODE_WX_ADD turns the button off again so a rejected code cannot be
                            // submitted. A network failure below leaves the button as it was.
                            if (mLoginMode == MODE_WX_ADD) {
                                loginBtn.setEnabled(false);
                            }
                        }
                    }

                    @Override
                    public void onFailure(ServiceException e) {
                        ToastUtils.showShortToast(mContext, R.string.internet_error);
                    }
                });
    }

    /**
     * 提交微信用户信息并绑定手机号，微信模式下随后登录，添加模式下返回该手机号
     */
    private void postWxUserInfo(final String phone) {
        // Packs the stored WxUserInfo with its unionid as id, its openid, registered set to true
        // and the verified phone, then posts it to the social endpoint.
        PostWxUserInfo info = new PostWxUserInfo();
        info.setUserinfo(mWxInfo);
        info.setId(mWxInfo.getUnionid());
        info.setOpenId(mWxInfo.getOpenid());
        info.setRegistered(true);
        info.setPhone(phone);
        TemplateManager.getClientRestOperations().postAsync(
                "/users/social?source=weixin", info, AccountWxEntity.class,
                new Callback<AccountWxEntity>() {
                    @Override
                    public void onResponse(AccountWxEntity response) {
                        // In MODE_WX the response carries the username and password used to sign
                        // in through loginTingke. In MODE_WX_ADD no sign-in happens; the phone is
                        // handed back to the caller.
                        if (mLoginMode == MODE_WX) {
                            String name = response.getUsername();
                            String pwd = response.getPassword();
                            loginTingke(name, pwd);
                        } else if (mLoginMode == MODE_WX_ADD) {
                            Intent intent = new Intent();
                            intent.putExtra("phone", phone);
                            // The caller reads result code 1 and the "phone" extra to learn which
                            // number was added.
                            setResult(1, intent);
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(ServiceException e) {
                        ToastUtils.showShortToast(mContext, R.string.internet_error);
                    }
                });
    }

    /**
     * Validates in order: username, password, then the privacy checkbox. The checkbox is enforced
     * only on this password path. Any mode other than MODE_XXY or MODE_LW passes validation and
     * then does nothing.
     */
    public void onClickLogin() {
        if (mUsernameEt.getText().toString().equals("")) {
            Toast.makeText(this, R.string.username_not_null_activity, Toast.LENGTH_SHORT).show();
        } else if (mPasswordEt.getText().toString().equals("")) {
            Toast.makeText(this, R.string.password_not_null_activity, Toast.LENGTH_SHORT).show();
        } else if (!cbUserPrivate.isChecked()) {
            Toast.makeText(this, R.string.toast_user_private, Toast.LENGTH_SHORT).show();
        } else {
            // Values are trimmed and kept in fields, because getLoginFailCount and the failure
            // branch of loginOk read userName later.
            userName = mUsernameEt.getText().toString().trim();
            pwd = mPasswordEt.getText().toString().trim();
            if (mLoginMode == MODE_XXY) {
                loginTingke(userName, pwd);
            } else if (mLoginMode == MODE_LW) {
                liwanLogin(userName, pwd);
            }
        }
    }

    private String userName;
    private String pwd;

    //荔湾登录
    private void liwanLogin(final String name, final String password) {
        // Sends the trimmed credentials as form fields named account and password to the outside
        // account service through BMHttpClient.
        RequestParams requestParams = new RequestParams();
        requestParams.add("account", name);
        requestParams.add("password", password);
        BMHttpClient.postMethod("https://sso.example/sso_um/user/check",
                requestParams, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                        // Only an HTTP 200 whose UTF-8 body is exactly "true" counts as success.
                        // "true\n" or "TRUE" go to the error branch, and a non-200 code reaching
                        // onSuccess is ignored silently.
                        if (statusCode == 200) {
                            try {
                                String resultString =
                                        new String(bytes, "utf-8");
                                if (resultString.equals("true")) {
                                    // getLoginUserInfo runs asynchronously, so setUserInfo stores
                                    // the credentials right after the request starts, whatever its
                                    // later outcome.
                                    getLoginUserInfo(name);
                                    setUserInfo(name, password);
                                } else {
                                    Toast.makeText(mContext, "荔湾用户名或密码错误", Toast.LENGTH_SHORT).show();
                                    // A rejected outside login still counts toward the failure
                                    // limit checked in getLoginFailCount.
                                    getLoginFailCount();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        Toast.makeText(mContext, "荔湾服务器访问失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Posts a Body with only yhm set, and empty password and username, to the social endpoint with
     * source=liwan. The server's reply Body supplies the username and password passed to
     * loginTingke. A progress dialog covers the request and is dismissed on either outcome.
     */
    public void getLoginUserInfo(final String username) {
        DialogUtils.show(this);
        Body body = new Body();
        body.setYhm(username);
        body.setPassword("");
        body.setUsername("");
        TemplateManager.getClientRestOperations().postAsync("/users/social?source=liwan",
                body, Body.class, new CallbackAdapter<Body>() {
                    @Override
                    public void onResponse(Body response) {
                        DialogUtils.dismiss();
                        loginTingke(response.getUsername(), response.getPassword());
                    }

                    @Override
                    public void onFailure(ServiceException e) {
                        DialogUtils.dismiss();
                        ToastUtils.showShortToast(mContext, "获取账号信息失败");
                        super.onFailure(e);
                    }
                });
    }

    /**
     * Stores the name in the field so later failure handling uses it. For MODE_LW this replaces
     * the typed name with the one the server returned. Inside the task, userName and pwd refer to
     * the parameters, not the fields.
     */
    public void loginTingke(final String userName, final String pwd) {
        this.userName = userName;
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                DialogUtils.show(mContext);
                Log.d("LoginActivityLog", "loginManagerUtil开始");
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                // LoginManagerUtil.login runs in doInBackground, off the main thread; only its
                // Boolean result crosses back to onPostExecute.
                LoginManagerUtil loginManagerUtil = new LoginManagerUtil(userName, pwd);
                Boolean isSuccess = loginManagerUtil.login(mContext);
                return isSuccess;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                DialogUtils.dismiss();
                // Runs on the main thread after the dialog closes, and before loginOk, whatever
                // the login result.
                ApplicationUtil.getAddress();
                Log.d("LoginActivityLog", "loginManagerUtil结束");
                loginOk(aBoolean);
            }
        }.execute();
    }

    /**
     * On success, chains the user fetch, a start-up post and the move to MainActivity. On failure
     * with a network, asks the server whether the username exists so the message can tell a
     * missing account from a wrong password.
     */
    public void loginOk(boolean aBoolean) {
        if (aBoolean) {
            TemplateManager.getAsync("/me", User.class, new CallbackAdapter<User>() {

                @Override
                public void onResponse(final User response) {
                    // The fetched user is kept in the shared ApplicationUtil field before
                    // MainActivity is started, so the next screen can read it.
                    ApplicationUtil.user = response;

                    // Posted with both callbacks empty; its outcome has no effect on opening
                    // MainActivity.
                    TemplateManager.postAsync("/tingke/login", null, String.class,
                            new Callback<String>() {

                                @Override
                                public void onResponse(String response) {
                                }

                                @Override
                                public void onFailure(ServiceException e) {
                                }
                            });
                    // Remembers the checkbox state even on the phone paths, where onClickLogin's
                    // checkbox check does not run.
                    SPUtil.put(mContext, "user_private", cbUserPrivate.isChecked());
                    Intent mainGoTo = new Intent(mContext, MainActivity.class);

                    // Registers the user id as the push alias with null tags on a separate thread.
                    // The result arrives in mAliasCallback while this activity has already moved
                    // on.
                    new Thread(new Runnable() {
                        public void run() {
                            JPushInterface.setAliasAndTags(getApplicationContext(),
                                    response.getId(), null, mAliasCallback);
                        }
                    }).start();

                    baseStartActivity(mainGoTo);
                    finish();
                }

                @Override
                public void onFailure(ServiceException e) {
                    Log.e("TAG", e.getMessage(), e);
                    Toast.makeText(mContext, R.string.internet_error, Toast.LENGTH_SHORT).show();
                }
            });
        } else if (Util.isNetworkAvailable(mContext)) {
            DialogUtils.show(mContext);
            Log.d("LoginActivityLog", "开始检查用户名");
            // {name} is filled from the trailing userName argument. A null or blank body (after
            // trim) gets the generic wrong-credentials toast; any other body gets the
            // password-error string. Both cases then update the failure count.
            TemplateManager.getClientRestOperations().getAsync(
                    "/user/check?username={name}",
                    String.class,
                    new Callback<String>() {

                        @Override
                        public void onResponse(String response) {
                            DialogUtils.dismiss();

                            Log.d("LoginActivityLog", "返回检查用户名结果");

                            if (response != null) {
                                response = response.trim();
                            }

                            if (response == null || response.length() == 0) {

                                Toast.makeText(mContext, "用户名或密码错误", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(mContext, R.string.password_error, Toast.LENGTH_SHORT).show();
                            }
                            getLoginFailCount();
                        }

                        @Override
                        public void onFailure(ServiceException e) {
                            DialogUtils.dismiss();
                            Log.e("LoginActivityLog", e.getMessage(), e);
                            Toast.makeText(mContext, R.string.internet_error, Toast.LENGTH_SHORT).show();
                        }
                    }, userName);
        } else {
            // With no network, only a toast is shown and getLoginFailCount is not called.
            Toast.makeText(mContext, R.string.internet_error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 获取用户登录错误次数
     */
    private void getLoginFailCount() {
        // Fetches the server's recorded failure count for userName. Only a count above 5 opens
        // LoginVerifyActivity in login mode: a count of 6 does, a count of 5 does not. Request
        // failures are ignored.
        TemplateManager.getClientRestOperations().getAsync(
                "/users/record/login/error?loginString={name}",
                CountResult.class,
                new Callback<CountResult>() {
                    @Override
                    public void onResponse(CountResult response) {
                        Log.d("LoginActivityLog", "getLoginFailCount()  " + response.getLoginNum());
                        if (response.getLoginNum() > 5) {
                            LoginVerifyActivity.actionStart(mContext, LoginVerifyActivity.TYPE_LOGIN, userName);
                        }
                    }

                    @Override
                    public void onFailure(ServiceException e) {

                    }
                }, userName);
    }

    /**
     * Code 0 is logged as success. 6002, which its log text treats as a timeout, is handed to
     * Util.setAliasLater with this same callback, so a retry's result also lands here. Any other
     * code is logged as an error.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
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
                    break;
            }
        }
    };

    /**
     * Saves the credentials that the outside service accepted under two SPUtil keys. It is called
     * only from liwanLogin's success branch.
     */
    public void setUserInfo(final String username, final String password) {
        SPUtil.put(this, "liwanusername", username);
        SPUtil.put(this, "liwanuserpassword", password);
    }
}

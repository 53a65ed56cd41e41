/*
 * Runs the sign-up screen: field watchers and focus listeners check the phone number, real name,
 * passwords and SMS code as the user types, and each change re-runs isInfoComplete. That method
 * enables the register button only when every check passes, and it keeps the first failing reason
 * in toastContent. A well-formed phone number triggers a /user/check lookup, and the send-code
 * button is unlocked only for numbers the server reports as unregistered. Sending a code first
 * goes through LoginVerifyActivity, then onActivityResult, verifyConfig and sendCode. Pressing
 * register verifies the SMS code, checks the account again, and hands the built User to the
 * main-thread handler, which posts it to /teachers and opens LoginActivity.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Code;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.user.User;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.DialogUtils;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.TemplateManager;
import cn.edu.pellazo.lcell.listenlessionsmaster.utils.CountDownButtonHelper;
import cn.edu.pellazo.lcell.listenlessionsmaster.utils.ToastUtils;
import cn.edu.pellazo.lcell.service.Callback;
import cn.edu.pellazo.lcell.service.ServiceException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 注册
 *
 */

public class RegisterActivity extends BaseActivity implements View.OnClickListener  {
    /**
     * Starts disabled and grey. checkPhone enables it only after the server reports the number as
     * unregistered, and clicking it opens LoginVerifyActivity rather than sending a code directly.
     */
    private Button btnSendCode;
    private CheckBox cbAgree;
    private EditText edUserName;
    private EditText edCode;
    private TextView tvRealName;
    private EditText edPassword;
    private EditText edPasswordOk;
    private TextView tvPassword;
    private TextView tvPasswordOk;
    private EditText edRealName;
    private Button registerBtn;
    private RelativeLayout isLl;
    private Context mContext;
    private ImageView ivBack;
    private TextView tvUserName;
    private RelativeLayout rlRoot;
    private boolean isAgreement;
    private ImageView ivShowPwd;
    private ImageView ivShowPwd2;
    private TextView tvPrivate;
    private TextView tvAgreement;
    private ImageView ivDeletePwd;
    private ImageView ivDeletePwdOk;
    private boolean isSendCode;
    /**
     * Track whether each password field currently shows plain text; the two eye icons flip these
     * in onClick.
     */
    private boolean showPwd = false;
    private boolean showPwd2 = false;
    /**
     * Holds the reason from the latest failing isInfoComplete check, and the register click shows
     * it when validation fails; it keeps its old text once all checks pass.
     */
    private String toastContent = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        ApplicationUtil.getInstance().addActivity(this);
        // Toasts and the already-registered dialog use mContext inside anonymous callbacks, where
        // this would refer to the callback object.
        mContext = this;
        initView();
    }

    /**
     * Called once from onCreate after setContentView. Several listeners read other fields, such as
     * the confirm-password focus listener comparing against edPassword, so all lookups come before
     * any listener is attached.
     */
    public void initView() {
        // Tapping the root layout hides the soft keyboard through the rl_root case in onClick.
        rlRoot = findViewById(R.id.rl_root);
        rlRoot.setOnClickListener(this);
        registerBtn = findViewById(R.id.bt_activity_register);
        registerBtn.setOnClickListener(this);
        ivBack = findViewById(R.id.register_back);
        ivBack.setOnClickListener(this);
        tvUserName = findViewById(R.id.username_tv);
        tvRealName = findViewById(R.id.realname_tv);
        isLl = findViewById(R.id.rl_code);
        tvPassword = findViewById(R.id.password_tv);
        tvPasswordOk = findViewById(R.id.okpassword_tv);
        edUserName = findViewById(R.id.zhanghao_activity_register);
        edPassword = findViewById(R.id.et_register_password);
        edPasswordOk = findViewById(R.id.et_register_password2);
        edRealName = findViewById(R.id.realname_activity_register);
        btnSendCode = findViewById(R.id.tv_send_code);
        edCode = findViewById(R.id.ed_code);
        ivShowPwd = findViewById(R.id.iv_show_password);
        ivShowPwd2 = findViewById(R.id.iv_show_password2);
        cbAgree = findViewById(R.id.cb_user_private);
        tvPrivate = findViewById(R.id.tv_private);
        tvAgreement = findViewById(R.id.tv_agreement);
        ivDeletePwd = findViewById(R.id.iv_password_delete);
        ivDeletePwdOk = findViewById(R.id.iv_password2_delete);

        ivShowPwd.setOnClickListener(this);
        ivShowPwd2.setOnClickListener(this);
        btnSendCode.setOnClickListener(this);
        tvPrivate.setOnClickListener(this);
        tvAgreement.setOnClickListener(this);
        ivDeletePwd.setOnClickListener(this);
        ivDeletePwdOk.setOnClickListener(this);
        // 默认以密文字符显示
        edPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        edPasswordOk.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // 短信验证按钮不可用
        btnSendCode.setEnabled(false);
        // Grey text marks the disabled state; checkPhone switches between this grey and the accent
        // colour together with setEnabled.
        btnSendCode.setTextColor(getResources().getColor(R.color.gray_cccccc));

        edUserName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Checked only when the field loses focus, so typing is not interrupted. The
                // pattern accepts a 1 followed by exactly ten digits, so a ten-digit entry or one
                // starting with 2 triggers the toast.
                if (!hasFocus) {
                        if (!edUserName.getText().toString().matches("^1\\d{10}$") || edUserName.getText().toString().length() != 11) {
                            ToastUtils.showShortToast(RegisterActivity.this,"手机号格式不正确");
                        }
                }
            }
        });

        edUserName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //手机号有变化时控制按钮状态
                checkPhone();
            }
        });

        edRealName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The hint is shown first and hidden again only in the final branch. For example,
                // a two-character name hides it, while a seven-character name shows the length
                // message.
                tvRealName.setVisibility(View.VISIBLE);

                if (edRealName.getText().toString().equals("") || edRealName.getText() == null) {
                    tvRealName.setText(R.string.realname_not_null);
                } else if (edRealName.getText().toString().length() > 6) {
                    tvRealName.setText(R.string.realname_length_not_6);
                } else if (edRealName.getText().toString().length() < 1) {
                    tvRealName.setText(R.string.realname_length_not_1);
                } else {
                    tvRealName.setVisibility(View.GONE);
                }

                // The real-name rules only drive this hint; isInfoComplete does not look at this
                // field, so this call just recomputes the button state.
                isInfoComplete();
            }
        });

        edCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //验证码有变化时控制按钮状态
                isInfoComplete();
            }
        });

        edPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // The clear icon is visible only while the password field has focus.
                    ivDeletePwd.setVisibility(View.GONE);
                    // Each negative lookahead rejects one kind of string: all digits, all ASCII
                    // letters, all symbols, or any CJK ideograph in U+4E00 to U+9FA5. The body
                    // then requires 6 to 20 non-space characters. So "abc123" passes, "123456" and
                    // "abcdef" fail, and "ab c12" fails on the space.
                    Pattern pt = Pattern.compile("(?!^\\d+$)(?!^[A-Za-z]+$)(?!^[^A-Za-z0-9]+$)(?!^.*[\\u4E00-\\u9FA5].*$)^\\S{6,20}$");
                    Matcher mt = pt.matcher(edPassword.getText().toString());
                    if (!mt.matches()) {
                        ToastUtils.showShortToast(mContext, "密码设置不符合要求");
                    }
                } else {
                    ivDeletePwd.setVisibility(View.VISIBLE);
                }
            }
        });

        edPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //密码有变化时
                Pattern pt = Pattern.compile("(?!^\\d+$)(?!^[A-Za-z]+$)(?!^[^A-Za-z0-9]+$)(?!^.*[\\u4E00-\\u9FA5].*$)^\\S{6,20}$");
                Matcher mt = pt.matcher(edPassword.getText().toString());
                // Each keystroke re-runs the full form check, which applies the same pattern and
                // the 6 to 20 length limits.
                isInfoComplete();
            }
        });

        edPasswordOk.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    ivDeletePwdOk.setVisibility(View.GONE);
                    // Compared only on blur. An empty confirmation against a non-empty password
                    // also triggers the mismatch toast.
                    if (!edPasswordOk.getText().toString().equals(edPassword.getText().toString())) {
                        ToastUtils.showShortToast(mContext, R.string.password_ok_not);
                    }
                } else {
                    ivDeletePwdOk.setVisibility(View.VISIBLE);
                }
            }
        });

        edPasswordOk.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //确认密码有变化时控制按钮状态
                isInfoComplete();
            }
        });

        cbAgree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Toggling the agreement box also re-checks the password pair, so a mismatch is
                // reported even when the box is being cleared.
                if (!edPasswordOk.getText().toString().equals(edPassword.getText().toString())) {
                    ToastUtils.showShortToast(mContext, R.string.password_ok_not);
                }
                ivDeletePwdOk.setVisibility(View.GONE);
                isInfoComplete();
            }
        });
    }

    /**
     * Runs the checks in a fixed order and records only the first failure in toastContent, so the
     * message reflects the earliest problem: with an empty phone and mismatched passwords, the
     * user sees the phone message. It also sets the register button's background and enabled
     * state, and returns the same verdict for onClick.
     */
    private boolean isInfoComplete() {
        boolean isOK = false;
        Pattern pt = Pattern.compile("(?!^\\d+$)(?!^[A-Za-z]+$)(?!^[^A-Za-z0-9]+$)(?!^.*[\\u4E00-\\u9FA5].*$)^\\S{6,20}$");
        Matcher mt = pt.matcher(edPassword.getText().toString());

        if (edUserName.getText() == null || edUserName.getText().toString().equals("")) {
            toastContent = "手机号不能为空";
        } else if (edPassword.getText().toString().equals("") || edPassword.getText() == null) {
            toastContent = "密码不能为空";
        } else if (edPasswordOk.getText().toString().equals("") || edPasswordOk.getText() == null) {
            toastContent = "确认密码不能为空";
        } else if (edCode.getText().toString().equals("") || edCode.getText() == null) {
            toastContent = "验证码不能为空";
        } else if (!edPasswordOk.getText().toString().equals(edPassword.getText().toString())) {
            toastContent = "两次输入密码不一致";
        } else if (edUserName.getText().toString().length() != 11) {
            toastContent = "手机号格式不正确";
        } else if (edPassword.getText().toString().length() > 20) {
            toastContent = "密码长度不能大于20";
        } else if (edPassword.getText().toString().length() < 6) {
            toastContent = "密码长度不能小于6";
        } else if (!mt.matches()) {
            toastContent = "密码不符合要求";
        } else if (!cbAgree.isChecked()) {
            toastContent = "需先阅读并同意隐私政策和用户协议";
        } else {
            // Reached only when all ten checks pass, including the agreement box.
            isOK = true;
        }

        if (isOK) {
            // The accent-coloured shape goes with the enabled state, and the plain shape goes with
            // the disabled state.
            registerBtn.setBackgroundResource(R.drawable.shape_radius100_7297f4);
            registerBtn.setEnabled(true);
        } else {
            registerBtn.setBackgroundResource(R.drawable.shape_radius100);
            registerBtn.setEnabled(false);
        }
        return isOK;
    }

    /**
     * Runs on every phone edit. Empty or malformed input locks the send-code button at once, while
     * a well-formed number asks the server whether it is already taken. The request is
     * asynchronous, so the isInfoComplete call at the end runs before the answer arrives.
     */
    private void checkPhone() {
        if (edUserName.getText().toString().equals("") || edUserName.getText() == null) {
            btnSendCode.setEnabled(false);
            btnSendCode.setTextColor(getResources().getColor(R.color.gray_cccccc));
        } else {
            if (!edUserName.getText().toString().matches("^1\\d{10}$") || edUserName.getText().toString().length() != 11) {
                btnSendCode.setEnabled(false);
                btnSendCode.setTextColor(getResources().getColor(R.color.gray_cccccc));
            } else {
                // This local strTAG shadows the field of the same name, so the field value that
                // register uses is untouched here.
                String strTAG = "phone=";
                TemplateManager.getClientRestOperations()
                        .getAsync("/user/check?" + strTAG + edUserName.getText().toString().trim(), String.class, new Callback<String>() {
                            @Override
                            public void onResponse(String response) {
                                if (response != null) {
                                    response = response.trim();
                                }
                                // An empty or null body means the number is free; any other text
                                // is treated as an existing account.
                                if (response == null || response.length() == 0) {
                                    btnSendCode.setEnabled(true);
                                    btnSendCode.setTextColor(getResources().getColor(R.color.color_7297F4));
                                } else {
                                    btnSendCode.setEnabled(false);
                                    btnSendCode.setTextColor(getResources().getColor(R.color.gray_cccccc));
                                    // The positive button finishes this activity, and the negative
                                    // one only dismisses the dialog.
                                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                                            .setMessage("该手机号已注册，可直接登录")
                                            .setPositiveButton("去登录", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    finish();
                                                }
                                            })
                                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                    builder.create().show();
                                }
                            }

                            @Override
                            public void onFailure(ServiceException e) {
                                Log.e("TAG", "tag" + e.getMessage(), e);
                                // On a network failure, the send-code button keeps whatever state
                                // it had before this request.
                                Toast.makeText(RegisterActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        }

        isInfoComplete();
    }

    /**
     * Called from onClick only after isInfoComplete passes. It chains three server steps: the SMS
     * code is verified, the account name is checked again, and only then is a User handed to the
     * handler for creation. Inputs are captured as final locals first, so the nested callbacks use
     * the values from the moment of the click.
     */
    public void register() {
        final String userName = edUserName.getText().toString();
        final String passWord = edPassword.getText().toString();
        final String realName = edRealName.getText().toString();
        final Pattern EMAIL_PATTERN = Pattern.compile("\\w[-\\w.+]*@([A-Za-z0-9][-A-Za-z0-9]+\\.)+[A-Za-z]{2,14}");
        final Pattern PHONE_PATTERN = Pattern.compile("^1\\d{10}$");

        // strTAG picks the query key for the existence check. matches() requires the whole string
        // to fit the pattern text, and an input fitting neither pattern keeps the previous value,
        // starting from "username=".
        if (userName.matches(EMAIL_PATTERN.toString())) {
            strTAG = "email=";
        } else if (userName.matches(PHONE_PATTERN.toString())) {
            strTAG = "phone=";
        }

        // 检查验证码是否正确
        TemplateManager.getClientRestOperations()
                .getAsync("/users/verify_phone?detail=true&phone=" + edUserName.getText().toString().trim() + "&code=" + edCode.getText().toString().trim()
                        , Code.class, new Callback<Code>() {
                    @Override
                    public void onResponse(Code response) {
                        // Success arrives as the string "true"; any other value leads to the
                        // timeout or wrong-code toast.
                        if (response.getSuccess().equals("true")) {
                            DialogUtils.show(RegisterActivity.this);
                            TemplateManager.getClientRestOperations()
                                    .getAsync("/user/check?" + strTAG + "{name}", String.class, new Callback<String>() {
                                        @Override
                                        public void onResponse(String response) {
                                            if (response != null) {
                                                response = response.trim();
                                            }
                                            if (null == response || response.length() == 0) {//不存在
                                                // Exactly one of email or phone is set. A name
                                                // matching neither stops here, closes the progress
                                                // dialog and creates nothing.
                                                User user = new User();
                                                if (userName.matches(EMAIL_PATTERN.toString())) {
                                                    user.setEmail(userName);
                                                } else if (userName.matches(PHONE_PATTERN.toString())) {
                                                    user.setPhone(userName);
                                                } else {
                                                    Toast.makeText(RegisterActivity.this, R.string.ok_phone_and_email, Toast.LENGTH_SHORT).show();
                                                    DialogUtils.dismiss();
                                                    return;
                                                }
                                                // The real name is stored both as the real name and
                                                // as the nickname.
                                                user.setPassword(passWord);
                                                user.setRealname(realName);
                                                user.setNickname(realName);
                                                // arg1 set to 0 selects the creation branch in
                                                // handler, and the User travels in obj.
                                                Message msg = new Message();
                                                msg.obj = user;
                                                msg.arg1 = 0;
                                                handler.sendMessage(msg);
                                            } else {//用户名已存在
                                                Log.e("TAG", "tag" + response.toString());
                                                Toast.makeText(RegisterActivity.this, R.string.username_existence, Toast.LENGTH_SHORT).show();
                                            }
                                            // Dismissed on both the new-account and
                                            // existing-account paths; the handler shows its own
                                            // dialog for the creation request.
                                            DialogUtils.dismiss();
                                        }

                                        @Override
                                        public void onFailure(ServiceException e) {
                                            Log.e("TAG", "tag" + e.getMessage(), e);
                                            Toast.makeText(RegisterActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                                            DialogUtils.dismiss();
                                        }
                                    }, userName);
                        } else {
                            // Only this branch tells an expired code apart from a wrong one, using
                            // the response's timeout flag.
                            if (response.isTimeout()) {
                                Toast.makeText(RegisterActivity.this, R.string.code_timeout, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(RegisterActivity.this, R.string.code_not, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(ServiceException e) {
                        Log.e("TAG", "tag" + e.getMessage(), e);
                        Toast.makeText(RegisterActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                        DialogUtils.dismiss();
                    }
                });
    }

    private boolean boo = false;
    /**
     * Query key for the account check; register overwrites it with "email=" or "phone=" when the
     * input fits one of its patterns.
     */
    String strTAG = "username=";

    /**
     * Built during field initialisation on the main thread, so messages sent from the network
     * callbacks are handled on the UI thread's looper. Only arg1 equal to 0 does any work; any
     * other value is consumed without action because the callback returns true.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.arg1) {
                case 0:
                    final User user = (User) message.obj;
                    DialogUtils.show(RegisterActivity.this);
                    TemplateManager.getClientRestOperations()
                            .postAsync("/teachers", user, User.class, new Callback<User>() {
                                @Override
                                public void onResponse(User response) {
                                    // On success the login screen receives the phone if set,
                                    // otherwise the email, along with the password and tag 2. This
                                    // activity then finishes, leaving it off the back stack.
                                    ToastUtils.showSuccessToast(mContext, "注册成功");
                                    Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                                    if (user.getPhone() != null) {
                                        intent.putExtra("username", user.getPhone());
                                    } else if (user.getEmail() != null) {
                                        intent.putExtra("username", user.getEmail());
                                    }
                                    intent.putExtra("tag", 2);
                                    intent.putExtra("password", user.getPassword());
                                    DialogUtils.dismiss();
                                    baseStartActivity(intent);
                                    finish();
                                }

                                @Override
                                public void onFailure(ServiceException e) {
                                    // On failure the screen stays open with the entered data, so
                                    // register can be pressed again.
                                    DialogUtils.dismiss();
                                    Log.e("TAG", "" + e.getMessage(), e);
                                    Toast.makeText(RegisterActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                                }
                            });
                    break;
            }
            return true;
        }
    });

    @Override
    public void onClick(View v) {
        // All clickable views share this listener, and the case is chosen by view id.
        switch (v.getId()) {
            case R.id.bt_activity_register:
                // isInfoComplete is re-run so toastContent matches the current fields. For
                // example, with the box unticked, the agreement message is shown.
                if (isInfoComplete()) {
                    register();
                } else {
                    Toast.makeText(this, toastContent, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.rl_root:
                //收起软键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                break;
            case R.id.iv_show_password:
                // Swapping the transformation method moves the caret, so each branch sets it back
                // to the end of the text.
                if (showPwd) {
                    ivShowPwd.setImageDrawable(getResources().getDrawable(R.drawable.icon_password_hide));
                    edPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    edPassword.setSelection(edPassword.getText().toString().length());
                    showPwd = false;
                } else {
                    ivShowPwd.setImageDrawable(getResources().getDrawable(R.drawable.icon_password_display));
                    edPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    edPassword.setSelection(edPassword.getText().toString().length());
                    showPwd = true;
                }
                break;
            case R.id.tv_private:
                UserPrivateActivity.startIntent(RegisterActivity.this, UserPrivateActivity.PRIVATE);
                break;
            case R.id.tv_agreement:
                UserPrivateActivity.startIntent(RegisterActivity.this, UserPrivateActivity.USER);
                break;
            case R.id.register_back:
                finish();
                break;
            case R.id.tv_send_code:
                if (edUserName.getText().toString().trim().equals("") && edUserName.getText().toString().trim() == null) {
                    ToastUtils.showShortToast(this,"手机号不许为空");
                } else {
                    if (!edUserName.getText().toString().trim().matches("^1\\d{10}$")) {
                        ToastUtils.showShortToast(this,"手机号格式不正确");
                    } else {
                        // Valid numbers first go through LoginVerifyActivity, and its outcome
                        // arrives in onActivityResult with request code 0.
                        Intent intent = new Intent(this, LoginVerifyActivity.class);
                        intent.putExtra("verify_type", LoginVerifyActivity.TYPE_CODE);
                        startActivityForResult(intent, 0);
                    }
                }
                break;
            case R.id.iv_password_delete:
                // Clearing the text fires the password watcher, which re-runs isInfoComplete and
                // disables the register button.
                edPassword.setText("");
                break;
            case R.id.iv_show_password2:
                if (showPwd2) {
                    ivShowPwd2.setImageDrawable(getResources().getDrawable(R.drawable.icon_password_hide));
                    edPasswordOk.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    edPasswordOk.setSelection(edPasswordOk.getText().toString().length());
                    showPwd2 = false;
                } else {
                    ivShowPwd2.setImageDrawable(getResources().getDrawable(R.drawable.icon_password_display));
                    edPasswordOk.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    edPasswordOk.setSelection(edPasswordOk.getText().toString().length());
                    showPwd2 = true;
                }
                break;
            case R.id.iv_password2_delete:
                edPasswordOk.setText("");
                break;
            default:
                break;
        }
    }

    /**
     * Asks the server whether SMS sending is available. Only a phone flag of "true" leads on to
     * sendCode; any other value, or a failed request, shows the outage toast and records false in
     * isSendCode.
     */
    private void verifyConfig() {

        TemplateManager.getClientRestOperations()
                .getAsync("/users/verify_config", Code.class, new Callback<Code>() {
                    @Override
                    public void onResponse(Code response) {
                        if (response.getPhone().equals("true")) {
                            isSendCode = true;
                            sendCode();
                        } else {
                            isSendCode = false;
                            Toast.makeText(RegisterActivity.this, "通讯端故障，暂停短信服务！", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(ServiceException e) {
                        isSendCode = false;
                        Toast.makeText(RegisterActivity.this, "通讯端故障，暂停短信服务！", Toast.LENGTH_SHORT).show();
                        Log.e("TAG", "tag" + e.getMessage(), e);
                    }
                });
    }

    /**
     * The countdown on the send button is started before the request is made, so it runs whether
     * or not the send succeeds. Its finish listener does nothing.
     */
    private void sendCode() {
        //开始倒计时
        final CountDownButtonHelper helper = new CountDownButtonHelper(btnSendCode, "重新发送", 60, 1);
        //设置倒计时结束监听
        helper.setOnFinishListener(new CountDownButtonHelper.OnFinishListener() {
            @Override
            public void finish() {
            }
        });
        helper.start();
        TemplateManager.getClientRestOperations()
                .postAsync("/users/verify_phone?phone=" + edUserName.getText().toString().trim(), "", String.class, new Callback<String>() {
                    @Override
                    public void onResponse(String response) {
                        ToastUtils.showShortToast(RegisterActivity.this,"发送成功");
                    }

                    @Override
                    public void onFailure(ServiceException e) {
                        ToastUtils.showShortToast(RegisterActivity.this,"发送失败");
                        Log.e("TAG", "tag" + e.getMessage(), e);
                        DialogUtils.dismiss();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with no data ends here, and no code is sent.
        if (data == null) {
            return;
        }
        // Only result code 1 proceeds, and the request code is not checked. A missing "result"
        // extra defaults to true, so result code 1 alone is enough to move on to verifyConfig.
        if (resultCode == 1) {
            boolean result = data.getBooleanExtra("result", true);
            if (result) {
                verifyConfig();
            }
        }
    }

    /**
     * Centres the toast on screen instead of using the default bottom position.
     */
    private void showToastCenter(String text) {
        Toast toast = Toast.makeText(mContext, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    //点击EditText以外的区域时收起软键盘
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the initial touch-down is examined, and the event is always passed on, so taps
        // still reach their views after the keyboard is hidden.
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
     * Returns true only when the focused view is an EditText and the touch lies outside its
     * bounds; any other focus, including none, leaves the keyboard up.
     */
    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        boolean isHide = false;
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            //获取EditText头部的location
            v.getLocationInWindow(l);
            // Example: an EditText at window position (40, 300) that is 600 wide and 100 high
            // covers x from 40 to 640 and y from 300 to 400. A touch at (50, 450) hides the
            // keyboard, while one at (50, 350) does not. The comparisons are strict, so a touch
            // exactly on an edge counts as outside.
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            if (!(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom)) {
                // 点击事件在EditText区域外，需要收起键盘
                isHide = true;
            }
        }
        return isHide;
    }
}

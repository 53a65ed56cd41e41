/*
 * Takes a new password twice, checks it locally, and posts it with the phone and code from the
 * launching intent to /users/reset_password. isPwd must pass before updatePwd runs; the request is
 * asynchronous and its callback either opens LoginActivity with tag 1 or shows a toast chosen by
 * HTTP status.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.DialogUtils;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.TemplateManager;
import cn.edu.pellazo.lcell.listenlessionsmaster.utils.ToastUtils;
import cn.edu.pellazo.lcell.service.Callback;
import cn.edu.pellazo.lcell.service.ServiceException;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 忘记密码后修改密码
 */
public class UpdatePwdActivity extends BaseActivity implements
        View.OnClickListener {
    private EditText edPwd, edOkPwd;
    private Button btnOk;
    private ImageView ivBack;
    /**
     * Both come only from intent extras and are not checked here; a missing one is null and is
     * sent as the text null.
     */
    private String code, phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_pwd_activity);
        ApplicationUtil.getInstance().addActivity(this);
        initView();
    }

    private void initView() {
        code = getIntent().getStringExtra("code");
        phone = getIntent().getStringExtra("phone");
        edPwd = findViewById(R.id.ed_pwd);
        edOkPwd = findViewById(R.id.ed_okpwd);
        btnOk = findViewById(R.id.btn_ok);
        ivBack = findViewById(R.id.back);
        btnOk.setOnClickListener(this);
        ivBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btn_ok:
                // The request is sent only when every local check passes; a failed check has
                // already shown its own toast.
                if (isPwd()) {
                    updatePwd();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 添加修改密码 /users/reset_password
     *
     * @postparams： 1）phone：String类型,手机号 2）code：string类型,验证码 3）password,string类型
     */

    private void updatePwd() {
        // The phone and code go in the query string, URL-encoded; the password goes in a form
        // body, out of the URL that servers and proxies log. The password sent is the trimmed
        // text, the same text that isPwd validated.
        MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        form.add("password", edPwd.getText().toString().trim());
        TemplateManager.getClientRestOperations().postAsync(
                "/users/reset_password?phone=" + encodeParam(phone) + "&code=" + encodeParam(code),
                form, String.class, new Callback<String>() {
                    // Runs on any successful response whatever its body; this screen is not
                    // finished here, only the login screen is started.
                    @Override
                    public void onResponse(String response) {
                        ToastUtils.showShortToast(UpdatePwdActivity.this,
                                "修改成功");
                        Intent loginIntent = new Intent(
                                UpdatePwdActivity.this, LoginActivity.class);
                        loginIntent.putExtra("tag", 1);
                        baseStartActivity(loginIntent);
                    }

                    @Override
                    public void onFailure(ServiceException e) {
                        // Status 400 and 404 get their own messages; every other status falls to
                        // the generic failure text.
                        switch (e.getStatus()) {
                            case 400:
                                ToastUtils.showShortToast(UpdatePwdActivity.this, "无权限");
                                break;
                            case 404:
                                ToastUtils.showShortToast(UpdatePwdActivity.this, "没有找到此用户");
                                break;
                            default:
                                ToastUtils.showShortToast(UpdatePwdActivity.this, "修改失败");
                                break;

                        }
                        Log.e("TAG", "tag" + e.getMessage(), e);
                        // Only this failure path calls DialogUtils.dismiss; the success callback
                        // does not.
                        DialogUtils.dismiss();
                    }
                });

    }

    /**
     * URL-encodes a query value as UTF-8, so a + in the code becomes %2B; String.valueOf turns
     * null into the literal null rather than throwing.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this wrapper is not expected
            // to run.
            throw new IllegalStateException(e);
        }
    }

    /**
     * 判断密码
     */
    private boolean isPwd() {
        // Checks run in a fixed order and only the first failure is reported: empty password,
        // empty confirmation, trimmed length under 6 or over 20, characters outside digits,
        // letters and underscore, then mismatch.
        boolean valid = true;
        // The whole text must be one or more digits, ASCII letters or underscores, so abc_123
        // passes and abc-123 fails.
        Pattern pt = Pattern.compile("^[0-9a-zA-Z_]+$");
        Matcher mt = pt.matcher(edPwd.getText().toString().toString());
        if (edPwd.getText().toString().trim().equals("")
                || edPwd.getText().toString().trim() == null) {
            valid = false;
            ToastUtils.showShortToast(this, "密码不能为空");
        } else if (edOkPwd.getText().toString().trim().equals("")
                || edOkPwd.getText().toString().trim() == null) {
            valid = false;
            ToastUtils.showShortToast(this, "确认密码不能为空");
        } else if (edPwd.getText().toString().trim().length() < 6) {
            // For example abc12 trims to 5 characters and stops here, while 21 characters stops at
            // the next check.
            valid = false;
            ToastUtils.showShortToast(this, "密码长度不能小于6位");
        } else if (edPwd.getText().toString().trim().length() > 20) {
            valid = false;
            ToastUtils.showShortToast(this, "密码长度不能大于20");
        } else if (!mt.matches()) {
            valid = false;
            ToastUtils.showShortToast(this, "密码只允许是数字字母下划线");
        } else if (!edPwd.getText().toString().trim().equals(edOkPwd.getText().toString().trim())) {
            // Both fields are compared after trimming, so trailing spaces alone never cause a
            // mismatch at this step.
            valid = false;
            ToastUtils.showShortToast(this, "两次密码输入不一致");
        }
        return valid;
    }

}

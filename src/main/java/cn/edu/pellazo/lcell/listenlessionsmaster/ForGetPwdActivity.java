/*
 * Resets a forgotten password using an SMS code. Tapping send checks the phone format, asks the
 * server whether the number is registered, checks that SMS verification is enabled, then requests
 * a code while counting down on the button. Tapping next validates phone and code, verifies the
 * code with the server once (caching the result in codeOk and code), validates the new password
 * pair and posts the reset; success opens LoginActivity with extra tag 1. The eye icons toggle
 * masking on each password field. All requests go through TemplateManager's async REST operations
 * with Callback handlers.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Code;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.DialogUtils;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.TemplateManager;
import cn.edu.pellazo.lcell.listenlessionsmaster.utils.CountDownButtonHelper;
import cn.edu.pellazo.lcell.listenlessionsmaster.utils.ToastUtils;
import cn.edu.pellazo.lcell.service.Callback;
import cn.edu.pellazo.lcell.service.ServiceException;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 忘记密码
 */

public class ForGetPwdActivity extends BaseActivity implements View.OnClickListener {

	private ImageView ivBack,ivShowPwd,ivShowPwd2;
	private EditText edPhone,edCode;
	private Button btnNext;
	private Button btnSendCode;
	private boolean isSendCode;
	private EditText etPassword;
	private EditText etPassword2;
	/**
	 * Set once the server accepts the SMS code; later taps on next skip re-verification and reuse
	 * code.
	 */
	private boolean codeOk = false;

	/**
	 * Value returned by the server on successful verification; sent with the reset request instead
	 * of the typed code.
	 */
	private String code;

	/**
	 * Whether the first password field is shown in plain text; flipped by its eye icon. showPwd2
	 * does the same for the confirmation field.
	 */
	private boolean showPwd = false;
	private boolean showPwd2 = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_pwd_layout);
		ApplicationUtil.getInstance().addActivity(this);
		initView();
	}

	private void initView() {
		ivBack = (ImageView) findViewById(R.id.back);
		edPhone = (EditText) findViewById(R.id.ed_phone);
		edCode = (EditText) findViewById(R.id.ed_code);
		btnNext = (Button) findViewById(R.id.btn_next);
		btnSendCode = (Button) findViewById(R.id.tv_send_code);
		etPassword = (EditText) findViewById(R.id.et_forget_password);  //第一次密码
		etPassword2 = (EditText) findViewById(R.id.et_forget_password2);  //第二次密码
		// Both fields start masked, matching showPwd and showPwd2 starting false.
		etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
		etPassword2.setTransformationMethod(PasswordTransformationMethod.getInstance());
		ivShowPwd = (ImageView) findViewById(R.id.iv_forget_show_password);
		ivShowPwd2 = (ImageView) findViewById(R.id.iv_forget_show_password2);

		ivShowPwd.setOnClickListener(this);
		ivShowPwd2.setOnClickListener(this);
		btnSendCode.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		ivBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.tv_send_code:
				if (edPhone.getText().toString().trim().equals("")||edPhone.getText().toString().trim()==null) {
					ToastUtils.showShortToast(this, "手机号不许为空");
				} else {
					// The pattern requires a leading 1 followed by exactly ten digits, eleven in
					// all; a ten-digit number fails.
					if (!edPhone.getText().toString().trim().matches("^1\\d{10}$")) {
						ToastUtils.showShortToast(this, "手机号格式错误");
					} else {
						// Asks whether the phone is registered before any SMS is requested.
						TemplateManager.getClientRestOperations().getAsync("/user/check?phone="+ edPhone.getText().toString().trim(), String.class, new Callback<String>() {
							@Override
							public void onResponse(String result) {
								if (result != null) {
									result = result.trim();
								}
								// A null or blank body means the phone is unregistered; any
								// non-blank body moves on to checkIsSend.
								if (result == null || result.length() == 0) {
									Toast.makeText(ForGetPwdActivity.this,"此手机号还没有注册过",Toast.LENGTH_SHORT).show();
								} else {
									checkIsSend();
								}
							}

							@Override
							public void onFailure(ServiceException e) {
								Log.e("TAG","tag"+ e.getMessage(), e);
								Toast.makeText(ForGetPwdActivity.this,R.string.internet_error,Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
				break;
			case R.id.iv_forget_show_password:
				// Swapping the transformation method is followed by setSelection so the cursor
				// stays at the end of the text after the switch.
				if (showPwd) {
					ivShowPwd.setImageDrawable(getResources().getDrawable(R.drawable.icon_password_hide));
					etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
					etPassword.setSelection(etPassword.getText().toString().length());
					showPwd = false;
				} else {
					ivShowPwd.setImageDrawable(getResources().getDrawable(R.drawable.icon_password_display));
					etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					etPassword.setSelection(etPassword.getText().toString().length());
					showPwd = true;
				}
				break;

			case R.id.iv_forget_show_password2:
				if (showPwd2) {
					ivShowPwd2.setImageDrawable(getResources().getDrawable(R.drawable.icon_password_hide));
					etPassword2.setTransformationMethod(PasswordTransformationMethod.getInstance());
					etPassword2.setSelection(etPassword2.getText().toString().length());
					showPwd2 = false;
				} else {
					ivShowPwd2.setImageDrawable(getResources().getDrawable(R.drawable.icon_password_display));
					etPassword2.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					etPassword2.setSelection(etPassword2.getText().toString().length());
					showPwd2 = true;
				}
				break;
			case R.id.btn_next:
				// Emptiness is tested on the untrimmed text while the format test trims, so a
				// phone with surrounding spaces still passes both.
				if (edPhone.getText().toString().toString().equals("") || edPhone.getText().toString() == null) {
					Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
				} else {
					if (edPhone.getText().toString().trim().matches("^1\\d{10}$")) {
						if (edCode.getText().toString().toString().equals("") || edCode.getText().toString() == null) {
							Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
						} else {
							isCheckCode();
						}
					} else {
						Toast.makeText(this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
					}
				}
				break;
		}
	}



	private void checkIsSend() {
		// Reads the server's verification settings; only a phone value of the string "true" lets
		// sendCode run.
		TemplateManager.getClientRestOperations().getAsync("/users/verify_config", Code.class, new Callback<Code>() {
			@Override
			public void onResponse(Code code) {
				if (code.getPhone().equals("true")){
					isSendCode = true;
					sendCode();
				}else{
					isSendCode = false;
					Toast.makeText(ForGetPwdActivity.this,"通讯端故障，暂停短信服务！",Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(ServiceException e) {
				isSendCode = false;
				Toast.makeText(ForGetPwdActivity.this,"通讯端故障，暂停短信服务！",Toast.LENGTH_SHORT).show();
				Log.e("TAG","tag"+ e.getMessage(), e);
			}
		});
	}

	private void sendCode(){
		// Countdown on the send button with the "重新发送" label; started before the request, so it
		// runs whether or not sending succeeds.
		CountDownButtonHelper downButtonHelper = new CountDownButtonHelper(btnSendCode, "重新发送" , 60 , 1);
		downButtonHelper.setOnFinishListener(new CountDownButtonHelper.OnFinishListener() {
			@Override
			public void finish() {

			}
		});
		downButtonHelper.start();
		// Requests the SMS with the phone in the query and an empty body.
		TemplateManager.getClientRestOperations().postAsync("/users/verify_phone?phone=" + edPhone.getText().toString()
				.trim(), "", String.class, new Callback<String>() {
			@Override
			public void onResponse(String s) {
				ToastUtils.showShortToast(ForGetPwdActivity.this, "发送成功");
			}

			@Override
			public void onFailure(ServiceException e) {
				ToastUtils.showShortToast(ForGetPwdActivity.this, "发送失败");
				Log.e("TAG","tag"+ e.getMessage(), e);
				DialogUtils.dismiss();
			}
		});
	}


	public void isCheckCode() {

			// The first successful check stores the code; after that only the password validation
			// and reset run.
			if (!codeOk) {
				TemplateManager.getClientRestOperations().getAsync("/users/verify_phone?detail=false&more=true&phone=" + edPhone
						.getText().toString().trim() + "&code=" + edCode.getText()
						.toString().trim(), Code.class, new Callback<Code>() {
					@Override
					public void onResponse(Code result) {
						// Success is the string "true"; then, if isPwd fails, the user can fix the
						// passwords and tap next again without another verification call.
						if (result.getSuccess().equals("true")) {
							code = result.getCode();
							codeOk = true;
							if (isPwd()) {
								updatePwd();
							}
						} else {
							ToastUtils.showShortToast(ForGetPwdActivity.this, "验证码错误");
						}
					}

					@Override
					public void onFailure(ServiceException e) {
						Log.e("TAG","tag"+ e.getMessage(), e);
						ToastUtils.showShortToast(ForGetPwdActivity.this, "验证码错误");
						DialogUtils.dismiss();
					}
				});
			} else {
				if (isPwd()) {
					updatePwd();
				}
			}

	}

	private void updatePwd(){
		String phone = edPhone.getText().toString().trim();
		// the new password goes in a form body, out of the URL that servers and proxies log
		MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
		form.add("password", etPassword.getText().toString().trim());
		// Phone and the server-returned code travel in the query; on success LoginActivity is
		// opened through BaseActivity's baseStartActivity with extra tag 1.
		TemplateManager.getClientRestOperations().postAsync("/users/reset_password?phone=" + phone +
				"&code=" + code, form, String.class, new Callback<String>() {
			@Override
			public void onResponse(String s) {
				ToastUtils.showShortToast(ForGetPwdActivity.this, "修改成功");
				Intent loginIntent  = new Intent(ForGetPwdActivity.this,LoginActivity.class);
				loginIntent.putExtra("tag",1);
				baseStartActivity(loginIntent);
			}

			@Override
			public void onFailure(ServiceException e) {
				// Maps HTTP status to a message: 400 shows "无权限", 404 shows user not found,
				// anything else a generic failure.
				switch (e.getStatus()){
					case 400:
						ToastUtils.showShortToast(ForGetPwdActivity.this, "无权限");
						break;
					case 404:
						ToastUtils.showShortToast(ForGetPwdActivity.this, "没有找到此用户");
						break;
					default:
						ToastUtils.showShortToast(ForGetPwdActivity.this, "修改失败");
						break;
				}
				Log.e("TAG","tag"+ e.getMessage(), e);
				DialogUtils.dismiss();
			}
		});
	}

	/**
	 * Validates in order (password empty, confirmation empty, trimmed length 6 to 20, allowed
	 * characters, match) and toasts only the first failure.
	 */
	private boolean isPwd() {
		boolean valid = true;
		Pattern pt = Pattern.compile("^[0-9a-zA-Z_]+$");
		// The character pattern runs on the untrimmed text while length and match use trimmed
		// text, so " abcdef" passes the length check but fails here on the leading space.
		Matcher mt = pt.matcher(etPassword.getText().toString().toString());
		if (etPassword.getText().toString().trim().equals("")||etPassword.getText().toString().trim()==null) {
			valid = false;
			ToastUtils.showShortToast(this, "密码不能为空");
		}else if (etPassword2.getText().toString().trim().equals("")||etPassword2.getText().toString().trim()==null){
			valid = false;
			ToastUtils.showShortToast(this, "确认密码不能为空");
		} else if (etPassword.getText().toString().trim().length() < 6) {
			valid = false;
			ToastUtils.showShortToast(this, "密码长度不能小于6位");
		} else if (etPassword.getText().toString().trim().length() > 20) {
			valid = false;
			ToastUtils.showShortToast(this, "密码长度不能大于20");
		} else if (!mt.matches()) {
			valid = false;
			ToastUtils.showShortToast(this, "密码只允许是数字字母下划线");
		}else if (!etPassword.getText().toString().trim().equals(etPassword2.getText().toString().trim())){
			valid = false;
			ToastUtils.showShortToast(this, "两次密码输入不一致");
		}
		return valid;
	}
}

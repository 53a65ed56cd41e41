/*
 * Signs a user in through an external account and then into this app. A click sends the typed
 * account and password to a check endpoint. A plain "true" reply stores them, and getLoginUserInfo
 * then asks this app's server for matching local credentials, which loginTingke passes to
 * LoginManagerUtil off the main thread. loginOk loads the current user, sets a push alias and
 * opens MainActivity. A failed login falls back once to getLastLoginInfo, which looks the account
 * up by device ID and, failing that, hands off to a companion app.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Body;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.user.User;
import cn.edu.pellazo.lcell.listenlessionsmaster.network.BMHttpClient;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.DialogUtils;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.LoginManagerUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.TemplateManager;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.Util;
import cn.edu.pellazo.lcell.listenlessionsmaster.utils.SPUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.utils.ToastUtils;
import cn.edu.pellazo.lcell.service.CallbackAdapter;
import cn.edu.pellazo.lcell.service.ServiceException;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Set;

import org.apache.http.Header;
import org.json.JSONObject;

public class LiwanLoginActivity extends BaseActivity {
    public Button btnLogin;
    private EditText etName, etPassword;
    private ImageView ivShowPwd;

    /**
     * Whether the password is shown in plain text. It starts false to match the masking set in
     * initView and is flipped after each tap on the eye icon.
     */
    private boolean isShowPwd = false;
    /**
     * Set once the device-ID fallback has run for the current click, so loginOk calls
     * getLastLoginInfo at most once per click. onLoginClick clears it.
     */
    private boolean triedLastLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liwan_login);
        initView();
        initData();
    }

    public void initView() {
        ApplicationUtil.getInstance().addActivity(LiwanLoginActivity.this);
        btnLogin = (Button) findViewById(R.id.login_activity_login);
        etName = (EditText) findViewById(R.id.et_user_activity_login);
        etPassword = (EditText) findViewById(R.id.et_password_activity_login);
        ivShowPwd = (ImageView) findViewById(R.id.iv_show_password_liwan);
        etPassword.setTypeface(Typeface.DEFAULT);
        etPassword.setTransformationMethod(new PasswordTransformationMethod());

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLoginClick();
            }
        });

        ivShowPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the password is visible, switch back to masked dots and the hide icon.
                // Otherwise show the text with HideReturnsTransformationMethod and the display
                // icon.
                if (isShowPwd) {
                    ivShowPwd.setImageDrawable(getResources().getDrawable(R.drawable.icon_password_hide));
                    etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    // Changing the transformation method can move the cursor, so it is put back at
                    // the end of the text.
                    etPassword.setSelection(etPassword.getText().toString().length());
                } else {
                    ivShowPwd.setImageDrawable(getResources().getDrawable(R.drawable.icon_password_display));
                    etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    etPassword.setSelection(etPassword.getText().toString().length());
                }
                isShowPwd = !isShowPwd;
            }
        });
    }

    /**
     * Fills the form with whatever setUsername last stored, or empty strings on first launch.
     * After a device-ID login the stored password is empty, so only the name is filled.
     */
    private void initData() {
        String username = getLocalUsername();
        String localPwd = getLocalPassword();
        etName.setText(username);
        etPassword.setText(localPwd);
    }

    public void onLoginClick() {
        String username = etName.getText().toString();

        String password = etPassword.getText().toString();
        // Each manual attempt gets a fresh fallback chance (see loginOk).
        triedLastLogin = false;
        liwanLogin(username, password);
    }

    private void liwanLogin(String name, String password) {
        RequestParams requestParams = new RequestParams();
        requestParams.add("account", name);
        requestParams.add("password", password);

        // Only a body of exactly true counts as valid credentials. A 200 reply with any other body
        // shows an error toast, and a success callback with any other status code does nothing.
        BMHttpClient.postMethod("https://www.edu-portal.example/sso_um/user/check", requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                if (statusCode == 200) {
                    try {
                        String json = new String(bytes, "utf-8");
                        if (json.equals("true")) {
                            getLoginUserInfo(name);
                            // Credentials are saved only after the check passes, so a rejected
                            // attempt keeps the values stored earlier.
                            setUsername(name, password);
                        } else {
                            Toast.makeText(LiwanLoginActivity.this, "荔湾用户名或密码错误", Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                Toast.makeText(LiwanLoginActivity.this, "荔湾服务器访问失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Looks up the external account recorded for this device ID and user name. On success, the
     * result array's first element is itself a JSON string, and its SSONAME becomes the stored
     * username with an empty password before the chain continues in getLoginUserInfo. A false
     * success flag falls back to getLastLoginInfo. A parse error or a network failure only shows a
     * toast.
     */
    public void getLoginInfo(String username) {
        RequestParams requestParams = new RequestParams();
        requestParams.add("password", "YOUR_QUERY_PASSWORD");
        requestParams.add("adid", getImei());
        requestParams.add("ssouser", username);
        // The progress dialog is dismissed on every exit path of the handler below, including the
        // exception branch.
        DialogUtils.show(this);
        BMHttpClient.post("queryIOSLoginInfo.htm", requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                try {
                    DialogUtils.dismiss();
                    String json = new String(bytes, "utf-8");
                    JSONObject jsonQuery = new JSONObject(json);
                    if (jsonQuery.optBoolean("success", false)) {
                        appLog();
                        // Example: {"success":true,"result":["{\"SSONAME\":\"abc\"}"]} gives the
                        // username abc. A missing SSONAME gives an empty string.
                        String jsonUser = jsonQuery.getJSONArray("result").getString(0);
                        String username = new JSONObject(jsonUser).optString("SSONAME", "");
                        setUsername(username, "");
                        getLoginUserInfo(username);
                    } else {
                        getLastLoginInfo();
                    }
                } catch (Exception e) {
                    DialogUtils.dismiss();
                    ToastUtils.showShortToast(LiwanLoginActivity.this, "获取荔湾信息失败");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                DialogUtils.dismiss();
                ToastUtils.showShortToast(LiwanLoginActivity.this, "获取荔湾信息失败");
                Log.e("TAG", "!1");
            }
        });
    }

    /**
     * Maps an external account name to this app's own credentials. The request Body carries only
     * yhm, with password and username left blank, and the reply's username and password go
     * straight to loginTingke. On failure the dialog closes and a toast appears, and the chain
     * stops there.
     */
    public void getLoginUserInfo(final String username) {
        DialogUtils.show(this);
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
            public void onFailure(ServiceException e) {
                DialogUtils.dismiss();
                ToastUtils.showShortToast(LiwanLoginActivity.this, "获取账号信息失败");
                super.onFailure(e);
            }
        });
    }

    /**
     * Stores the pair under the keys read by getLocalUsername and getLocalPassword. Device-ID
     * lookups pass an empty password, which replaces any password saved earlier.
     */
    public void setUsername(String username, String password) {
        SPUtil.put(this, "liwanusername", username);
        SPUtil.put(this, "liwanuserpassword", password);
    }

    public String getLocalUsername() {
        String username = (String) SPUtil.get(this, "liwanusername", "");
        return username;
    }

    public String getLocalPassword() {
        String password = (String) SPUtil.get(this, "liwanuserpassword", "");
        return password;
    }

    /**
     * Last step of the fallback chain. If the companion app is not installed, a toast appears and
     * a VIEW intent opens the download address. If it is installed, the app is launched with this
     * app's identifier in a packageName extra, and then this process is killed, ending every
     * activity of this app.
     */
    public void openAppByPackageName() {
        if (!Util.isAppInstalled(this, "cn.net.gzlwedu.platform")) {
            ToastUtils.showShortToast(this, "请下载安装！");
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse("https://www.edu-portal.example/app/ydpt.apk");
            intent.setData(content_url);
            startActivity(intent);
        } else {
            Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage("cn.net.gzlwedu.platform");
            Bundle bundle = new Bundle();
            bundle.putString("packageName", "cn.edu.pellazo.lcell.listenlessionsmaster.liwan");
            LaunchIntent.putExtras(bundle);
            startActivity(LaunchIntent);
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }

    /**
     * Reads the device identifier from TelephonyManager. The requests below send it as adid and
     * deviceSerialno.
     */
    public String getImei() {
        TelephonyManager TM = (TelephonyManager) getSystemService(this.TELEPHONY_SERVICE);
        String imei = TM.getDeviceId();
        return imei;
    }

    /**
     * Queries the last external account that signed in on this device, keyed only by the device
     * ID. A true success flag logs the event, stores the result's SSONAME with an empty password
     * and continues to getLoginUserInfo. A false flag, a missing or malformed body, or a network
     * failure all end in openAppByPackageName.
     */
    public void getLastLoginInfo() {
        RequestParams requestParams = new RequestParams();
        requestParams.add("password", "YOUR_QUERY_PASSWORD");
        requestParams.add("adid", getImei());

        BMHttpClient.post("queryIOSLastLoginInfoByAdid.htm", requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                try {
                    String json = new String(bytes, "utf-8");
                    JSONObject jsonQuery = new JSONObject(json);
                    if (jsonQuery.optBoolean("success", false)) {
                        // appLog reads the stored username before setUsername below runs, so the
                        // log carries the name stored previously.
                        appLog();
                        JSONObject jsonObject = jsonQuery.optJSONObject("result");
                        String username = jsonObject.optString("SSONAME", "");
                        setUsername(username, "");
                        getLoginUserInfo(username);
                    } else {
                        openAppByPackageName();
                    }
                } catch (Exception e) {
                    openAppByPackageName();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                openAppByPackageName();
            }
        });
    }

    /**
     * Posts a usage record to a separate logging service through a new AsyncHttpClient with its
     * own full URL, not through BMHttpClient. Several fields are sent empty. Failures are ignored,
     * so logging never alters the login flow.
     */
    public void appLog() {
        RequestParams requestParams = new RequestParams();
        //应用编码
        requestParams.add("appCode", "demo");
        //手机平台
        requestParams.add("deviceType", "android");
        //手机操作系统版本
        requestParams.add("systemVersion", "");
        //手机序列号
        requestParams.add("deviceSerialno", getImei());
        //日志产生的用户名
        requestParams.add("username", getLocalUsername());
        //服务名称
        requestParams.add("serviceName", "");
        //服务类型
        requestParams.add("serviceType", "");
        //服务地址
        requestParams.add("serviceUrl", "");
        //服务参数
        requestParams.add("serviceParameters", "");
        //日志文本
        requestParams.add("logContent", "example");
        AsyncHttpClient client = new AsyncHttpClient();
        String url = "http://www.edu-portal.example/bmsapplog/app/servicelog/create";
        client.post(url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                try {
                    String json = new String(bytes, "utf-8");
                    JSONObject jsonobject = new JSONObject(json);
                    JSONObject objectResult = jsonobject.optJSONObject("result");

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {

            }
        });
    }
    /**
     * LoginManagerUtil.login runs in doInBackground, off the main thread. onPostExecute passes its
     * result to loginOk on the main thread, where UI work is allowed.
     */
    public void loginTingke(final String userName, final String pwd) {
        new AsyncTask<Void, Void, Boolean>() {

            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Void... args) {
                LoginManagerUtil loginManagerUtil = new LoginManagerUtil(userName, pwd);
                Boolean isSuccess = loginManagerUtil.login(LiwanLoginActivity.this);
                return isSuccess;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                loginOk(aBoolean);
            }
        }.execute();
    }

    /**
     * On true, loads /me, keeps the user in ApplicationUtil.user, fires /tingke/login without
     * waiting for it, sets the push alias and opens MainActivity. On false, retries once per click
     * through the device-ID lookup: after a click triedLastLogin is false, so the first failure
     * sets it and calls getLastLoginInfo, and a second failure in that chain shows the failure
     * toast.
     */
    public void loginOk(boolean aBoolean) {
        if (aBoolean) {
            TemplateManager.getAsync("/me", User.class, new CallbackAdapter<User>() {

                @Override
                public void onResponse(final User response) {
                    ApplicationUtil.user = response;
                    TemplateManager.postAsync("/tingke/login", null, String.class, new cn.edu.pellazo.lcell.service.Callback<String>() {
                        @Override
                        public void onResponse(String response) {
                        }

                        @Override
                        public void onFailure(ServiceException e) {

                        }
                    });

                    final Intent mainGoTo = new Intent(LiwanLoginActivity.this, MainActivity.class);

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The push alias is the user's id. It is set on its own thread, and
                            // the outcome reaches mAliasCallback.
                            JPushInterface.setAliasAndTags(getApplicationContext(), response.getId(), null, mAliasCallback);
                        }
                    }).start();
                    baseStartActivity(mainGoTo);
                    // Finishing removes the login screen, so pressing back in MainActivity does
                    // not return here.
                    finish();
                }

                @Override
                public void onFailure(ServiceException e) {
                    Log.e("TAG", e.getMessage(), e);
                    Toast.makeText(LiwanLoginActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                }
            });
        } else if (!triedLastLogin) {
            triedLastLogin = true;
            getLastLoginInfo();
        } else {
            Toast.makeText(LiwanLoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles the push alias result. Code 0 is logged as success. 6002, a timeout, schedules
     * another attempt through Util.setAliasLater with this same callback. Any other code is logged
     * as an error with no retry.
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

}

/*
 * Finishes a WeChat sign-in: the intent that WeChat starts this screen with goes through the app's
 * WeChat API, which calls onReq or onResp. A successful SendAuth answer starts two chained GET
 * requests through getJson. The first trades the answer's code for an access token and an openid,
 * and the second fetches the user's info. That info is posted on the default EventBus and the
 * screen closes. Any other answer closes the screen at once; an error reply or a failed request
 * also closes it, after a toast.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import cn.edu.pellazo.lcell.listenlessionsmaster.entity.event.WxUserInfo;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.ServerSetting;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * WeChat's callback screen: WeChat starts it with its answer to the SendAuth.Req that
 * LoginActivity sends. With the answer's code it gets an access token, then the user's info, from
 * WeChat's sign-in server, and posts the info (a WxUserInfo) that LoginActivity waits for.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String APP_ID = "YOUR_WX_APP_ID";
    private static final String APP_SECRET = "YOUR_WX_APP_SECRET";
    private static final String SNS_URL = "https://api.weixin.qq.com/sns/";

    /**
     * One client serves both requests of the chain.
     */
    private final AsyncHttpClient client = new AsyncHttpClient();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() pointing at the newest intent when the screen is reused.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        // An intent the API does not handle closes the screen at once.
        if (!ApplicationUtil.getInstance().getWxApi().handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests that WeChat sends to the app are not served; the screen just closes.
        finish();
    }

    /** A refused or cancelled sign-in just closes this screen. */
    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            // Only an answer of the sign-in type, with no error, is cast to SendAuth.Resp, and its
            // code starts the token request.
            getAccessToken(((SendAuth.Resp) resp).code);
        } else {
            finish();
        }
    }

    private void getAccessToken(String code) {
        getJson(SNS_URL + "oauth2/access_token?appid=" + APP_ID + "&secret=" + APP_SECRET
                + "&code=" + code + "&grant_type=authorization_code", new OnJson() {
            @Override
            public void onJson(JSONObject json) throws JSONException {
                // getString throws when a field is missing. The exception reaches the catch in
                // getJson, so the sign-in fails.
                getUserInfo(json.getString("access_token"), json.getString("openid"));
            }
        });
    }

    private void getUserInfo(String accessToken, String openid) {
        getJson(SNS_URL + "userinfo?access_token=" + accessToken + "&openid=" + openid, new OnJson() {
            @Override
            public void onJson(JSONObject json) throws JSONException {
                WxUserInfo info = new WxUserInfo();
                info.setOpenid(json.getString("openid"));
                // unionid is required too: a reply without it ends in the failure toast, and no
                // event is posted.
                info.setUnionid(json.getString("unionid"));
                // The event is posted before the screen finishes.
                EventBus.getDefault().post(info);
                finish();
            }
        });
    }

    /** WeChat's server answers errors with an "errcode"; they and failed calls end the sign-in. */
    private void getJson(String url, final OnJson onJson) {
        // The URL goes through ServerSetting.redirect before the request is made.
        client.get(ServerSetting.redirect(url), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                try {
                    // The body is read as UTF-8 JSON; a body that is not a JSON object lands in
                    // the catch.
                    JSONObject json = new JSONObject(new String(bytes, "utf-8"));
                    if (json.has("errcode")) {
                        fail();
                    } else {
                        onJson.onJson(json);
                    }
                } catch (Exception e) {
                    fail();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                fail();
            }
        });
    }

    private void fail() {
        // Shows a short toast, then closes the screen.
        Toast.makeText(this, "微信登录失败", Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Lets the callbacks throw JSONException, which the catch in getJson turns into fail().
     */
    private interface OnJson {
        void onJson(JSONObject json) throws JSONException;
    }
}

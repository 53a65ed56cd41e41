// Stand-in for WeChat's sign-in server (api.weixin.qq.com, not available here): trades the code
// that the WeChat app hands to the app for an access token, and the token for the user's info.
// Errors come as WeChat sends them: status 200 with {errcode, errmsg}.
package stubs.server;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

final class WechatApi {

    private final State state;

    WechatApi(State state) {
        this.state = state;
    }

    void register(Router router) {
        router.add("GET", "/sns/oauth2/access_token", this::accessToken);
        router.add("GET", "/sns/userinfo", this::userInfo);
    }

    private static void error(Call call, int code, String message) throws IOException {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("errcode", code);
        reply.put("errmsg", message);
        call.json(200, reply);
    }

    /** ?appid=&secret=&code=&grant_type=authorization_code → {access_token, openid, unionid, ...}. */
    private void accessToken(Call call) throws IOException {
        if (!state.wechatAppValid(call.query("appid"), call.query("secret"))) {
            error(call, 40125, "invalid appsecret");
            return;
        }
        if (!"authorization_code".equals(call.query("grant_type"))) {
            error(call, 40002, "invalid grant_type");
            return;
        }
        String token = state.wechatToken(call.query("code"));
        if (token == null) {
            error(call, 40029, "invalid code");
            return;
        }
        ObjectNode user = state.wechatUser(token);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("access_token", token);
        reply.put("expires_in", 7200);
        reply.put("openid", user.path("openid").asText());
        reply.put("scope", "snsapi_userinfo");
        reply.put("unionid", user.path("unionid").asText());
        call.json(200, reply);
    }

    /** ?access_token=&openid= → the user's info: openid, nickname, sex, headimgurl, unionid. */
    private void userInfo(Call call) throws IOException {
        ObjectNode user = state.wechatUser(call.query("access_token"));
        if (user == null || !user.path("openid").asText().equals(call.query("openid"))) {
            error(call, 40001, "invalid credential");
            return;
        }
        call.json(200, user);
    }
}

// Stand-in for the lessons backend (not available here): accounts reached through other sign-ins,
// the phones bound to a WeChat account (source=weixin) and district SSO names (source=liwan).
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class SocialApi {

    private final State state;

    SocialApi(State state) {
        this.state = state;
    }

    void register(Router router) {
        router.add("GET", StubServer.API_PATH + "/users/social/phoneinfo", this::phones);
        router.add("GET", StubServer.API_PATH + "/users/social/source", this::wechatAccount);
        router.add("POST", StubServer.API_PATH + "/users/social", this::social);
        router.add("GET", StubServer.API_PATH + "/users/inspection/phone", this::phoneBound);
        router.add("DELETE", StubServer.API_PATH + "/users/delete/social/phone", this::unbind);
    }

    /**
     * The login an app account gets through another sign-in: username (the name it logs in by:
     * a registered account has only its phone or email), password and phone.
     */
    static Map<String, String> account(ObjectNode user) {
        Map<String, String> account = new LinkedHashMap<>();
        account.put("username", user.path("username").asText(user.path("phone").asText(user.path("email").asText())));
        account.put("password", user.path("password").asText());
        account.put("phone", user.path("phone").asText(null));
        return account;
    }

    private boolean wechat(Call call) throws IOException {
        if ("weixin".equals(call.query("source"))) {
            return true;
        }
        call.error(404, "not_found", "Unknown source");
        return false;
    }

    /** A14: {phoneinfo: [...]}, the phones bound to the WeChat account ?sourceId= (its unionid). */
    private void phones(Call call) throws IOException {
        if (wechat(call)) {
            call.json(200, Collections.singletonMap("phoneinfo", state.wechatPhones(call.query("sourceId"))));
        }
    }

    /** A15: the account of the WeChat account's first bound phone; 404 while none is bound. */
    private void wechatAccount(Call call) throws IOException {
        if (!wechat(call)) {
            return;
        }
        List<String> phones = state.wechatPhones(call.query("sourceId"));
        ObjectNode user = phones.isEmpty() ? null : state.findUserBy("phone", phones.get(0));
        if (user == null) {
            call.error(404, "not_found", "No phone is bound");
            return;
        }
        call.json(200, account(user));
    }

    /**
     * A16: ?source=weixin binds the body's phone to the WeChat account (body id = unionid) and
     * answers the phone's account; ?source=liwan answers the account the body's SSO name (yhm)
     * maps to. 404 when there is no such account.
     */
    private void social(Call call) throws IOException {
        JsonNode body = Call.JSON.readTree(call.body());
        String source = call.query("source");
        ObjectNode user;
        if ("weixin".equals(source)) {
            String phone = body.path("phone").asText(null);
            user = body.path("id").asText("").isEmpty() ? null : state.findUserBy("phone", phone);
            if (user != null) {
                state.bindWechatPhone(body.get("id").asText(), phone);
            }
        } else if ("liwan".equals(source)) {
            user = state.liwanUser(body.path("yhm").asText(null));
        } else {
            user = null;
        }
        if (user == null) {
            call.error(404, "not_found", "No account for this sign-in");
            return;
        }
        Map<String, String> reply = account(user);
        if ("liwan".equals(source)) {
            reply.put("yhm", body.path("yhm").asText());
        }
        call.json(200, reply);
    }

    /** A17: the text {"binding": true|false}, whether any WeChat account has the phone. */
    private void phoneBound(Call call) throws IOException {
        if (wechat(call)) {
            call.text(200, Call.JSON.writeValueAsString(
                    Collections.singletonMap("binding", state.phoneBoundToWechat(call.query("phone")))));
        }
    }

    /** A18: unbinds ?phone= from the WeChat account ?sourceId=. */
    private void unbind(Call call) throws IOException {
        if (wechat(call)) {
            state.unbindWechatPhone(call.query("sourceId"), call.query("phone"));
            call.send(200, "text/plain", new byte[0]);
        }
    }
}

// Stand-in for the lessons backend (not available here): SMS codes ("sending" one keeps it in
// State, where a run or test reads it), checking them, and logging in by phone and code.
package stubs.server;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

final class SmsApi {

    private final State state;

    SmsApi(State state) {
        this.state = state;
    }

    void register(Router router) {
        router.add("POST", StubServer.API_PATH + "/users/verify_phone", this::send);
        router.add("GET", StubServer.API_PATH + "/users/verify_phone", this::check);
        router.add("POST", StubServer.API_PATH + "/users/login/phone", this::login);
    }

    /** A9: a new six-digit code for an 11-digit phone while SMS is available; {success}. */
    private void send(Call call) throws IOException {
        String phone = call.param("phone");
        boolean sent = state.smsAvailable() && phone != null && phone.matches("\\d{11}");
        if (sent) {
            state.sendSmsCode(phone);
        }
        call.json(200, Collections.singletonMap("success", sent));
    }

    /**
     * A10: ?detail=true answers {success, timeout}; otherwise {success: "true"|"false"}, with the
     * code itself when it is right and ?more=true (it then serves to reset a password).
     */
    private void check(Call call) throws IOException {
        String phone = call.param("phone");
        String code = call.param("code");
        boolean valid = state.smsCodeValid(phone, code);
        Map<String, Object> reply = new LinkedHashMap<>();
        if ("true".equals(call.query("detail"))) {
            reply.put("success", valid);
            reply.put("timeout", !valid && state.smsCodeExpired(phone));
        } else {
            reply.put("success", String.valueOf(valid));
            if (valid && "true".equals(call.query("more"))) {
                reply.put("code", code);
            }
        }
        call.json(200, reply);
    }

    /** A12: for a right code, {body: {username, password}} of the phone's account. */
    private void login(Call call) throws IOException {
        String phone = call.param("phone");
        if (!state.smsCodeValid(phone, call.param("code"))) {
            call.error(400, "invalid_code", "Wrong or expired code");
            return;
        }
        ObjectNode user = state.findUserBy("phone", phone);
        if (user == null) {
            call.error(404, "not_found", "No account has this phone");
            return;
        }
        call.json(200, Collections.singletonMap("body", SocialApi.account(user)));
    }
}

// Stand-in for the lessons backend (not available here): SMS codes. A code "sent" to a phone is
// kept in State instead, where a test reads it as the phone's owner would.
package stubs.server;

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
    }

    /** A9: a new six-digit code for ?phone=. */
    private void send(Call call) throws IOException {
        state.sendSmsCode(call.param("phone"));
        call.json(200, Collections.singletonMap("success", true));
    }

    /**
     * A10: ?detail=true answers whether ?code= is the phone's last code; ?detail=false&more=true
     * answers the code itself for the reset call, or 400 when it is wrong.
     */
    private void check(Call call) throws IOException {
        String code = call.query("code");
        boolean right = code != null && code.equals(state.lastSmsCode(call.query("phone")));
        Map<String, Object> reply = new LinkedHashMap<>();
        if ("true".equals(call.query("detail"))) {
            reply.put("success", right);
            reply.put("timeout", false);
        } else if (right) {
            reply.put("success", "true");
            reply.put("code", code);
        } else {
            call.error(400, "invalid_code", "Wrong code");
            return;
        }
        call.json(200, reply);
    }
}

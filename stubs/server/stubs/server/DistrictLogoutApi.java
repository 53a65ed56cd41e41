// Stand-in for the district portal's app server (not available here): deleteLoginInfo.htm, which
// forgets a device's single sign-on login when the user logs out.
package stubs.server;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

final class DistrictLogoutApi {

    private final State state;

    DistrictLogoutApi(State state) {
        this.state = state;
    }

    void register(Router router) {
        router.add("POST", "/app/deleteLoginInfo.htm", this::deleteLoginInfo);
    }

    /** Form password (the app's key for the portal), adid (the device) and ssouser. */
    private void deleteLoginInfo(Call call) throws IOException {
        if (!state.districtPasswordValid(call.param("password"))) {
            call.json(200, Collections.singletonMap("success", false));
            return;
        }
        Map<String, String> logout = new LinkedHashMap<>();
        logout.put("adid", call.param("adid"));
        logout.put("ssouser", call.param("ssouser"));
        state.recordDistrictLogout(logout);
        call.json(200, Collections.singletonMap("success", true));
    }
}

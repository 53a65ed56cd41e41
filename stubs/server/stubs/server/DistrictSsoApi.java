// Stand-in for the district's single sign-on server (not available here): checks a district
// account's password, posted as a form (account, password); the body is "true" or "false".
package stubs.server;

import java.io.IOException;

final class DistrictSsoApi {

    private final State state;

    DistrictSsoApi(State state) {
        this.state = state;
    }

    void register(Router router) {
        router.add("POST", "/sso_um/user/check", this::check);
    }

    private void check(Call call) throws IOException {
        call.text(200, String.valueOf(state.districtPasswordValid(call.param("account"), call.param("password"))));
    }
}

// Stand-in for the lessons backend (not available here): the OAuth2 token endpoint (password,
// client_credentials and refresh_token grants) and the account calls around logging in.
package stubs.server;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

final class AuthApi {

    private final State state;

    AuthApi(State state) {
        this.state = state;
    }

    void register(Router router) {
        router.add("POST", StubServer.TOKEN_PATH, this::token);
        router.add("GET", StubServer.API_PATH + "/me", this::me);
        router.add("POST", StubServer.API_PATH + "/tingke/login", this::tingkeLogin);
        router.add("GET", StubServer.API_PATH + "/user/check", this::check);
        router.add("GET", StubServer.API_PATH + "/users/record/login/error", this::failedLogins);
        router.add("DELETE", StubServer.API_PATH + "/users/delete/login/record", this::resetFailedLogins);
        router.add("GET", StubServer.API_PATH + "/users/verify_config", this::verifyConfig);
    }

    /** T1: the client authenticates by HTTP Basic or by client_id/client_secret parameters. */
    private void token(Call call) throws IOException {
        String clientId = call.param("client_id");
        String secret = call.param("client_secret");
        String authorization = call.header("Authorization");
        if (authorization != null && authorization.regionMatches(true, 0, "Basic ", 0, 6)) {
            String pair = new String(Base64.getDecoder().decode(authorization.substring(6).trim()),
                    StandardCharsets.UTF_8);
            int colon = pair.indexOf(':');
            clientId = colon < 0 ? pair : pair.substring(0, colon);
            secret = colon < 0 ? "" : pair.substring(colon + 1);
        }
        if (!state.clientValid(clientId, secret)) {
            call.error(401, "invalid_client", "Bad client credentials");
            return;
        }
        String grant = call.param("grant_type");
        State.Token token;
        if ("password".equals(grant)) {
            String login = call.param("username");
            ObjectNode user = state.checkPassword(login, call.param("password"));
            if (user == null) {
                if (login != null) {
                    state.recordFailedLogin(login);
                }
                call.error(400, "invalid_grant", "Bad credentials");
                return;
            }
            token = state.issueToken(clientId, user.get("id").asText());
        } else if ("client_credentials".equals(grant)) {
            token = state.issueToken(clientId, null);
        } else if ("refresh_token".equals(grant)) {
            token = state.refreshToken(clientId, call.param("refresh_token"));
            if (token == null) {
                call.error(400, "invalid_grant", "Invalid refresh token");
                return;
            }
        } else {
            call.error(400, "unsupported_grant_type", "Unsupported grant type: " + grant);
            return;
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("access_token", token.value);
        reply.put("token_type", "bearer");
        reply.put("expires_in", token.expiresIn());
        if (token.refreshToken != null) {
            reply.put("refresh_token", token.refreshToken);
        }
        reply.put("scope", "all");
        call.json(200, reply);
    }

    /** A1: the token's user, without the password; a client token has no user. */
    private void me(Call call) throws IOException {
        if (call.token.userId == null) {
            call.error(401, "unauthorized", "Full authentication is required to access this resource");
            return;
        }
        ObjectNode user = state.user(call.token.userId).deepCopy();
        user.remove("password");
        call.json(200, user);
    }

    /** A3: the app reports a login after reading /me. */
    private void tingkeLogin(Call call) throws IOException {
        if (call.token.userId != null) {
            state.recordLogin(call.token.userId);
        }
        call.text(200, "ok");
    }

    /** A5: the id of the user with the given username, phone, email or nickname; empty if none. */
    private void check(Call call) throws IOException {
        ObjectNode user = null;
        for (String field : new String[] {"username", "phone", "email", "nickname"}) {
            if (call.query(field) != null) {
                user = state.findUserBy(field, call.query(field));
                break;
            }
        }
        call.text(200, user == null ? "" : user.get("id").asText());
    }

    /** A6: how many password grants failed for this login string. */
    private void failedLogins(Call call) throws IOException {
        call.json(200, Collections.singletonMap("loginNum", state.failedLogins(call.query("loginString"))));
    }

    /** A7: clears the failed-login count once the captcha is solved. */
    private void resetFailedLogins(Call call) throws IOException {
        state.resetFailedLogins(call.query("q"));
        call.send(200, "text/plain", new byte[0]);
    }

    /** A8: whether codes can be sent by SMS. */
    private void verifyConfig(Call call) throws IOException {
        call.json(200, Collections.singletonMap("phone", String.valueOf(state.smsAvailable())));
    }
}

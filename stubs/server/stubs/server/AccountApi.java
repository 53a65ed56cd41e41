// Stand-in for the lessons backend (not available here): creating an account, resetting its
// password with an SMS code, and the user's own profile and photo.
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

final class AccountApi {

    static final String PHOTO_PATH = "/files/photos/";

    /** The fields PUT /me may change; id, user name, password and photo stay the server's. */
    private static final String[] PROFILE = {"nickname", "realname", "email", "phone", "description", "unit",
            "sex", "profession", "professionId", "province", "provinceId", "city", "cityId", "county", "countyId",
            "school", "schoolId", "period", "periodId", "subject", "subjectId", "publisher", "publisherId",
            "semester", "semesterId"};

    private final State state;

    AccountApi(State state) {
        this.state = state;
    }

    void register(Router router) {
        router.add("POST", StubServer.API_PATH + "/teachers", this::createTeacher);
        router.add("POST", StubServer.API_PATH + "/users/reset_password", this::resetPassword);
        router.add("PUT", StubServer.API_PATH + "/me", this::updateMe);
        router.add("POST", StubServer.API_PATH + "/photo", this::uploadPhoto);
        router.add("GET", PHOTO_PATH + "{name}", this::photo);
    }

    /** A13: a new account from {phone | email, password, realname, nickname}; 400 if taken. */
    private void createTeacher(Call call) throws IOException {
        JsonNode body = Call.JSON.readTree(call.body());
        String phone = body.path("phone").asText("");
        String email = body.path("email").asText("");
        String password = body.path("password").asText("");
        if ((phone.isEmpty() && email.isEmpty()) || password.isEmpty()) {
            call.error(400, "invalid_user", "A phone or an email and a password are needed");
            return;
        }
        if ((!phone.isEmpty() && state.findUserBy("phone", phone) != null)
                || (!email.isEmpty() && state.findUserBy("email", email) != null)) {
            call.error(400, "user_exists", "The phone or email is registered already");
            return;
        }
        ObjectNode user = Call.JSON.createObjectNode();
        for (String field : new String[] {"phone", "email", "password", "realname", "nickname"}) {
            if (!body.path(field).asText("").isEmpty()) {
                user.put(field, body.get(field).asText());
            }
        }
        ObjectNode reply = state.addUser(user).deepCopy();
        reply.remove("password");
        call.json(200, reply);
    }

    /** A11: ?phone=&code=&password= (or form fields); 404 for no such phone, 400 for a wrong code. */
    private void resetPassword(Call call) throws IOException {
        String phone = call.param("phone");
        String code = call.param("code");
        String password = call.param("password");
        ObjectNode user = state.findUserBy("phone", phone);
        if (user == null) {
            call.error(404, "not_found", "No user with this phone");
            return;
        }
        if (!state.smsCodeValid(phone, code) || password == null || password.isEmpty()) {
            call.error(400, "invalid_code", "Wrong code");
            return;
        }
        user.put("password", password);
        state.clearSmsCode(phone);
        call.text(200, "ok");
    }

    /** A2: stores the profile fields of the body; 400 if its phone or email is another user's. */
    private void updateMe(Call call) throws IOException {
        if (call.token.userId == null) {
            call.error(401, "unauthorized", "Full authentication is required to access this resource");
            return;
        }
        ObjectNode user = state.user(call.token.userId);
        JsonNode body = Call.JSON.readTree(call.body());
        for (String field : new String[] {"phone", "email"}) {
            String value = body.path(field).asText("");
            ObjectNode owner = value.isEmpty() ? null : state.findUserBy(field, value);
            if (owner != null && owner != user) {
                call.error(400, field + "_used", "The " + field + " belongs to another user");
                return;
            }
        }
        for (String field : PROFILE) {
            if (body.has(field)) {
                user.set(field, body.get(field));
            }
        }
        call.send(200, "text/plain", new byte[0]);
    }

    /** A4: the multipart part "file" becomes the user's photo, served at an absolute URL. */
    private void uploadPhoto(Call call) throws IOException {
        if (call.token.userId == null) {
            call.error(401, "unauthorized", "Full authentication is required to access this resource");
            return;
        }
        byte[] file = part(call.header("Content-Type"), call.body(), "file");
        if (file == null || file.length == 0) {
            call.error(400, "no_file", "The part \"file\" is missing");
            return;
        }
        String name = call.token.userId + "-" + System.nanoTime() + ".jpg";
        state.storePhoto(name, file);
        state.user(call.token.userId).put("photoMedium", "http://" + call.header("Host") + PHOTO_PATH + name);
        call.text(200, "ok");
    }

    private void photo(Call call) throws IOException {
        byte[] bytes = state.photo(call.vars.get("name"));
        if (bytes == null) {
            call.error(404, "not_found", null);
        } else {
            call.send(200, "image/jpeg", bytes);
        }
    }

    /** The content of the named part of a multipart/form-data body, or null. */
    static byte[] part(String contentType, byte[] body, String name) {
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            return null;
        }
        String boundary = contentType.substring(at + 9).split(";")[0].replace("\"", "").trim();
        // ISO-8859-1 maps each byte to one char, so indexes in the text are indexes in the body.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        for (int start = text.indexOf(delimiter); start >= 0; ) {
            int headersEnd = text.indexOf("\r\n\r\n", start);
            int next = text.indexOf("\r\n" + delimiter, start + delimiter.length());
            if (headersEnd < 0 || next < 0) {
                return null;
            }
            String headers = text.substring(start, headersEnd);
            if (headers.contains(" name=\"" + name + "\"")) {
                return text.substring(headersEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
            }
            start = next + 2;
        }
        return null;
    }
}

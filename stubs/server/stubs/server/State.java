// Stand-in for the lessons backend (not available here): the server's data, kept in memory and
// seeded from a JSON file (stubs/data/seed.json): client apps, user accounts, the area tree and
// the app version record, plus what requests change (tokens, login counts, SMS codes sent).
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class State {

    /** An access token; userId is null for a client_credentials token. */
    public static final class Token {
        public final String value;
        public final String refreshToken;
        public final String clientId;
        public final String userId;
        public final long expiresAt;

        Token(String value, String refreshToken, String clientId, String userId, long expiresAt) {
            this.value = value;
            this.refreshToken = refreshToken;
            this.clientId = clientId;
            this.userId = userId;
            this.expiresAt = expiresAt;
        }

        public long expiresIn() {
            return Math.max(0, (expiresAt - System.currentTimeMillis()) / 1000);
        }
    }

    private final Map<String, String> clients = new HashMap<>();
    private final ArrayNode users;
    private final ArrayNode areas;
    private final ObjectNode version;
    private final long tokenSeconds;
    private boolean smsAvailable;
    private final Map<String, Token> tokens = new HashMap<>();
    private final Map<String, Token> refreshTokens = new HashMap<>();
    private final Map<String, Integer> failedLogins = new HashMap<>();
    private final Map<String, Integer> logins = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final ArrayNode courses;
    private final List<ObjectNode> feedbacks = new ArrayList<>();
    private final List<Map<String, String>> districtLogouts = new ArrayList<>();
    private final String districtPassword;

    State(JsonNode seed) {
        for (Iterator<Map.Entry<String, JsonNode>> it = seed.path("clients").fields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> client = it.next();
            clients.put(client.getKey(), client.getValue().asText());
        }
        users = (ArrayNode) seed.get("users");
        areas = (ArrayNode) seed.get("areas");
        version = (ObjectNode) seed.get("version");
        tokenSeconds = seed.path("tokenSeconds").asLong(7200);
        smsAvailable = seed.path("smsAvailable").asBoolean();
        courses = seed.has("courses") ? (ArrayNode) seed.get("courses") : Call.JSON.createArrayNode();
        districtPassword = seed.path("districtPassword").asText();
    }

    public static State load(Path seedFile) throws IOException {
        return new State(Call.JSON.readTree(seedFile.toFile()));
    }

    synchronized boolean clientValid(String clientId, String secret) {
        return clientId != null && secret != null && secret.equals(clients.get(clientId));
    }

    /** The stored record of a user, password included; changes to it are seen by the server. */
    public synchronized ObjectNode user(String id) {
        return findUserBy("id", id);
    }

    /** The user whose field (e.g. "username", "phone", "email", "nickname") equals value, or null. */
    public synchronized ObjectNode findUserBy(String field, String value) {
        for (JsonNode user : users) {
            if (value != null && user.hasNonNull(field) && value.equals(user.get(field).asText())) {
                return (ObjectNode) user;
            }
        }
        return null;
    }

    /** The user who logs in with this username, phone or email and password, or null. */
    synchronized ObjectNode checkPassword(String login, String password) {
        for (String field : new String[] {"username", "phone", "email"}) {
            ObjectNode user = findUserBy(field, login);
            if (user != null) {
                return user.path("password").asText().equals(password) ? user : null;
            }
        }
        return null;
    }

    synchronized Token issueToken(String clientId, String userId) {
        String refresh = userId == null ? null : UUID.randomUUID().toString();
        return store(new Token(UUID.randomUUID().toString(), refresh, clientId, userId,
                System.currentTimeMillis() + tokenSeconds * 1000));
    }

    /** A new access token for the refresh token's user (the refresh token stays), or null. */
    synchronized Token refreshToken(String clientId, String refreshToken) {
        Token old = refreshToken == null ? null : refreshTokens.get(refreshToken);
        if (old == null || !old.clientId.equals(clientId)) {
            return null;
        }
        tokens.remove(old.value);
        return store(new Token(UUID.randomUUID().toString(), refreshToken, clientId, old.userId,
                System.currentTimeMillis() + tokenSeconds * 1000));
    }

    private Token store(Token token) {
        tokens.put(token.value, token);
        if (token.refreshToken != null) {
            refreshTokens.put(token.refreshToken, token);
        }
        return token;
    }

    /** The live token with this value, or null if unknown or expired. */
    public synchronized Token token(String value) {
        Token token = value == null ? null : tokens.get(value);
        return token == null || token.expiresAt <= System.currentTimeMillis() ? null : token;
    }

    public synchronized int failedLogins(String loginString) {
        Integer count = failedLogins.get(loginString);
        return count == null ? 0 : count;
    }

    synchronized void recordFailedLogin(String loginString) {
        failedLogins.put(loginString, failedLogins(loginString) + 1);
    }

    public synchronized void resetFailedLogins(String loginString) {
        failedLogins.remove(loginString);
    }

    /** How many times the user has reported a login (POST /tingke/login). */
    public synchronized int loginCount(String userId) {
        Integer count = logins.get(userId);
        return count == null ? 0 : count;
    }

    synchronized void recordLogin(String userId) {
        logins.put(userId, loginCount(userId) + 1);
    }

    public synchronized boolean smsAvailable() {
        return smsAvailable;
    }

    public synchronized void setSmsAvailable(boolean available) {
        smsAvailable = available;
    }

    /** "Sends" a new six-digit code to the phone: it is kept here instead. */
    synchronized String sendSmsCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        return code;
    }

    /** The last code "sent" to the phone, or null. */
    public synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** The area list: {id, name, parentId}, parentId null for provinces. */
    public ArrayNode areas() {
        return areas;
    }

    /** The app version record; a test may change e.g. "versionCode" on it. */
    public ObjectNode version() {
        return version;
    }

    /** Every listening record (course record) on the server; changes to them are kept. */
    public synchronized ArrayNode courses() {
        return courses;
    }

    /** The record with this id, or null. */
    public synchronized ObjectNode course(String id) {
        for (JsonNode course : courses) {
            if (id != null && id.equals(course.path("id").asText())) {
                return (ObjectNode) course;
            }
        }
        return null;
    }

    synchronized void replaceCourse(String id, ObjectNode course) {
        for (int i = 0; i < courses.size(); i++) {
            if (id.equals(courses.get(i).path("id").asText())) {
                courses.set(i, course);
            }
        }
    }

    synchronized void removeCourse(String id) {
        for (Iterator<JsonNode> it = courses.iterator(); it.hasNext(); ) {
            if (id.equals(it.next().path("id").asText())) {
                it.remove();
            }
        }
    }

    /** The users whose name, real name, nickname or user name holds the text (all for ""). */
    public synchronized List<ObjectNode> usersNamed(String text) {
        List<ObjectNode> found = new ArrayList<>();
        for (JsonNode user : users) {
            for (String field : new String[] {"name", "realname", "nickname", "username"}) {
                if (user.path(field).asText("").contains(text)) {
                    found.add((ObjectNode) user);
                    break;
                }
            }
        }
        return found;
    }

    synchronized void addFeedback(ObjectNode feedback) {
        feedbacks.add(feedback);
    }

    /** The feedback sent so far, oldest first. */
    public synchronized List<ObjectNode> feedbacks() {
        return new ArrayList<>(feedbacks);
    }

    synchronized boolean districtPasswordValid(String password) {
        return districtPassword.equals(password);
    }

    synchronized void recordDistrictLogout(Map<String, String> logout) {
        districtLogouts.add(logout);
    }

    /** The district logouts received ({adid, ssouser}), oldest first. */
    public synchronized List<Map<String, String>> districtLogouts() {
        return new ArrayList<>(districtLogouts);
    }
}

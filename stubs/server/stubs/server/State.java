// Stand-in for the lessons backend (not available here): the server's data, kept in memory and
// seeded from a JSON file (stubs/data/seed.json): client apps, user accounts, the area tree and
// the app version record, schools, outlines and professions, plus what requests change (tokens,
// login counts, SMS codes sent, new accounts, uploaded photos).
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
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
    private final ArrayNode schools;
    private final ObjectNode outlines;
    private final ArrayNode professions;
    private final Map<String, byte[]> photos = new HashMap<>();
    private int nextUserId = 20001;
    private final long tokenSeconds;
    private boolean smsAvailable;
    private final Map<String, Token> tokens = new HashMap<>();
    private final Map<String, Token> refreshTokens = new HashMap<>();
    private final Map<String, Integer> failedLogins = new HashMap<>();
    private final Map<String, Integer> logins = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    State(JsonNode seed) {
        for (Iterator<Map.Entry<String, JsonNode>> it = seed.path("clients").fields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> client = it.next();
            clients.put(client.getKey(), client.getValue().asText());
        }
        users = (ArrayNode) seed.get("users");
        areas = (ArrayNode) seed.get("areas");
        version = (ObjectNode) seed.get("version");
        schools = (ArrayNode) seed.get("schools");
        outlines = (ObjectNode) seed.get("outlines");
        professions = (ArrayNode) seed.get("professions");
        tokenSeconds = seed.path("tokenSeconds").asLong(7200);
        smsAvailable = seed.path("smsAvailable").asBoolean();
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

    /** Stores a new account under a new id and returns the stored record. */
    synchronized ObjectNode addUser(ObjectNode user) {
        user.put("id", String.valueOf(nextUserId++));
        users.add(user);
        return user;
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

    /** Forgets the phone's code once it has been used. */
    synchronized void clearSmsCode(String phone) {
        smsCodes.remove(phone);
    }

    synchronized void storePhoto(String name, byte[] bytes) {
        photos.put(name, bytes);
    }

    /** The bytes of an uploaded photo, or null. */
    public synchronized byte[] photo(String name) {
        return photos.get(name);
    }

    /** The area list: {id, name, parentId}, parentId null for provinces. */
    public ArrayNode areas() {
        return areas;
    }

    /** Schools: {id, name, province, city, county}, the last three area ids. */
    ArrayNode schools() {
        return schools;
    }

    /** Outline lists by kind ("periods", "subjects", ...): {id, name, of: [ids of parents]}. */
    ArrayNode outlines(String kind) {
        return (ArrayNode) outlines.path(kind);
    }

    /** Professions: {id, profession}. */
    ArrayNode professions() {
        return professions;
    }

    /** The app version record; a test may change e.g. "versionCode" on it. */
    public ObjectNode version() {
        return version;
    }
}

// Stand-in for the lessons backend (not available here): the server's data, kept in memory and
// seeded from a JSON file (stubs/data/seed.json): client apps, user accounts, the area tree and
// the app version record, schools, outlines and professions, plus what requests change (tokens,
// login counts, SMS codes sent, new accounts, uploaded photos).
// It also keeps the stand-in sign-in servers' data: WeChat's users and the district SSO accounts.
// Also the users' notices, the records held for the favourites and media files by id.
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
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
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
    private final ArrayNode courses;
    private final JsonNode textbooks;
    private final List<ObjectNode> feedbacks = new ArrayList<>();
    private final List<Map<String, String>> districtLogouts = new ArrayList<>();
    private final String districtPassword;
    private final ArrayNode scales;
    private final ArrayNode processScales;
    private final List<ObjectNode> notices = new ArrayList<>();
    private long nextNoticeId = 1;
    private final ArrayNode favoriteCourses;
    private final Map<String, byte[]> mediaFiles = new HashMap<>();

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
        loadSignIns(seed);
        courses = seed.has("courses") ? (ArrayNode) seed.get("courses") : Call.JSON.createArrayNode();
        textbooks = seed.path("textbooks");
        districtPassword = seed.path("districtPassword").asText();
        loadDesigns(seed);
        loadLessons(seed);
        scales = seed.has("scales") ? (ArrayNode) seed.get("scales") : Call.JSON.createArrayNode();
        processScales = seed.has("processScales") ? (ArrayNode) seed.get("processScales") : Call.JSON.createArrayNode();
        loadTaughtLessons(seed);
        skillQuestions = seed.path("skillQuestions");
        for (JsonNode notice : seed.path("notices")) {
            addNotice(notice.path("receiverId").asText(), notice.path("senderId").asText(),
                    notice.path("operation").asText(), (ObjectNode) notice.get("extras"));
        }
        favoriteCourses = seed.has("favoriteCourses") ? (ArrayNode) seed.get("favoriteCourses") : Call.JSON.createArrayNode();
        for (Iterator<Map.Entry<String, JsonNode>> it = seed.path("mediaFiles").fields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> file = it.next();
            mediaFiles.put(file.getKey(), java.util.Base64.getDecoder().decode(file.getValue().asText()));
        }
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
        smsSentAt.put(phone, System.currentTimeMillis());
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

    // Other sign-ins: how long an SMS code lives, WeChat's sign-in server (its apps, users, codes
    // and tokens), the phones bound to each WeChat account, and the district SSO's accounts with
    // the app accounts they map to.
    private final Map<String, Long> smsSentAt = new HashMap<>();
    private long smsCodeSeconds;
    private JsonNode wechatApps;
    private final Map<String, ObjectNode> wechatUsers = new HashMap<>();
    private final Map<String, String> wechatCodes = new HashMap<>();
    private final Map<String, String> wechatTokens = new HashMap<>();
    private final Map<String, List<String>> wechatPhones = new HashMap<>();
    private JsonNode districtAccounts;
    private JsonNode liwanAccounts;

    private void loadSignIns(JsonNode seed) {
        smsCodeSeconds = seed.path("smsCodeSeconds").asLong(300);
        wechatApps = seed.path("wechatApps");
        for (JsonNode user : seed.path("wechatUsers")) {
            wechatUsers.put(user.path("unionid").asText(), (ObjectNode) user);
        }
        for (Iterator<Map.Entry<String, JsonNode>> it = seed.path("wechatPhones").fields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> bound = it.next();
            for (JsonNode phone : bound.getValue()) {
                bindWechatPhone(bound.getKey(), phone.asText());
            }
        }
        districtAccounts = seed.path("districtAccounts");
        liwanAccounts = seed.path("liwanAccounts");
    }

    /** Whether code is the last one sent to the phone and has not expired. */
    synchronized boolean smsCodeValid(String phone, String code) {
        String sent = smsCodes.get(phone);
        return sent != null && sent.equals(code) && !smsCodeExpired(phone);
    }

    synchronized boolean smsCodeExpired(String phone) {
        Long sentAt = smsSentAt.get(phone);
        return sentAt != null && System.currentTimeMillis() - sentAt > smsCodeSeconds * 1000;
    }

    synchronized boolean wechatAppValid(String appId, String secret) {
        return appId != null && secret != null && secret.equals(wechatApps.path(appId).asText(null));
    }

    /**
     * The WeChat app's part: its user agrees to sign in to the app, and WeChat issues a one-time
     * code for it (null for an unknown user).
     */
    public synchronized String wechatCode(String unionid) {
        if (!wechatUsers.containsKey(unionid)) {
            return null;
        }
        String code = UUID.randomUUID().toString();
        wechatCodes.put(code, unionid);
        return code;
    }

    /** Trades a code for an access token of its user, or null if the code is unknown or used. */
    synchronized String wechatToken(String code) {
        String unionid = code == null ? null : wechatCodes.remove(code);
        if (unionid == null) {
            return null;
        }
        String token = UUID.randomUUID().toString();
        wechatTokens.put(token, unionid);
        return token;
    }

    /** The WeChat user's info for an access token, or null. */
    synchronized ObjectNode wechatUser(String token) {
        String unionid = token == null ? null : wechatTokens.get(token);
        return unionid == null ? null : wechatUsers.get(unionid);
    }

    /** The phones bound to a WeChat account, in the order they were bound. */
    public synchronized List<String> wechatPhones(String unionid) {
        List<String> phones = wechatPhones.get(unionid);
        return phones == null ? new ArrayList<String>() : new ArrayList<>(phones);
    }

    synchronized void bindWechatPhone(String unionid, String phone) {
        List<String> phones = wechatPhones.get(unionid);
        if (phones == null) {
            wechatPhones.put(unionid, phones = new ArrayList<>());
        }
        if (!phones.contains(phone)) {
            phones.add(phone);
        }
    }

    synchronized void unbindWechatPhone(String unionid, String phone) {
        List<String> phones = wechatPhones.get(unionid);
        if (phones != null) {
            phones.remove(phone);
        }
    }

    synchronized boolean phoneBoundToWechat(String phone) {
        for (List<String> phones : wechatPhones.values()) {
            if (phones.contains(phone)) {
                return true;
            }
        }
        return false;
    }

    synchronized boolean districtPasswordValid(String account, String password) {
        return account != null && password != null && password.equals(districtAccounts.path(account).asText(null));
    }

    /** The app account that a district SSO name maps to, or null. */
    synchronized ObjectNode liwanUser(String ssoName) {
        return ssoName == null ? null : user(liwanAccounts.path(ssoName).asText(null));
    }

    /** Every listening record (course record) on the server; changes to them are kept. */
    public synchronized ArrayNode courses() {
        return courses;
    }

    /** Where each unit sits in the textbooks (TextbookMap): period, subject, publisher, semester, course. */
    JsonNode textbooks() {
        return textbooks;
    }

    /** The record with this id (in the course list or a taught lesson), or null. */
    public synchronized ObjectNode course(String id) {
        for (JsonNode course : courses) {
            if (id != null && id.equals(course.path("id").asText())) {
                return (ObjectNode) course;
            }
        }
        ObjectNode lesson = lessonOf(id);
        for (JsonNode course : lesson == null ? Call.JSON.createArrayNode() : lesson.path("courseRecords")) {
            if (course.path("id").asText().equals(id)) {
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

    // Teaching designs (B1) by id.
    private JsonNode designs;

    private void loadDesigns(JsonNode seed) {
        designs = seed.path("designs");
    }

    /** The teaching design with this id, or null. */
    public synchronized ObjectNode design(String id) {
        JsonNode design = designs.get(id);
        return design instanceof ObjectNode ? (ObjectNode) design : null;
    }

    // Lessons, the invitations to listen to them and the units (catalogs) of the
    // textbooks: seeded under "lessons", "invites" and "catalogs"; the taught lessons with their
    // listeners' records ("taughtLessons") join the same lessons.
    private ArrayNode lessons;
    private ArrayNode invites;
    private ArrayNode catalogs;

    private void loadLessons(JsonNode seed) {
        lessons = seed.has("lessons") ? (ArrayNode) seed.get("lessons") : Call.JSON.createArrayNode();
        invites = seed.has("invites") ? (ArrayNode) seed.get("invites") : Call.JSON.createArrayNode();
        catalogs = seed.has("catalogs") ? (ArrayNode) seed.get("catalogs") : Call.JSON.createArrayNode();
    }

    /** Every invitation; changes to them are kept. */
    public synchronized ArrayNode invites() {
        return invites;
    }

    /** The invitation with this id, or null. */
    public synchronized ObjectNode invite(String id) {
        return byId(invites, id);
    }

    synchronized void removeInvite(String id) {
        int index = indexOf(invites, id);
        if (index >= 0) {
            invites.remove(index);
        }
    }

    /** Every lesson, each with its teacherId; changes to them are kept. */
    public synchronized ArrayNode lessons() {
        return lessons;
    }

    /**
     * The lesson with this id ({..., listeners: [user ids who entered it], courseRecords: [its
     * listeners' records]}), or null.
     */
    public synchronized ObjectNode lesson(String id) {
        return byId(lessons, id);
    }

    /** The records held for the lesson: its listeners' (courseRecords) and those uploaded with its id. */
    public synchronized List<JsonNode> recordsOf(String lessonId) {
        List<JsonNode> records = new ArrayList<>();
        ObjectNode lesson = lesson(lessonId);
        if (lesson != null) {
            lesson.path("courseRecords").forEach(records::add);
        }
        for (JsonNode course : courses) {
            if (course.path("lessonId").asText().equals(lessonId)) {
                records.add(course);
            }
        }
        return records;
    }

    /** Units of textbooks: {id, name, subject, publisher, semester}. */
    ArrayNode catalogs() {
        return catalogs;
    }

    private static ObjectNode byId(ArrayNode items, String id) {
        int index = indexOf(items, id);
        return index < 0 ? null : (ObjectNode) items.get(index);
    }

    private static int indexOf(ArrayNode items, String id) {
        for (int i = 0; i < items.size(); i++) {
            if (id != null && id.equals(items.get(i).path("id").asText())) {
                return i;
            }
        }
        return -1;
    }

    /** The scoring scales: the users' own (custom, with a creatorId) and the public built-in ones. */
    public synchronized ArrayNode scales() {
        return scales;
    }

    /** The process scales, each with its creatorId. */
    public synchronized ArrayNode processScales() {
        return processScales;
    }

    /** A fresh id with this prefix. */
    synchronized String newId(String prefix) {
        return prefix + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
    }

    // The coaches' reflections, the listening groups' texts, comments by object id, thumbs-up by
    // record and part, access requests and the emotion keywords.
    private ObjectNode reflections;
    private ObjectNode groups;
    private ObjectNode comments;
    private ArrayNode emotionWords;
    private final Map<String, Set<String>> thumbs = new HashMap<>();
    private final Map<String, List<String>> applications = new HashMap<>();
    private int nextCommentId = 1;

    private void loadTaughtLessons(JsonNode seed) {
        seed.path("taughtLessons").forEach(lessons::add);
        reflections = seed.has("reflections") ? (ObjectNode) seed.get("reflections") : Call.JSON.createObjectNode();
        groups = seed.has("groups") ? (ObjectNode) seed.get("groups") : Call.JSON.createObjectNode();
        comments = seed.has("comments") ? (ObjectNode) seed.get("comments") : Call.JSON.createObjectNode();
        emotionWords = seed.has("emotionWords") ? (ArrayNode) seed.get("emotionWords") : Call.JSON.createArrayNode();
    }

    /** The lesson that holds the record with this id, or null. */
    public synchronized ObjectNode lessonOf(String courseId) {
        for (JsonNode lesson : lessons) {
            for (JsonNode course : lesson.path("courseRecords")) {
                if (course.path("id").asText().equals(courseId)) {
                    return (ObjectNode) lesson;
                }
            }
        }
        return null;
    }

    synchronized void removeLesson(String id) {
        int index = indexOf(lessons, id);
        if (index >= 0) {
            lessons.remove(index);
        }
    }

    /** The coach's reflection on the lesson ({content, createTime, creatorId}), or null. */
    public synchronized ObjectNode reflection(String lessonId) {
        return reflections.hasNonNull(lessonId) ? (ObjectNode) reflections.get(lessonId) : null;
    }

    synchronized void putReflection(String lessonId, ObjectNode reflection) {
        reflections.set(lessonId, reflection);
    }

    /** The listening group's texts of the lesson ({advantage, discussing}, null when unwritten). */
    public synchronized ObjectNode group(String lessonId) {
        if (!groups.has(lessonId)) {
            groups.putObject(lessonId).putNull("advantage").putNull("discussing");
        }
        return (ObjectNode) groups.get(lessonId);
    }

    /** The comments on an object id, oldest first, each with its "replies" and "votes" ({userId: ±1}). */
    public synchronized ArrayNode comments(String oid) {
        if (!comments.has(oid)) {
            comments.putArray(oid);
        }
        return (ArrayNode) comments.get(oid);
    }

    synchronized String nextCommentId() {
        return "comment-" + nextCommentId++;
    }

    /** The users who thumbed the part of the record's evaluation up; changes are kept. */
    public synchronized Set<String> thumbs(String courseId, String part) {
        return thumbs.computeIfAbsent(courseId + "@" + part, key -> new LinkedHashSet<>());
    }

    synchronized void addApplication(String courseId, String userId) {
        applications.computeIfAbsent(courseId, key -> new ArrayList<>()).add(userId);
    }

    /** The users who asked to read the record, in order. */
    public synchronized List<String> applications(String courseId) {
        return new ArrayList<>(applications.getOrDefault(courseId, new ArrayList<String>()));
    }

    ArrayNode emotionWords() {
        return emotionWords;
    }

    /**
     * Makes a notice for the receiver (a comment, apply, pass or reject by the sender) with the
     * extras that point at what it is about; none when one comments on one's own. Answers it or null.
     */
    public synchronized ObjectNode addNotice(String receiverId, String senderId, String operation, ObjectNode extras) {
        if (receiverId == null || receiverId.equals(senderId)) {
            return null;
        }
        ObjectNode notice = Call.JSON.createObjectNode();
        notice.put("id", String.valueOf(nextNoticeId++));
        notice.put("receiverId", receiverId);
        notice.put("module", "friend");
        notice.put("type", "comment".equals(operation) ? "Notice" : "Verification");
        notice.put("operation", operation);
        notice.put("senderId", senderId);
        notice.put("read", false);
        notice.set("extras", extras == null ? Call.JSON.createObjectNode() : extras);
        notices.add(notice);
        return notice;
    }

    /** The notices made for this user, oldest first; changes to them are kept. */
    public synchronized List<ObjectNode> notices(String receiverId) {
        List<ObjectNode> found = new ArrayList<>();
        for (ObjectNode notice : notices) {
            if (notice.path("receiverId").asText().equals(receiverId)) {
                found.add(notice);
            }
        }
        return found;
    }

    /** Listening records held only for the favourites (not on the home list); changes are kept. */
    public synchronized ArrayNode favoriteCourses() {
        return favoriteCourses;
    }

    /** The bytes of a media file, or null. */
    public synchronized byte[] mediaFile(String id) {
        return mediaFiles.get(id);
    }

    public synchronized void putMediaFile(String id, byte[] bytes) {
        mediaFiles.put(id, bytes);
    }

    // The questioning-skill questions (S11), seeded under "skillQuestions".
    private JsonNode skillQuestions;

    public synchronized JsonNode skillQuestions() {
        return skillQuestions;
    }
}

// Stand-in for the lessons backend (not available here): the lessons a teacher taught, with the
// listeners' records and evaluations, the lesson's score and tags counted from them, the coach's
// reflection, recommended records, emotion-keyword suggestions and asking a record's author for
// access (L6-L12, K2, C8).
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class LessonApi {

    static final List<String> PARTS = Arrays.asList("advantage", "discuss", "introspection");

    private final State state;
    private final InviteApi invites;

    /** A lesson is shown with the ids of its invitations, which invites keeps. */
    LessonApi(State state, InviteApi invites) {
        this.state = state;
        this.invites = invites;
    }

    void register(Router router) {
        router.add("GET", StubServer.API_PATH + "/shangke/lessons/{id}", this::lesson);
        router.add("GET", StubServer.API_PATH + "/shangke/lesson/{id}", this::lesson);
        router.add("DELETE", StubServer.API_PATH + "/shangke/lessons/{id}", this::delete);
        router.add("GET", StubServer.API_PATH + "/shangke/my/lessons", this::mine);
        router.add("GET", StubServer.API_PATH + "/shangke/lessons/{id}/reflection", this::reflection);
        router.add("POST", StubServer.API_PATH + "/shangke/lessons/{id}/reflection", this::reflect);
        router.add("GET", StubServer.API_PATH + "/shangke/lessons/{id}/recommend/courses", this::recommend);
        router.add("GET", StubServer.API_PATH + "/tingke/word", this::words);
        router.add("POST", StubServer.API_PATH + "/tingke/courses/{id}/apply", this::apply);
    }

    /** L6, L7: a lesson with its teacher, invitations, records, their authors, evaluations and thumbs. */
    private void lesson(Call call) throws IOException {
        ObjectNode lesson = state.lesson(call.vars.get("id"));
        if (lesson == null) {
            call.error(404, "not_found", null);
        } else {
            call.json(200, invites.withInvites(render(call, lesson)));
        }
    }

    /** L8: the teacher deletes a lesson. */
    private void delete(Call call) throws IOException {
        ObjectNode lesson = taught(call);
        if (lesson != null) {
            state.removeLesson(lesson.path("id").asText());
            call.send(200, "text/plain", new byte[0]);
        }
    }

    /** L9: the lessons the token user taught, latest first, ten a page (page 1 first). */
    private void mine(Call call) throws IOException {
        List<ObjectNode> lessons = new ArrayList<>();
        synchronized (state) {
            for (JsonNode lesson : state.lessons()) {
                if (lesson.path("teacherId").asText().equals(call.token.userId)) {
                    lessons.add(render(call, lesson));
                }
            }
        }
        lessons.sort((a, b) -> Long.compare(b.path("teachingTime").asLong(), a.path("teachingTime").asLong()));
        call.json(200, CourseApi.page(call, lessons));
    }

    /** L10: the coach's reflection, or an empty answer when none is written. */
    private void reflection(Call call) throws IOException {
        ObjectNode reflection = state.reflection(call.vars.get("id"));
        if (state.lesson(call.vars.get("id")) == null) {
            call.error(404, "not_found", null);
        } else if (reflection == null) {
            call.send(200, "application/json;charset=UTF-8", new byte[0]);
        } else {
            ObjectNode shown = reflection.deepCopy();
            shown.set("creator", user(state, reflection.path("creatorId").asText()));
            call.json(200, shown);
        }
    }

    /** L11: the lesson's teacher writes (or rewrites) the reflection. */
    private void reflect(Call call) throws IOException {
        ObjectNode lesson = taught(call);
        if (lesson == null) {
            return;
        }
        String content = Call.JSON.readTree(call.body()).path("content").asText("");
        if (content.trim().isEmpty()) {
            call.error(400, "invalid_request", "empty reflection");
            return;
        }
        ObjectNode reflection = Call.JSON.createObjectNode();
        reflection.put("content", content);
        reflection.put("createTime", System.currentTimeMillis());
        reflection.put("creatorId", call.token.userId);
        state.putReflection(lesson.path("id").asText(), reflection);
        call.vars.put("id", lesson.path("id").asText());
        reflection(call);
    }

    /**
     * L12: records of other lessons and of the course list whose advantages hold the word ?ws=,
     * or (ws empty) any of this lesson's defects; readable ones only.
     */
    private void recommend(Call call) throws IOException {
        ObjectNode lesson = state.lesson(call.vars.get("id"));
        if (lesson == null) {
            call.error(404, "not_found", null);
            return;
        }
        List<String> words = new ArrayList<>();
        String ws = call.query("ws");
        if (ws != null && !ws.isEmpty()) {
            words.add(ws);
        } else {
            for (JsonNode word : counted(lesson, "defects")) {
                words.add(word.path("id").asText());
            }
        }
        List<ObjectNode> found = new ArrayList<>();
        synchronized (state) {
            List<JsonNode> records = new ArrayList<>();
            state.courses().forEach(records::add);
            for (JsonNode other : state.lessons()) {
                if (other != lesson) {
                    other.path("courseRecords").forEach(records::add);
                }
            }
            for (JsonNode record : records) {
                boolean fits = false;
                for (JsonNode word : record.path("advantages")) {
                    fits |= words.contains(word.path("id").asText());
                }
                if (fits && mayRead(call, record)) {
                    found.add((ObjectNode) record);
                }
            }
        }
        call.json(200, CourseApi.page(call, found));
    }

    /** K2: the emotion keywords that hold the text. */
    private void words(Call call) throws IOException {
        String name = call.query("name") == null ? "" : call.query("name");
        ArrayNode found = Call.JSON.createArrayNode();
        for (JsonNode word : state.emotionWords()) {
            if (word.asText().contains(name)) {
                found.add(word);
            }
        }
        call.json(200, found);
    }

    /** C8: the token user asks a record's author to let them read it; the author gets a notice. */
    private void apply(Call call) throws IOException {
        ObjectNode record = state.course(call.vars.get("id"));
        if (record == null) {
            call.error(404, "not_found", null);
            return;
        }
        state.addApplication(record.path("id").asText(), call.token.userId);
        ObjectNode extras = Call.JSON.createObjectNode().put("type", "apply").put("objectContent", record.path("title").asText());
        state.addNotice(record.path("creatorId").asText(null), call.token.userId, "apply", extras.put("time", System.currentTimeMillis()));
        call.json(200, true);
    }

    /** Whether the token user wrote the record, was let in, or the record is public. */
    static boolean mayRead(Call call, JsonNode record) {
        boolean let = false;
        for (JsonNode access : record.path("accessUsers")) {
            let |= access.path("userId").asText().equals(call.token.userId);
        }
        return let || record.path("creatorId").asText().equals(call.token.userId) || "Public".equals(record.path("access").asText());
    }

    /** A user as others see it (no password), or null. */
    static ObjectNode user(State state, String id) {
        ObjectNode user = state.user(id);
        return user == null ? null : (ObjectNode) user.deepCopy().without("password");
    }

    /** The lesson as the app reads it: teacher, records with authors and thumbs, score and tags. */
    private ObjectNode render(Call call, JsonNode lesson) {
        ObjectNode shown = ((ObjectNode) lesson).deepCopy();
        shown.set("teacher", user(state, lesson.path("teacherId").asText()));
        shown.put("qrCodeUrl", QrCodeApi.url(call, lesson.path("id").asText()));
        int total = 0;
        int scored = 0;
        for (JsonNode record : shown.path("courseRecords")) {
            ((ObjectNode) record).set("creator", user(state, record.path("creatorId").asText()));
            JsonNode evaluation = record.path("evaluation");
            if (evaluation.isObject()) {
                total += evaluation.path("totalScore").asInt();
                scored++;
                for (String part : PARTS) {
                    List<String> users = new ArrayList<>(state.thumbs(record.path("id").asText(), part));
                    ((ObjectNode) evaluation).put(part + "ThumbUps", users.size());
                    ((ObjectNode) evaluation).put(part + "Thumbed", users.contains(call.token.userId));
                }
            }
        }
        shown.put("score", scored == 0 ? "0" : String.valueOf(total / scored));
        shown.set("advantages", counted(lesson, "advantages"));
        shown.set("defects", counted(lesson, "defects"));
        return shown;
    }

    /** The words the records name under the field, each with the number of records naming it. */
    private static ArrayNode counted(JsonNode lesson, String field) {
        Map<String, ObjectNode> words = new LinkedHashMap<>();
        for (JsonNode record : lesson.path("courseRecords")) {
            for (JsonNode word : record.path(field)) {
                ObjectNode counted = words.computeIfAbsent(word.path("id").asText(), id -> ((ObjectNode) word).deepCopy().put("number", 0));
                counted.put("number", counted.path("number").asInt() + 1);
            }
        }
        return Call.JSON.createArrayNode().addAll(new ArrayList<JsonNode>(words.values()));
    }

    /** The path's lesson if the token user taught it; else the error is sent. */
    private ObjectNode taught(Call call) throws IOException {
        ObjectNode lesson = state.lesson(call.vars.get("id"));
        if (lesson == null) {
            call.error(404, "not_found", null);
            return null;
        }
        if (!lesson.path("teacherId").asText().equals(call.token.userId)) {
            call.error(403, "access_denied", null);
            return null;
        }
        return lesson;
    }
}

// Stand-in for the lessons backend (not available here): comments on an object ("oid": a lesson,
// "<lessonId>@reflection", "<evaluationId>@advantage|@discuss|@introspection") with their replies,
// votes, the replies pages of evaluation parts, the listening group of a lesson (members and
// texts) and thumbs-up on evaluation parts (M1-M13).
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class CommentApi {

    private static final String COMMON = StubServer.API_PATH + "/common/{module}/{oid}";

    private final State state;

    CommentApi(State state) {
        this.state = state;
    }

    void register(Router router) {
        router.add("GET", COMMON + "/comments", this::comments);
        router.add("POST", COMMON + "/comments", this::post);
        router.add("GET", COMMON + "/comments/{id}", this::thread);
        router.add("DELETE", COMMON + "/comments/{id}", this::delete);
        router.add("POST", COMMON + "/comments/{id}/replies", this::reply);
        router.add("POST", COMMON + "/comments/{id}/vote", this::vote);
        router.add("GET", COMMON + "/replies", this::replies);
        router.add("POST", COMMON + "/replies", this::post);
        router.add("POST", StubServer.API_PATH + "/object/replies", this::objectReplies);
        router.add("GET", StubServer.API_PATH + "/tingke/courses/groups", this::group);
        router.add("POST", StubServer.API_PATH + "/tingke/courses/groups", this::editGroup);
        router.add("PUT", StubServer.API_PATH + "/tingke/courses/{id}/thumbup", this::thumb);
        router.add("DELETE", StubServer.API_PATH + "/tingke/courses/{id}/thumbup", this::thumb);
    }

    /** M1: the object's comments the token user may see, each with its replies. */
    private void comments(Call call) throws IOException {
        ArrayNode content = Call.JSON.createArrayNode();
        synchronized (state) {
            for (JsonNode comment : state.comments(call.vars.get("oid"))) {
                if (visible(call, comment)) {
                    content.add(render(call, comment, true));
                }
            }
        }
        call.json(200, page(content));
    }

    /**
     * M2 and M8: a new comment (or reply on an evaluation part) by the token user, with a notice
     * for the owner of what it is on.
     */
    private void post(Call call) throws IOException {
        ObjectNode comment = written(call, null);
        if (comment != null) {
            comment.putArray("replies");
            comment.putObject("votes");
            synchronized (state) {
                state.comments(call.vars.get("oid")).add(comment);
            }
            state.addNotice(owner(call.vars.get("oid")), call.token.userId, "comment", notice(call, comment, comment));
            call.json(200, render(call, comment, true));
        }
    }

    /** M3: one comment with its replies (the thread that holds it, if it is a reply). */
    private void thread(Call call) throws IOException {
        ObjectNode[] found = find(call);
        if (found != null) {
            ObjectNode shown = render(call, found[0], true);
            shown.set("creator", user(found[0].path("creatorId").asText()));
            for (JsonNode reply : shown.path("replies")) {
                // the app reads a reply's users embedded here, having no context to look ids up in
                ((ObjectNode) reply).set("creator", user(((ObjectNode) reply).remove("creatorId").asText()));
                ((ObjectNode) reply).set("to", reply.hasNonNull("toId") ? user(((ObjectNode) reply).remove("toId").asText()) : null);
            }
            call.json(200, shown);
        }
    }

    /** M4: the author deletes a comment or a reply. */
    private void delete(Call call) throws IOException {
        ObjectNode[] found = find(call);
        if (found != null && mine(call, found[1])) {
            synchronized (state) {
                ArrayNode list = found[0] == found[1] ? state.comments(call.vars.get("oid")) : (ArrayNode) found[0].get("replies");
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i) == found[1]) {
                        list.remove(i);
                    }
                }
            }
            call.send(200, "text/plain", new byte[0]);
        }
    }

    /** M5: a reply to a comment or to a reply, kept in the thread, addressed to its author. */
    private void reply(Call call) throws IOException {
        ObjectNode[] found = find(call);
        if (found != null) {
            ObjectNode reply = written(call, found[1].path("creatorId").asText());
            if (reply != null) {
                synchronized (state) {
                    ((ArrayNode) found[0].get("replies")).add(reply);
                }
                state.addNotice(reply.path("toId").asText(), call.token.userId, "comment", notice(call, found[0], found[1]));
                call.json(200, render(call, reply, false));
            }
        }
    }

    /** M6: one vote per user, ?up=1 or ?down=1. */
    private void vote(Call call) throws IOException {
        ObjectNode[] found = find(call);
        if (found == null) {
            return;
        }
        ObjectNode votes = (ObjectNode) found[1].get("votes");
        if (votes == null || votes.has(call.token.userId) || (call.query("up") == null) == (call.query("down") == null)) {
            call.error(400, "invalid_request", "one vote, up or down");
            return;
        }
        votes.put(call.token.userId, call.query("up") != null ? 1 : -1);
        call.json(200, render(call, found[1], true));
    }

    /** M7: the replies on an evaluation part, as one page. */
    private void replies(Call call) throws IOException {
        call.json(200, flat(call, call.vars.get("oid")));
    }

    /** M9: a page of replies for each object id sent, in the order sent. */
    private void objectReplies(Call call) throws IOException {
        ArrayNode pages = Call.JSON.createArrayNode();
        for (JsonNode oid : Call.JSON.readTree(call.body())) {
            pages.add(flat(call, oid.asText()));
        }
        call.json(200, pages);
    }

    /** M10: the listening group of a lesson (?lid=) or of the lesson that holds a record (?cid=). */
    private void group(Call call) throws IOException {
        ObjectNode lesson = call.query("lid") != null ? state.lesson(call.query("lid")) : state.lessonOf(call.query("cid"));
        if (lesson == null) {
            call.error(404, "not_found", null);
            return;
        }
        ObjectNode group = state.group(lesson.path("id").asText()).deepCopy();
        ArrayNode members = group.putArray("members");
        ObjectNode all = group.putObject("allCourseRecords");
        ObjectNode seen = group.putObject("userCourseRecords");
        for (JsonNode record : lesson.path("courseRecords")) {
            String creator = record.path("creatorId").asText();
            if (!all.has(creator)) {
                members.add(user(creator));
            }
            all.put(creator, record.path("id").asText());
            if (LessonApi.mayRead(call, record)) {
                seen.put(creator, record.path("id").asText());
            }
        }
        call.json(200, group);
    }

    /** M11: a member or the lesson's teacher saves the group's texts (at most 1200 characters). */
    private void editGroup(Call call) throws IOException {
        JsonNode sent = Call.JSON.readTree(call.body());
        ObjectNode lesson = null;
        for (JsonNode crId : sent.path("allCourseRecords")) {
            lesson = lesson != null ? lesson : state.lessonOf(crId.asText());
        }
        if (lesson == null) {
            call.error(404, "not_found", null);
            return;
        }
        boolean member = lesson.path("teacherId").asText().equals(call.token.userId);
        for (JsonNode record : lesson.path("courseRecords")) {
            member |= record.path("creatorId").asText().equals(call.token.userId);
        }
        if (!member) {
            call.error(403, "access_denied", null);
            return;
        }
        if (sent.path("advantage").asText("").length() > 1200 || sent.path("discussing").asText("").length() > 1200) {
            call.error(400, "invalid_request", "at most 1200 characters");
            return;
        }
        ObjectNode group = state.group(lesson.path("id").asText());
        group.set("advantage", sent.path("advantage").isMissingNode() ? null : sent.get("advantage"));
        group.set("discussing", sent.path("discussing").isMissingNode() ? null : sent.get("discussing"));
        call.text(200, "true");
    }

    /** M12 (PUT) and M13 (DELETE): the token user thumbs a part of a record's evaluation up, or takes it back. */
    private void thumb(Call call) throws IOException {
        String object = call.query("object");
        if (state.course(call.vars.get("id")) == null || !LessonApi.PARTS.contains(object)) {
            call.error(404, "not_found", null);
            return;
        }
        Set<String> users = state.thumbs(call.vars.get("id"), object);
        if (call.method().equals("PUT") ? !users.add(call.token.userId) : !users.remove(call.token.userId)) {
            call.error(400, "invalid_request", "already so");
            return;
        }
        call.send(200, "text/plain", new byte[0]);
    }

    /** A comment from the body by the token user, or null after refusing an empty one. */
    private ObjectNode written(Call call, String toId) throws IOException {
        JsonNode sent = Call.JSON.readTree(call.body());
        if (sent.path("content").asText("").trim().isEmpty()) {
            call.error(400, "invalid_request", "empty comment");
            return null;
        }
        ObjectNode comment = Call.JSON.createObjectNode();
        comment.put("id", state.nextCommentId());
        comment.put("module", call.vars.get("module"));
        comment.put("content", sent.path("content").asText());
        comment.set("access", sent.path("access").isTextual() ? sent.get("access") : null);
        comment.put("creatorId", call.token.userId);
        comment.put("toId", toId);
        comment.put("created", System.currentTimeMillis());
        return comment;
    }

    /** {thread, comment} for the path's comment id, which may be a reply; else 404 is sent. */
    private ObjectNode[] find(Call call) throws IOException {
        String id = call.vars.get("id");
        synchronized (state) {
            for (JsonNode comment : state.comments(call.vars.get("oid"))) {
                if (comment.path("id").asText().equals(id) && visible(call, comment)) {
                    return new ObjectNode[] {(ObjectNode) comment, (ObjectNode) comment};
                }
                for (JsonNode reply : comment.path("replies")) {
                    if (reply.path("id").asText().equals(id)) {
                        return new ObjectNode[] {(ObjectNode) comment, (ObjectNode) reply};
                    }
                }
            }
        }
        call.error(404, "not_found", null);
        return null;
    }

    /** The extras of a notice about a reply in the thread to the comment: what it is on and where. */
    private ObjectNode notice(Call call, JsonNode thread, JsonNode comment) {
        String[] oid = call.vars.get("oid").split("@");
        ObjectNode extras = Call.JSON.createObjectNode();
        extras.put("type", oid.length == 1 ? "lesson" : oid[1].equals("reflection") ? "reflection" : "evaluation");
        extras.put("postId", thread.path("id").asText());
        extras.put(oid.length == 1 || oid[1].equals("reflection") ? "lessonId" : "evaluationId", oid[0]);
        extras.put("part", oid.length == 1 ? null : oid[1]);
        extras.put("objectContent", comment.path("content").asText());
        ObjectNode author = user(comment.path("creatorId").asText());
        extras.put("objectCreator", author == null ? null : author.path("realname").asText(null));
        extras.put("objectTime", comment.path("created").asLong());
        extras.put("time", System.currentTimeMillis());
        return extras;
    }

    /** The teacher of the lesson, or the author of the record of the evaluation, that the object id names; or null. */
    private String owner(String oid) {
        String[] parts = oid.split("@");
        if (parts.length == 1 || parts[1].equals("reflection")) {
            ObjectNode lesson = state.lesson(parts[0]);
            return lesson == null ? null : lesson.path("teacherId").asText(null);
        }
        List<JsonNode> records = new ArrayList<>();
        synchronized (state) {
            state.courses().forEach(records::add);
            state.lessons().forEach(lesson -> lesson.path("courseRecords").forEach(records::add));
        }
        for (JsonNode record : records) {
            if (record.path("evaluation").path("id").asText().equals(parts[0])) {
                return record.path("creatorId").asText(null);
            }
        }
        return null;
    }

    private boolean mine(Call call, JsonNode comment) throws IOException {
        if (!comment.path("creatorId").asText().equals(call.token.userId)) {
            call.error(403, "access_denied", null);
            return false;
        }
        return true;
    }

    /** Public (or unset) for all; Protected for its author and the lesson's teacher; Private for its author. */
    private boolean visible(Call call, JsonNode comment) {
        String access = comment.path("access").asText("Public");
        if (access.equals("Public") || comment.path("creatorId").asText().equals(call.token.userId)) {
            return true;
        }
        ObjectNode lesson = state.lesson(call.vars.get("oid").split("@")[0]);
        return access.equals("Protected") && lesson != null && lesson.path("teacherId").asText().equals(call.token.userId);
    }

    /** The comment as the app reads it: vote counts, the token user's vote, and its replies. */
    private ObjectNode render(Call call, JsonNode comment, boolean withReplies) {
        ObjectNode shown = ((ObjectNode) comment).deepCopy();
        shown.remove("votes");
        int up = 0;
        int down = 0;
        for (JsonNode vote : comment.path("votes")) {
            up += vote.asInt() > 0 ? 1 : 0;
            down += vote.asInt() < 0 ? 1 : 0;
        }
        shown.put("votesUp", up);
        shown.put("votesDown", down);
        JsonNode mine = comment.path("votes").get(call.token.userId);
        if (mine != null) {
            shown.putObject("vote").put("vote", mine.asInt());
        }
        shown.remove("replies");
        if (withReplies) {
            ArrayNode replies = shown.putArray("replies");
            for (JsonNode reply : comment.path("replies")) {
                replies.add(render(call, reply, false));
            }
        }
        return shown;
    }

    /** The object's comments and their replies in one list, oldest thread first. */
    private ObjectNode flat(Call call, String oid) {
        ArrayNode content = Call.JSON.createArrayNode();
        synchronized (state) {
            for (JsonNode comment : state.comments(oid)) {
                content.add(render(call, comment, false));
                for (JsonNode reply : comment.path("replies")) {
                    content.add(render(call, reply, false));
                }
            }
        }
        return page(content);
    }

    /** A page of all the comments, its context holding their authors and addressees. */
    private ObjectNode page(ArrayNode content) {
        Set<String> ids = new LinkedHashSet<>();
        for (JsonNode comment : content) {
            ids.add(comment.path("creatorId").asText(null));
            ids.add(comment.path("toId").asText(null));
            for (JsonNode reply : comment.path("replies")) {
                ids.add(reply.path("creatorId").asText(null));
                ids.add(reply.path("toId").asText(null));
            }
        }
        ObjectNode page = Call.JSON.createObjectNode();
        page.set("content", content);
        ArrayNode users = page.putObject("context").putArray("users");
        for (String id : ids) {
            if (id != null && state.user(id) != null) {
                users.add(user(id));
            }
        }
        page.put("number", 1);
        page.put("numberOfElements", content.size());
        page.put("totalElements", content.size());
        page.put("totalPages", 1);
        return page;
    }

    private ObjectNode user(String id) {
        return LessonApi.user(state, id);
    }
}

// Stand-in for the lessons backend (not available here): the invitations to listen to a lesson
// (the list, one invitation, the check before deleting, deleting, accepting), the ids of a
// lesson's invitations when the lesson is shown, and the units (catalogs) of the textbooks.
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;

final class InviteApi {

    private final State state;

    InviteApi(State state) {
        this.state = state;
    }

    void register(Router router) {
        router.add("GET", StubServer.API_PATH + "/tingke/invites", this::list);
        router.add("GET", StubServer.API_PATH + "/tingke/invites/{id}", this::one);
        router.add("GET", StubServer.API_PATH + "/tingke/invites/{id}/check", this::check);
        router.add("DELETE", StubServer.API_PATH + "/tingke/invite/{id}", this::delete);
        router.add("PUT", StubServer.API_PATH + "/tingke/invites/{id}/receive", this::receive);
        router.add("GET", StubServer.API_PATH + "/catalogs", this::catalogs);
    }

    /**
     * L1: the token user's invitations, current ones (?invalidation=false) or those canceled or
     * over (true), in one page; its context holds the users they name.
     */
    private void list(Call call) throws IOException {
        boolean invalid = Boolean.parseBoolean(call.query("invalidation"));
        ObjectNode page = Call.JSON.createObjectNode();
        ArrayNode content = page.putArray("content");
        ObjectNode context = page.putObject("context");
        ArrayNode users = context.putArray("users");
        context.putArray("designs");
        synchronized (state) {
            for (JsonNode invite : state.invites()) {
                if (invite.path("inviteeId").asText().equals(call.token.userId) && invalid == (stateOf(invite) != null)) {
                    ObjectNode item = invite.deepCopy();
                    item.put("state", stateOf(invite));
                    item.put("qrCodeUrl", QrCodeApi.url(call, invite.path("lessonId").asText()));
                    content.add(item);
                    for (String field : new String[] {"inviterId", "inviteeId", "lessonTeacherId"}) {
                        addUser(users, invite.path(field).asText(null));
                    }
                }
            }
        }
        page.put("number", 1);
        page.put("numberOfElements", content.size());
        page.put("totalElements", content.size());
        page.put("totalPages", 1);
        call.json(200, page);
    }

    /** L2: one of the user's invitations with its inviter and lesson teacher. */
    private void one(Call call) throws IOException {
        ObjectNode invite = mine(call);
        if (invite != null) {
            ObjectNode reply = invite.deepCopy();
            reply.set("inviter", user(invite.path("inviterId").asText(null)));
            reply.set("lessonTeacher", user(invite.path("lessonTeacherId").asText(null)));
            reply.put("qrCodeUrl", QrCodeApi.url(call, invite.path("lessonId").asText()));
            call.json(200, reply);
        }
    }

    /** L3: {"flag": true} while no teacher has entered the invitation's lesson. */
    private void check(Call call) throws IOException {
        ObjectNode invite = mine(call);
        if (invite != null) {
            call.text(200, "{\"flag\":" + !listened(invite) + "}");
        }
    }

    /** L4: deletes the invitation, refused once a teacher has entered its lesson. */
    private void delete(Call call) throws IOException {
        ObjectNode invite = mine(call);
        if (invite != null && listened(invite)) {
            call.error(409, "conflict", "a teacher has listened");
        } else if (invite != null) {
            state.removeInvite(invite.path("id").asText());
            call.send(200, "text/plain", new byte[0]);
        }
    }

    /** L5: the invitee accepts and enters the lesson; refused when it was canceled or is over. */
    private void receive(Call call) throws IOException {
        ObjectNode invite = mine(call);
        ObjectNode lesson = invite == null ? null : state.lesson(invite.path("lessonId").asText());
        if (invite != null && (stateOf(invite) != null || lesson == null)) {
            call.error(409, "conflict", "the lesson was closed");
        } else if (invite != null) {
            synchronized (state) {
                invite.put("received", true);
                ((ArrayNode) lesson.get("listeners")).add(call.token.userId);
            }
            call.send(200, "text/plain", new byte[0]);
        }
    }

    /** The lesson as shown (L6) with the ids of its invitations instead of its listeners. */
    ObjectNode withInvites(ObjectNode lesson) {
        lesson.remove("listeners");
        ArrayNode ids = lesson.putArray("invites");
        synchronized (state) {
            for (JsonNode invite : state.invites()) {
                if (invite.path("lessonId").asText().equals(lesson.path("id").asText())) {
                    ids.addObject().put("id", invite.path("id").asText());
                }
            }
        }
        return lesson;
    }

    /** D11: a page of units of ?subject=&publisher=&semester= (an empty id leaves that open). */
    private void catalogs(Call call) throws IOException {
        ObjectNode page = Call.JSON.createObjectNode();
        ArrayNode content = page.putArray("content");
        for (JsonNode catalog : state.catalogs()) {
            boolean in = true;
            for (String level : new String[] {"subject", "publisher", "semester"}) {
                String id = call.query(level);
                in &= id == null || id.isEmpty() || id.equals(catalog.path(level).asText());
            }
            if (in) {
                content.addObject().put("id", catalog.path("id").asText()).put("name", catalog.path("name").asText());
            }
        }
        page.put("number", 1);
        page.put("totalElements", content.size());
        page.put("totalPages", 1);
        call.json(200, page);
    }

    /** The path's invitation if the token user was invited or invited; else the error is sent. */
    private ObjectNode mine(Call call) throws IOException {
        ObjectNode invite = state.invite(call.vars.get("id"));
        String user = call.token.userId;
        if (invite == null || user == null
                || !user.equals(invite.path("inviteeId").asText()) && !user.equals(invite.path("inviterId").asText())) {
            call.error(404, "not_found", null);
            return null;
        }
        return invite;
    }

    /** "canceled" or "over" (the lesson has expired), or null for an invitation still open. */
    private String stateOf(JsonNode invite) {
        String stored = invite.path("state").asText(null);
        if (stored != null) {
            return stored;
        }
        ObjectNode lesson = state.lesson(invite.path("lessonId").asText());
        return lesson != null && lesson.path("expired").asLong(Long.MAX_VALUE) < System.currentTimeMillis() ? "over" : null;
    }

    private boolean listened(JsonNode invite) {
        ObjectNode lesson = state.lesson(invite.path("lessonId").asText());
        return lesson != null && lesson.path("listeners").size() > 0;
    }

    private ObjectNode user(String id) {
        ObjectNode user = id == null ? null : state.user(id);
        return user == null ? null : (ObjectNode) user.deepCopy().without("password");
    }

    private void addUser(ArrayNode users, String id) {
        for (JsonNode user : users) {
            if (user.path("id").asText().equals(id)) {
                return;
            }
        }
        ObjectNode user = user(id);
        if (user != null) {
            users.add(user);
        }
    }
}

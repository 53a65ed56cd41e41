// Stand-in for the lessons backend (not available here): scoring scales (S1-S5) and the user's
// process scales (S6, S10). A user's own scales carry its creatorId; built-in ones have none.
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class ScaleApi {

    private final State state;

    ScaleApi(State state) {
        this.state = state;
    }

    void register(Router router) {
        router.add("GET", StubServer.API_PATH + "/tingke/my/scales", this::mine);
        router.add("GET", StubServer.API_PATH + "/tingke/scales", this::shared);
        router.add("GET", StubServer.API_PATH + "/tingke/scales/check", this::check);
        router.add("POST", StubServer.API_PATH + "/tingke/scales/", this::save);
        router.add("DELETE", StubServer.API_PATH + "/tingke/scales/{id}", call -> delete(call, state.scales()));
        router.add("GET", StubServer.API_PATH + "/tingke/my/process/scales", this::mineProcess);
        router.add("DELETE", StubServer.API_PATH + "/tingke/process/scales/{id}", call -> delete(call, state.processScales()));
    }

    /** S1: the token user's scales, of one subject when ?subject= names one. */
    private void mine(Call call) throws IOException {
        List<JsonNode> found = new ArrayList<>();
        synchronized (state) {
            for (JsonNode scale : state.scales()) {
                if (owner(call, scale) && ofSubject(call, scale)) {
                    found.add(scale);
                }
            }
        }
        call.json(200, page(found));
    }

    /** S2: the scales everyone may use: the built-in ones and the public ones, of the subject. */
    private void shared(Call call) throws IOException {
        List<JsonNode> found = new ArrayList<>();
        synchronized (state) {
            for (JsonNode scale : state.scales()) {
                if ((!scale.path("custom").asBoolean() || scale.path("open").asBoolean()) && ofSubject(call, scale)) {
                    found.add(scale);
                }
            }
        }
        call.json(200, page(found));
    }

    /** S3: 200 when the user has no scale of this name; 409 when the name is taken. */
    private void check(Call call) throws IOException {
        String name = call.query("name");
        synchronized (state) {
            for (JsonNode scale : state.scales()) {
                if (owner(call, scale) && scale.path("name").asText().equals(name)) {
                    call.error(409, "name_taken", name);
                    return;
                }
            }
        }
        call.text(200, "");
    }

    /** S4: keeps the scale sent (a new one, or the user's own one again) with ids for its items. */
    private void save(Call call) throws IOException {
        ObjectNode scale = (ObjectNode) Call.JSON.readTree(call.body());
        if (scale.path("name").asText("").trim().isEmpty()) {
            call.error(400, "invalid_request", "name");
            return;
        }
        synchronized (state) {
            ObjectNode old = find(state.scales(), scale.path("id").asText(null));
            if (old != null && !owner(call, old)) {
                call.error(403, "access_denied", null);
                return;
            }
            if (old == null) {
                scale.put("id", state.newId("scale-"));
                scale.put("createTime", System.currentTimeMillis());
                state.scales().add(scale);
            } else {
                state.scales().set(indexOf(state.scales(), old), scale);
            }
            scale.put("creatorId", call.token.userId);
            for (JsonNode item : scale.path("scaleItems")) {
                if (item.path("id").asText("").isEmpty()) {
                    ((ObjectNode) item).put("id", state.newId("scale-item-"));
                }
                ((ObjectNode) item).put("scaleId", scale.path("id").asText());
            }
        }
        call.json(200, scale);
    }

    /** S6: the token user's process scales. */
    private void mineProcess(Call call) throws IOException {
        List<JsonNode> found = new ArrayList<>();
        synchronized (state) {
            for (JsonNode scale : state.processScales()) {
                if (owner(call, scale)) {
                    found.add(scale);
                }
            }
        }
        call.json(200, page(found));
    }

    /** S5, S10: the owner deletes a scale. */
    private void delete(Call call, ArrayNode scales) throws IOException {
        synchronized (state) {
            ObjectNode scale = find(scales, call.vars.get("id"));
            if (scale == null) {
                call.error(404, "not_found", null);
            } else if (!owner(call, scale)) {
                call.error(403, "access_denied", null);
            } else {
                for (Iterator<JsonNode> it = scales.iterator(); it.hasNext(); ) {
                    if (it.next() == scale) {
                        it.remove();
                    }
                }
                call.send(200, "text/plain", new byte[0]);
            }
        }
    }

    private static boolean owner(Call call, JsonNode scale) {
        return call.token.userId != null && call.token.userId.equals(scale.path("creatorId").asText(null));
    }

    private static boolean ofSubject(Call call, JsonNode scale) {
        String subject = call.query("subject");
        return subject == null || subject.isEmpty() || subject.equals(scale.path("subjectId").asText());
    }

    private static ObjectNode find(ArrayNode scales, String id) {
        for (JsonNode scale : scales) {
            if (id != null && id.equals(scale.path("id").asText())) {
                return (ObjectNode) scale;
            }
        }
        return null;
    }

    private static int indexOf(ArrayNode scales, JsonNode scale) {
        for (int i = 0; i < scales.size(); i++) {
            if (scales.get(i) == scale) {
                return i;
            }
        }
        return -1;
    }

    /** All the items on one page; the context holds their creators. */
    private ObjectNode page(List<JsonNode> items) {
        ObjectNode page = Call.JSON.createObjectNode();
        page.putArray("content").addAll(items);
        ArrayNode users = page.putObject("context").putArray("users");
        for (JsonNode item : items) {
            ObjectNode creator = state.user(item.path("creatorId").asText(null));
            if (creator != null) {
                users.add(creator.deepCopy().without("password"));
            }
        }
        page.put("number", 1);
        page.put("numberOfElements", items.size());
        page.put("totalElements", items.size());
        page.put("totalPages", 1);
        return page;
    }
}

// Stand-in for the lessons backend (not available here): scoring scales (S1-S5) and the user's
// process scales (S6-S10). A user's own scales carry its creatorId; built-in ones have none.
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
        router.add("GET", StubServer.API_PATH + "/tingke/process/scales", this::searchProcess);
        router.add("POST", StubServer.API_PATH + "/tingke/process/scales/", call -> saveProcess(call, null));
        router.add("PUT", StubServer.API_PATH + "/tingke/process/scales/{id}", call -> saveProcess(call, call.vars.get("id")));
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

    /**
     * S7: the process scales whose name holds ?q=, of those the user may use: its own and the public
     * ones; ?page= (1 first) and ?size= pick the part asked for.
     */
    private void searchProcess(Call call) throws IOException {
        List<JsonNode> found = new ArrayList<>();
        String q = call.query("q");
        synchronized (state) {
            for (JsonNode scale : state.processScales()) {
                if ((owner(call, scale) || scale.path("open").asBoolean()) && scale.path("name").asText().contains(q == null ? "" : q)) {
                    found.add(scale);
                }
            }
        }
        int size = call.queryNumber("size", 10);
        int from = (call.queryNumber("page", 1) - 1) * size;
        call.json(200, page(found.subList(Math.min(from, found.size()), Math.min(from + size, found.size()))));
    }

    /**
     * S8 (id null): keeps a new process scale of the user; S9: the owner's scale of that id is
     * replaced by the one sent. Questions and options get their ids.
     */
    private void saveProcess(Call call, String id) throws IOException {
        ObjectNode scale = (ObjectNode) Call.JSON.readTree(call.body());
        synchronized (state) {
            ObjectNode old = find(state.processScales(), id);
            if (id != null && old == null) {
                call.error(404, "not_found", null);
                return;
            }
            if (old != null && !owner(call, old)) {
                call.error(403, "access_denied", null);
                return;
            }
            if (old == null) {
                scale.put("id", state.newId("process-"));
                state.processScales().add(scale);
            } else {
                scale.put("id", id);
                state.processScales().set(indexOf(state.processScales(), old), scale);
            }
            scale.put("creatorId", call.token.userId);
            scale.put("custom", true);
            for (JsonNode question : scale.path("question")) {
                ((ObjectNode) question).put("processScaleId", scale.path("id").asText());
                if (question.path("id").asText("").isEmpty()) {
                    ((ObjectNode) question).put("id", state.newId("process-question-"));
                }
                for (JsonNode option : question.path("options")) {
                    ((ObjectNode) option).put("questionId", question.path("id").asText());
                    if (option.path("id").asText("").isEmpty()) {
                        ((ObjectNode) option).put("id", state.newId("process-option-"));
                    }
                }
            }
        }
        if (id == null) {
            call.json(200, scale);
        } else {
            call.send(200, "text/plain", new byte[0]);
        }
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

// Stand-in for the lessons backend (not available here): the lists the profile pickers show,
// schools, periods, subjects, publishers, grades and professions.
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.Locale;

final class OutlineApi {

    private final State state;

    OutlineApi(State state) {
        this.state = state;
    }

    void register(Router router) {
        router.add("GET", StubServer.API_PATH + "/schools", call -> schools(call, ""));
        router.add("GET", StubServer.API_PATH + "/schools/byname", call -> schools(call, call.query("q")));
        router.add("GET", StubServer.API_PATH + "/shangke/outlines/periods", call -> outlines(call, "periods", null));
        router.add("GET", StubServer.API_PATH + "/outlines/codes/subjects", call -> outlines(call, "subjects", "period"));
        router.add("GET", StubServer.API_PATH + "/shangke/outlines/publishers", call -> outlines(call, "publishers", "subject"));
        router.add("GET", StubServer.API_PATH + "/outlines/codes/semesters", call -> outlines(call, "semesters", "period"));
        router.add("GET", StubServer.API_PATH + "/professions", call -> call.json(200, state.professions()));
    }

    /**
     * D5, D6: the schools in ?province=&city=&county= (an empty or 0 id leaves that level open)
     * whose name holds the text, each with its areas as {id, name}.
     */
    private void schools(Call call, String text) throws IOException {
        ArrayNode reply = Call.JSON.createArrayNode();
        for (JsonNode school : state.schools()) {
            boolean in = school.path("name").asText().toLowerCase(Locale.ROOT)
                    .contains(text == null ? "" : text.trim().toLowerCase(Locale.ROOT));
            for (String level : new String[] {"province", "city", "county"}) {
                String id = call.query(level);
                in &= id == null || id.isEmpty() || id.equals("0") || id.equals(school.path(level).asText());
            }
            if (in) {
                ObjectNode item = reply.addObject();
                item.put("id", school.path("id").asText());
                item.put("name", school.path("name").asText());
                for (String level : new String[] {"province", "city", "county"}) {
                    item.set(level, area(school.path(level).asInt()));
                }
            }
        }
        call.json(200, reply);
    }

    private JsonNode area(int id) {
        for (JsonNode area : state.areas()) {
            if (area.path("id").asInt() == id) {
                ObjectNode item = Call.JSON.createObjectNode();
                item.put("id", id);
                item.put("name", area.path("name").asText());
                return item;
            }
        }
        return null;
    }

    /**
     * D7 to D10: a list of {id, name}. Where the named parameter is an id that items of the list
     * belong to, only those items; otherwise (empty, "null", unknown) the whole list.
     */
    private void outlines(Call call, String kind, String parameter) throws IOException {
        String parent = parameter == null ? null : call.query(parameter);
        boolean known = false;
        for (JsonNode item : state.outlines(kind)) {
            known |= contains(item.path("of"), parent);
        }
        ArrayNode reply = Call.JSON.createArrayNode();
        for (JsonNode item : state.outlines(kind)) {
            if (!known || contains(item.path("of"), parent)) {
                reply.addObject().put("id", item.path("id").asText()).put("name", item.path("name").asText());
            }
        }
        call.json(200, reply);
    }

    private static boolean contains(JsonNode ids, String id) {
        for (JsonNode each : ids) {
            if (each.asText().equals(id)) {
                return true;
            }
        }
        return false;
    }
}

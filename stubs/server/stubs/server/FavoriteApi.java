// Stand-in for the lessons backend (not available here): the favourite sections (C9-C11). A section
// is a favourite of the record's creator while the record holds it with "favored": true (set by
// the section checkbox of an uploaded record); the records are State's courses and favourite ones.
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;

final class FavoriteApi {

    private final State state;

    FavoriteApi(State state) {
        this.state = state;
    }

    void register(Router router) {
        router.add("GET", StubServer.API_PATH + "/tingke/favorites/sections", this::list);
        router.add("GET", StubServer.API_PATH + "/tingke/sections/{id}", this::section);
        router.add("DELETE", StubServer.API_PATH + "/tingke/sections/{id}/favorites", this::remove);
    }

    /** C9: the token user's favourite sections, each with its record's title, time, creator and teacher. */
    private void list(Call call) throws IOException {
        ObjectNode page = Call.JSON.createObjectNode();
        ArrayNode content = page.putArray("content");
        synchronized (state) {
            for (JsonNode course : courses()) {
                if (!course.path("creatorId").asText().equals(call.token.userId)) {
                    continue;
                }
                for (JsonNode section : course.path("sections")) {
                    if (section.path("favored").asBoolean()) {
                        ObjectNode item = content.addObject();
                        item.put("id", section.path("id").asText());
                        item.put("name", section.path("name").asText());
                        item.put("favored", true);
                        ObjectNode record = item.putObject("courseRecord");
                        record.put("id", course.path("id").asText());
                        record.set("title", course.path("title"));
                        record.set("createTime", course.path("createTime"));
                        record.set("teacher", course.path("teacher"));
                        ObjectNode creator = state.user(course.path("creatorId").asText());
                        if (creator != null) {
                            record.set("creator", creator.deepCopy().retain("id", "realname", "nickname", "username", "photoMedium"));
                        }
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

    /** C10: a section with its records and media, for the record's creator or anyone if it is public. */
    private void section(Call call) throws IOException {
        JsonNode course = courseOf(call.vars.get("id"));
        if (course == null) {
            call.error(404, "not_found", null);
        } else if (!course.path("creatorId").asText().equals(call.token.userId) && !"Public".equals(course.path("access").asText())) {
            call.error(403, "access_denied", null);
        } else {
            call.json(200, sectionIn(course, call.vars.get("id")));
        }
    }

    /** C11: the record's creator takes the section off the favourites. */
    private void remove(Call call) throws IOException {
        JsonNode course = courseOf(call.vars.get("id"));
        if (course == null || !sectionIn(course, call.vars.get("id")).path("favored").asBoolean()) {
            call.error(404, "not_found", null);
        } else if (!course.path("creatorId").asText().equals(call.token.userId)) {
            call.error(403, "access_denied", null);
        } else {
            sectionIn(course, call.vars.get("id")).put("favored", false);
            call.send(200, "text/plain", new byte[0]);
        }
    }

    private Iterable<JsonNode> courses() {
        ArrayNode all = Call.JSON.createArrayNode();
        all.addAll(state.courses());
        all.addAll(state.favoriteCourses());
        return all;
    }

    /** The record holding the section with this id, or null. */
    private JsonNode courseOf(String sectionId) {
        synchronized (state) {
            for (JsonNode course : courses()) {
                if (sectionIn(course, sectionId) != null) {
                    return course;
                }
            }
        }
        return null;
    }

    private static ObjectNode sectionIn(JsonNode course, String sectionId) {
        for (JsonNode section : course.path("sections")) {
            if (section.path("id").asText().equals(sectionId)) {
                return (ObjectNode) section;
            }
        }
        return null;
    }
}

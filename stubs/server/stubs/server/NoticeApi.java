// Stand-in for the lessons backend (not available here): the user's notices (N1, N2), kept in
// State; State.addNotice makes one when another user comments.
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class NoticeApi {

    static final int PAGE_SIZE = 10;

    private final State state;

    NoticeApi(State state) {
        this.state = state;
    }

    void register(Router router) {
        router.add("GET", StubServer.API_PATH + "/notices", this::list);
        router.add("POST", StubServer.API_PATH + "/notices/read", this::read);
    }

    /**
     * N1: the token user's notices of the module and type (notice: "Notice", verification:
     * "Verification"), only the unread ones with unread=true, newest first, ten a page (1-based),
     * with their senders in the context.
     */
    private void list(Call call) throws IOException {
        String type = call.query("type");
        String module = call.query("module");
        boolean unread = "true".equals(call.query("unread"));
        List<ObjectNode> found = new ArrayList<>();
        synchronized (state) {
            for (ObjectNode notice : state.notices(call.token.userId)) {
                if ((type == null || notice.path("type").asText().equalsIgnoreCase(type))
                        && (module == null || notice.path("module").asText().equals(module))
                        && !(unread && notice.path("read").asBoolean())) {
                    found.add(0, notice);
                }
            }
        }
        int number = call.queryNumber("page", 1);
        ObjectNode page = Call.JSON.createObjectNode();
        ArrayNode content = page.putArray("content");
        ArrayNode users = page.putObject("context").putArray("users");
        List<String> senders = new ArrayList<>();
        for (int i = (number - 1) * PAGE_SIZE; i < Math.min(found.size(), number * PAGE_SIZE); i++) {
            ObjectNode notice = found.get(i);
            content.add(notice.deepCopy().retain("id", "type", "operation", "senderId", "read", "extras"));
            String sender = notice.path("senderId").asText();
            ObjectNode user = state.user(sender);
            if (user != null && !senders.contains(sender)) {
                senders.add(sender);
                users.add(user.deepCopy().retain("id", "username", "nickname", "realname", "name", "photoMedium", "photoUrl"));
            }
        }
        page.put("number", number);
        page.put("numberOfElements", content.size());
        page.put("totalElements", found.size());
        page.put("totalPages", (found.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        call.json(200, page);
    }

    /** N2: marks the token user's notices with these ids read; false if one of them is not theirs. */
    private void read(Call call) throws IOException {
        boolean all = true;
        synchronized (state) {
            List<ObjectNode> mine = state.notices(call.token.userId);
            for (JsonNode id : Call.JSON.readTree(call.body())) {
                ObjectNode notice = null;
                for (ObjectNode candidate : mine) {
                    if (candidate.path("id").asText().equals(id.asText())) {
                        notice = candidate;
                    }
                }
                if (notice == null) {
                    all = false;
                } else {
                    notice.put("read", true);
                }
            }
        }
        call.json(200, all);
    }
}

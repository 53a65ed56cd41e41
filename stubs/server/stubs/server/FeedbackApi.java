// Stand-in for the lessons backend (not available here): the app's feedback (F1), kept in State.
package stubs.server;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;

final class FeedbackApi {

    private final State state;

    FeedbackApi(State state) {
        this.state = state;
    }

    void register(Router router) {
        router.add("POST", StubServer.API_PATH + "/feedback/tingke/create", this::create);
    }

    /** F1: the text, contact, device and network in the query, the chosen images' files as the body. */
    private void create(Call call) throws IOException {
        String content = call.query("content");
        if (content == null || content.trim().isEmpty()) {
            call.error(400, "invalid_request", "content is required");
            return;
        }
        ObjectNode feedback = Call.JSON.createObjectNode();
        feedback.put("userId", call.token.userId);
        feedback.put("content", content);
        feedback.put("phone", call.query("phone"));
        feedback.put("extras", call.query("extras"));
        feedback.put("internet", call.query("internet"));
        feedback.set("files", Call.JSON.readTree(call.body()));
        state.addFeedback(feedback);
        call.json(200, Boolean.TRUE);
    }
}

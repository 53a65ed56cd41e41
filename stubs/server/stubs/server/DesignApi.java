// Stand-in for the lessons backend (not available here): teaching designs (B1), seeded under "designs".
package stubs.server;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;

final class DesignApi {

    private final State state;

    DesignApi(State state) {
        this.state = state;
    }

    void register(Router router) {
        router.add("GET", StubServer.API_PATH + "/beike/design/{id}", this::design);
    }

    /** B1: the design with its analyses, sections and steps. */
    private void design(Call call) throws IOException {
        ObjectNode design = state.design(call.vars.get("id"));
        if (design == null) {
            call.error(404, "not_found", "no design " + call.vars.get("id"));
        } else {
            call.json(200, design);
        }
    }
}

// Stand-in for the lessons backend (not available here): the province/city/county list.
package stubs.server;

import java.io.IOException;

final class AreaApi {

    private final State state;

    AreaApi(State state) {
        this.state = state;
    }

    void register(Router router) {
        router.add("GET", StubServer.API_PATH + "/area", this::areas);
    }

    /** D1: every area as {id, name, parentId}; parentId is null for a province. */
    private void areas(Call call) throws IOException {
        call.json(200, state.areas());
    }
}

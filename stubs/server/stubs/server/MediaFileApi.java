// Stand-in for the lessons backend (not available here): a record's media file by its id (U4),
// from the files State keeps.
package stubs.server;

import java.io.IOException;

final class MediaFileApi {

    private final State state;

    MediaFileApi(State state) {
        this.state = state;
    }

    void register(Router router) {
        router.add("GET", StubServer.API_PATH + "/tingke/media/{id}", this::file);
    }

    /** U4: the file's bytes. */
    private void file(Call call) throws IOException {
        byte[] bytes = state.mediaFile(call.vars.get("id"));
        if (bytes == null) {
            call.error(404, "not_found", null);
        } else {
            call.send(200, "application/octet-stream", bytes);
        }
    }
}

// Stand-in for the lessons backend (not available here): the latest app version and its APK.
package stubs.server;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class VersionApi {

    static final String APK_PATH = "/files/app.apk";

    private final State state;

    VersionApi(State state) {
        this.state = state;
    }

    void register(Router router) {
        router.add("GET", StubServer.API_PATH + "/app/version", this::version);
        router.add("GET", APK_PATH, this::apk);
    }

    /** V1: the version record for ?id=&platform=, its path an absolute URL of the APK here. */
    private void version(Call call) throws IOException {
        ObjectNode version = state.version();
        if (!version.path("id").asText().equals(call.query("id"))
                || !version.path("platform").asText().equals(call.query("platform"))) {
            call.error(404, "not_found", null);
            return;
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("versionName", version.path("versionName").asText());
        reply.put("versionCode", version.path("versionCode").asInt());
        reply.put("path", "http://" + call.header("Host") + APK_PATH);
        reply.put("releaseNotes", version.path("releaseNotes").asText());
        reply.put("forceUpdate", version.path("forceUpdate").asBoolean());
        call.json(200, reply);
    }

    /** The update package: a small zip (as an APK is), made here rather than kept as a file. */
    private void apk(Call call) throws IOException {
        byte[] content = new byte[4096];
        new Random(state.version().path("versionCode").asInt()).nextBytes(content);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(content);
            zip.closeEntry();
        }
        call.send(200, "application/vnd.android.package-archive", bytes.toByteArray());
    }
}

// Stand-in for the lessons backend (not available here): uploading listening records and their
// media (C1, C2, U1-U3, U5-U7), and a plain stand-in of the OSS object store the app's OSS SDK
// uploads to (multipart uploads, kept for real, each request's signature checked against the one
// U6 gives).
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class UploadApi {

    static final String BUCKET = "tingke-media";
    private static final String ACCESS_KEY = "stub-oss-key";
    private static final Pattern FILENAME = Pattern.compile("name=\"file\"; filename=\"([^\"]*)\"");

    private final State state;
    private final byte[] secret;
    /** U5's resources by id: {bucket, key, name, size}. */
    private final Map<String, ObjectNode> resources = new HashMap<>();
    /** The object store: "/bucket/key" to the object's bytes; uploads in progress by upload id. */
    private final Map<String, byte[]> objects = new HashMap<>();
    private final Map<String, TreeMap<Integer, byte[]>> parts = new HashMap<>();

    UploadApi(State state) {
        this.state = state;
        this.secret = state.newId("oss-secret-").getBytes(StandardCharsets.UTF_8);
    }

    void register(Router router) {
        router.add("POST", StubServer.API_PATH + "/tingke/courses/test", this::check);
        router.add("POST", StubServer.API_PATH + "/tingke/courses", this::create);
        router.add("POST", StubServer.API_PATH + "/tingke/courses/{id}/media", this::courseMedia);
        router.add("POST", StubServer.API_PATH + "/tingke/records/{id}/media", this::recordMedia);
        router.add("POST", StubServer.API_PATH + "/tingke/records/oss/batch/media/", this::batch);
        router.add("GET", StubServer.API_PATH + "/resources/files/oss/upload", this::resource);
        router.add("GET", StubServer.API_PATH + "/resources/files/oss/token", this::token);
        router.add("GET", StubServer.API_PATH + "/tingke/media/download/{id}/{name}", this::download);
        for (String method : new String[] {"POST", "PUT", "DELETE"}) {
            router.add(method, "/" + BUCKET + "/{resource}/{name}", this::object);
        }
    }

    /** The bytes the object store holds under this bucket and key, or null. */
    synchronized byte[] object(String bucket, String key) {
        return objects.get("/" + bucket + "/" + key);
    }

    /**
     * A record is refused without its title; one made for a teaching design (the app asks no name
     * for it) takes the design's title.
     */
    private ObjectNode course(Call call) throws IOException {
        ObjectNode course = (ObjectNode) Call.JSON.readTree(call.body());
        ObjectNode design = state.design(course.path("teachingDesignId").asText());
        if (course.path("title").asText("").trim().isEmpty() && design != null) {
            course.put("title", design.path("title").asText());
        }
        if (course.path("title").asText("").trim().isEmpty()) {
            call.error(400, "invalid_record", "The record has no title");
            return null;
        }
        return course;
    }

    /** C2: the check before an upload. */
    private void check(Call call) throws IOException {
        ObjectNode course = course(call);
        if (course != null) {
            call.json(200, course);
        }
    }

    /** C1: stores the record as the user's, each section and record with a new id, in the order sent. */
    private void create(Call call) throws IOException {
        ObjectNode course = course(call);
        if (course == null) {
            return;
        }
        course.put("id", state.newId("cr-8-"));
        course.put("creatorId", call.token.userId);
        course.put("createTime", System.currentTimeMillis());
        for (JsonNode section : course.path("sections")) {
            ((ObjectNode) section).put("id", state.newId("sec-8-"));
            for (JsonNode record : section.path("records")) {
                ((ObjectNode) record).put("id", state.newId("rec-8-"));
                ((ObjectNode) record).remove("media");
            }
        }
        // what only the device keeps of a record is not the server's
        course.remove(java.util.Arrays.asList("media", "local", "fileName", "savelistmedia", "uploading"));
        synchronized (state) {
            state.courses().add(course);
        }
        call.json(200, course);
    }

    /** The record with this server id in any stored course, or null. */
    private ObjectNode record(String id) {
        for (JsonNode course : state.courses()) {
            for (JsonNode section : course.path("sections")) {
                for (JsonNode record : section.path("records")) {
                    if (record.path("id").asText().equals(id)) {
                        return (ObjectNode) record;
                    }
                }
            }
        }
        return null;
    }

    private static ArrayNode media(ObjectNode owner) {
        return owner.has("media") && owner.get("media").isArray() ? (ArrayNode) owner.get("media") : owner.putArray("media");
    }

    /** A new media of the owner's from the multipart fields, its file kept for U4; null if refused. */
    private ObjectNode addMedia(Call call, ObjectNode owner) throws IOException {
        String type = text(call, "type");
        String created = text(call, "created");
        byte[] file = AccountApi.part(call.header("Content-Type"), call.body(), "file");
        if (type == null || created == null) {
            call.error(400, "invalid_media", "type and created are required");
            return null;
        }
        ObjectNode media = Call.JSON.createObjectNode();
        media.put("id", state.newId("media-8-"));
        media.put("type", type);
        media.put("seq", Integer.parseInt(text(call, "seq") == null ? "0" : text(call, "seq")));
        media.put("seconds", Integer.parseInt(text(call, "seconds") == null ? "0" : text(call, "seconds")));
        media.put("created", Long.parseLong(created));
        if (file == null) {
            // a second media of the same moment shares the first one's file
            for (JsonNode same : media(owner)) {
                if (same.path("created").asText().equals(created)) {
                    file = state.mediaFile(same.path("id").asText());
                    media.put("name", same.path("name").asText());
                }
            }
        } else {
            Matcher name = FILENAME.matcher(new String(call.body(), StandardCharsets.ISO_8859_1));
            media.put("name", name.find() ? name.group(1) : media.path("id").asText());
        }
        if (file == null) {
            call.error(400, "no_file", "The part \"file\" is missing");
            return null;
        }
        media.put("size", file.length);
        state.putMediaFile(media.path("id").asText(), file);
        address(call, media);
        media(owner).add(media);
        return media;
    }

    private static String text(Call call, String name) throws IOException {
        byte[] value = AccountApi.part(call.header("Content-Type"), call.body(), name);
        return value == null ? null : new String(value, StandardCharsets.UTF_8).trim();
    }

    /** U1: a media of the record itself. */
    private void courseMedia(Call call) throws IOException {
        ObjectNode course = state.course(call.vars.get("id"));
        if (course == null) {
            call.error(404, "not_found", null);
            return;
        }
        ObjectNode media = addMedia(call, course);
        if (media != null) {
            call.json(200, media);
        }
    }

    /** U2: a media of one of the record's notes. */
    private void recordMedia(Call call) throws IOException {
        ObjectNode record = record(call.vars.get("id"));
        if (record == null) {
            call.error(404, "not_found", null);
            return;
        }
        ObjectNode media = addMedia(call, record);
        if (media != null) {
            call.json(200, media);
        }
    }

    /** U5: a resource id and where in the object store its file goes. */
    private synchronized void resource(Call call) throws IOException {
        String name = call.query("name");
        if (name == null || name.isEmpty() || call.query("size") == null) {
            call.error(400, "invalid_request", "name and size are required");
            return;
        }
        String id = state.newId("res-8-");
        ObjectNode resource = Call.JSON.createObjectNode();
        resource.put("id", id);
        resource.put("bucket", BUCKET);
        resource.put("key", id + "/" + name);
        resources.put(id, resource);
        call.json(200, resource);
    }

    /** U6: the Authorization value for the request described by the five lines to sign. */
    private void token(Call call) throws IOException {
        String[] lines = {call.query("method"), call.query("md5"), call.query("type"), call.query("date"), call.query("resource")};
        for (String line : lines) {
            if (line == null) {
                call.error(400, "invalid_request", "method, md5, type, date and resource are required");
                return;
            }
        }
        ObjectNode token = Call.JSON.createObjectNode();
        token.put("token", authorization(String.join("\n", lines)));
        call.json(200, token);
    }

    private String authorization(String content) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret, "HmacSHA1"));
            return "OSS " + ACCESS_KEY + ":" + Base64.getEncoder().encodeToString(mac.doFinal(content.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The OSS string to sign of this request: method, MD5, type, date, x-oss- headers, resource. */
    private static String contentToSign(Call call) {
        StringBuilder content = new StringBuilder();
        content.append(call.method()).append('\n');
        content.append(nonNull(call.header("Content-MD5"))).append('\n');
        content.append(nonNull(call.header("Content-Type"))).append('\n');
        content.append(nonNull(call.header("Date"))).append('\n');
        TreeMap<String, String> ossHeaders = new TreeMap<>();
        for (Map.Entry<String, java.util.List<String>> header : call.exchange.getRequestHeaders().entrySet()) {
            if (header.getKey().toLowerCase().startsWith("x-oss-")) {
                ossHeaders.put(header.getKey().toLowerCase(), header.getValue().get(0));
            }
        }
        for (Map.Entry<String, String> header : ossHeaders.entrySet()) {
            content.append(header.getKey()).append(':').append(header.getValue()).append('\n');
        }
        content.append(Call.decode(call.path()));
        TreeMap<String, String> sub = new TreeMap<>();
        for (String name : new String[] {"uploads", "uploadId", "partNumber"}) {
            if (call.query(name) != null) {
                sub.put(name, call.query(name));
            }
        }
        String separator = "?";
        for (Map.Entry<String, String> entry : sub.entrySet()) {
            content.append(separator).append(entry.getKey());
            if (!entry.getValue().isEmpty()) {
                content.append('=').append(entry.getValue());
            }
            separator = "&";
        }
        return content.toString();
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    /** The object store: a multipart upload (start, parts, complete, abort). */
    private synchronized void object(Call call) throws IOException {
        if (!authorization(contentToSign(call)).equals(call.header("Authorization"))) {
            ossError(call, 403, "SignatureDoesNotMatch");
            return;
        }
        String path = Call.decode(call.path());
        String key = path.substring(BUCKET.length() + 2);
        String uploadId = call.query("uploadId");
        String xml;
        if (call.method().equals("POST") && call.query("uploads") != null) {
            uploadId = state.newId("upload-8-");
            parts.put(uploadId, new TreeMap<Integer, byte[]>());
            xml = "<InitiateMultipartUploadResult><Bucket>" + BUCKET + "</Bucket><Key>" + key
                    + "</Key><UploadId>" + uploadId + "</UploadId></InitiateMultipartUploadResult>";
        } else if (uploadId != null && !parts.containsKey(uploadId)) {
            ossError(call, 404, "NoSuchUpload");
            return;
        } else if (call.method().equals("PUT") && uploadId != null) {
            byte[] body = call.body();
            parts.get(uploadId).put(Integer.parseInt(call.query("partNumber")), body);
            call.exchange.getResponseHeaders().set("ETag", "\"" + etag(body) + "\"");
            xml(call, 200, new byte[0]);
            return;
        } else if (call.method().equals("POST") && uploadId != null) {
            ByteArrayOutputStream whole = new ByteArrayOutputStream();
            for (byte[] part : parts.remove(uploadId).values()) {
                whole.write(part);
            }
            objects.put(path, whole.toByteArray());
            xml = "<CompleteMultipartUploadResult><Location>" + path + "</Location><Bucket>" + BUCKET + "</Bucket><Key>"
                    + key + "</Key><ETag>\"" + etag(whole.toByteArray()) + "\"</ETag></CompleteMultipartUploadResult>";
        } else if (call.method().equals("DELETE") && uploadId != null) {
            parts.remove(uploadId);
            xml(call, 204, new byte[0]);
            return;
        } else {
            ossError(call, 400, "InvalidRequest");
            return;
        }
        xml(call, 200, xml.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Answers with "Content-Type: application/xml" spelt as the object store spells it: the OSS
     * SDK looks the header up by that exact name (or in lower case), while the JDK's server would
     * write "Content-type", so the name goes into the header map as it is.
     */
    private static void xml(Call call, int status, byte[] bytes) throws IOException {
        try {
            Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
            java.lang.reflect.Field field = unsafeClass.getDeclaredField("theUnsafe");
            field.setAccessible(true);
            Object unsafe = field.get(null);
            long offset = (Long) unsafeClass.getMethod("objectFieldOffset", java.lang.reflect.Field.class)
                    .invoke(unsafe, com.sun.net.httpserver.Headers.class.getDeclaredField("map"));
            @SuppressWarnings("unchecked")
            Map<String, java.util.List<String>> headers = (Map<String, java.util.List<String>>) unsafeClass
                    .getMethod("getObject", Object.class, long.class).invoke(unsafe, call.exchange.getResponseHeaders(), offset);
            headers.put("Content-Type", java.util.Collections.singletonList("application/xml"));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        call.exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (java.io.OutputStream out = call.exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String etag(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void ossError(Call call, int status, String code) throws IOException {
        String xml = "<Error><Code>" + code + "</Code><Message>" + code + "</Message></Error>";
        xml(call, status, xml.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * U3: the media uploaded to the object store, each attached to its record with the file of its
     * resource; a media without a resource id shares the file of the one created at the same moment.
     */
    private synchronized void batch(Call call) throws IOException {
        JsonNode sent = Call.JSON.readTree(call.body()).path("media");
        Map<String, byte[]> byCreated = new HashMap<>();
        ArrayNode stored = Call.JSON.createArrayNode();
        for (JsonNode media : sent) {
            ObjectNode record = record(media.path("recordId").asText());
            ObjectNode resource = resources.get(media.path("resourceId").asText());
            byte[] file = resource == null ? byCreated.get(media.path("created").asText())
                    : object(BUCKET, resource.path("key").asText());
            if (record == null || file == null) {
                call.error(400, "invalid_media", "No record or no uploaded file for " + media);
                return;
            }
            byCreated.put(media.path("created").asText(), file);
            ObjectNode kept = Call.JSON.createObjectNode();
            kept.put("id", state.newId("media-8-"));
            for (String field : new String[] {"type", "name", "seq", "seconds", "created", "recordId", "resourceId"}) {
                if (media.hasNonNull(field)) {
                    kept.set(field, media.get(field));
                }
            }
            kept.put("size", file.length);
            state.putMediaFile(kept.path("id").asText(), file);
            address(call, kept);
            media(record).add(kept);
            stored.add(kept);
        }
        ObjectNode reply = Call.JSON.createObjectNode();
        reply.set("media", stored);
        call.json(200, reply);
    }

    /** The media's "url": the absolute address (U7) the app loads its file from without a token. */
    private static void address(Call call, ObjectNode media) throws IOException {
        media.put("url", "http://" + call.header("Host") + StubServer.API_PATH + "/tingke/media/download/"
                + media.path("id").asText() + "/" + java.net.URLEncoder.encode(media.path("name").asText(), "UTF-8").replace("+", "%20"));
    }

    /** U7: a media file by its address, as an image viewer loads it (no token). */
    private void download(Call call) throws IOException {
        byte[] bytes = state.mediaFile(call.vars.get("id"));
        if (bytes == null) {
            call.error(404, "not_found", null);
        } else {
            call.send(200, "application/octet-stream", bytes);
        }
    }
}

// Stand-in for the lessons backend (not available here): one HTTP exchange, with the request's
// parameters, path variables and token, and the ways to answer it.
package stubs.server;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

final class Call {

    static final ObjectMapper JSON = new ObjectMapper();

    final HttpExchange exchange;
    final Map<String, String> vars = new HashMap<>();
    State.Token token;
    private Map<String, String> query;
    private Map<String, String> form;
    private byte[] body;

    Call(HttpExchange exchange) {
        this.exchange = exchange;
    }

    String method() {
        return exchange.getRequestMethod();
    }

    String path() {
        return exchange.getRequestURI().getRawPath();
    }

    String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    String query(String name) {
        if (query == null) {
            query = parse(exchange.getRequestURI().getRawQuery());
        }
        return query.get(name);
    }

    /** A query parameter as a whole number of at least 1, such as ?page= or ?size=; fallback when absent. */
    int queryNumber(String name, int fallback) {
        return Math.max(1, query(name) == null ? fallback : Integer.parseInt(query(name)));
    }

    /** A request parameter as a servlet sees it: from the query string, else from a form body. */
    String param(String name) throws IOException {
        String value = query(name);
        // Reads a form body for any HTTP method, while a servlet takes form parameters from the
        // body only for POST requests.
        if (value == null && form == null) {
            String type = header("Content-Type");
            boolean isForm = type != null && type.startsWith("application/x-www-form-urlencoded");
            form = parse(isForm ? new String(body(), StandardCharsets.UTF_8) : null);
        }
        return value != null ? value : form.get(name);
    }

    byte[] body() throws IOException {
        if (body == null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            try (InputStream in = exchange.getRequestBody()) {
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            body = out.toByteArray();
        }
        return body;
    }

    void json(int status, Object value) throws IOException {
        send(status, "application/json;charset=UTF-8", JSON.writeValueAsBytes(value));
    }

    void text(int status, String text) throws IOException {
        send(status, "text/plain;charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    /** An OAuth2-style error body: {"error": ..., "error_description": ...}. */
    void error(int status, String error, String description) throws IOException {
        Map<String, String> reply = new LinkedHashMap<>();
        reply.put("error", error);
        if (description != null) {
            reply.put("error_description", description);
        }
        json(status, reply);
    }

    void send(int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Decodes "a=1&b=x%20y"; the first value of a repeated name wins. */
    static Map<String, String> parse(String raw) {
        Map<String, String> values = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return values;
        }
        for (String pair : raw.split("&")) {
            int equals = pair.indexOf('=');
            String name = decode(equals < 0 ? pair : pair.substring(0, equals));
            String value = equals < 0 ? "" : decode(pair.substring(equals + 1));
            if (!values.containsKey(name)) {
                values.put(name, value);
            }
        }
        return values;
    }

    static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}

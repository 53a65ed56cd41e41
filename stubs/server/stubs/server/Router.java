// Stand-in for the lessons backend (not available here): matches a request's method and path
// against the registered routes; a "{name}" segment matches any one segment and is passed on.
package stubs.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Router {

    interface Handler {
        void handle(Call call) throws Exception;
    }

    private static final class Route {
        final String method;
        final String[] segments;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.segments = pattern.split("/", -1);
            this.handler = handler;
        }
    }

    private final List<Route> routes = new ArrayList<>();

    void add(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler));
    }

    /** The handler for this method and raw path, or null; fills vars from the "{name}" segments. */
    Handler find(String method, String path, Map<String, String> vars) {
        String[] parts = path.split("/", -1);
        for (Route route : routes) {
            if (!route.method.equals(method) || route.segments.length != parts.length) {
                continue;
            }
            Map<String, String> found = new HashMap<>();
            boolean matches = true;
            for (int i = 0; i < parts.length && matches; i++) {
                String segment = route.segments[i];
                if (segment.startsWith("{") && segment.endsWith("}")) {
                    found.put(segment.substring(1, segment.length() - 1), Call.decode(parts[i]));
                } else {
                    matches = segment.equals(parts[i]);
                }
            }
            if (matches) {
                vars.putAll(found);
                return route.handler;
            }
        }
        return null;
    }
}

// Stand-in for the lessons backend (not available here): a small HTTP server on 127.0.0.1 that
// answers the app's token and API calls from the in-memory State seeded from stubs/data/seed.json
// (or the file named by the system property "stubs.seed"). It also answers for the other servers
// the code names: WeChat's sign-in, the district SSO and the pages the app opens in WebViews.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Paths;

public final class StubServer {

    static final String TOKEN_PATH = "/v2/uc/oauth/token";
    static final String API_PATH = "/v2/api";

    private final HttpServer server;
    private final State state;
    private final Router router = new Router();

    private StubServer(HttpServer server, State state) {
        this.server = server;
        this.state = state;
        new AuthApi(state).register(router);
        new AreaApi(state).register(router);
        new VersionApi(state).register(router);
        new SmsApi(state).register(router);
        new SocialApi(state).register(router);
        new WechatApi(state).register(router);
        new DistrictSsoApi(state).register(router);
        new PagesApi().register(router);
        new AccountApi(state).register(router);
        new OutlineApi(state).register(router);
        new CommentApi(state).register(router); // before CourseApi: its GET /tingke/courses/{file} would take "groups"
        InviteApi invites = new InviteApi(state);
        invites.register(router);
        new LessonApi(state, invites).register(router);
        new CourseApi(state).register(router);
        new FeedbackApi(state).register(router);
        new DistrictLogoutApi(state).register(router);
        new DesignApi(state).register(router);
        new ReportApi(state).register(router);
        new SkillApi(state).register(router);
        new ScaleApi(state).register(router);
        new NoticeApi(state).register(router);
        new FavoriteApi(state).register(router);
        new MediaFileApi(state).register(router);
        new UploadApi(state).register(router);
        new QrCodeApi().register(router);
        server.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1 at this port (0: a free one), seeded afresh. */
    public static StubServer start(int port) throws IOException {
        State state = State.load(Paths.get(System.getProperty("stubs.seed", "stubs/data/seed.json")));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        StubServer stub = new StubServer(server, state);
        server.start();
        return stub;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public State state() {
        return state;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.baseUrl());
    }

    /** Every API call needs a live bearer token; then the route for the method and path answers. */
    private void handle(HttpExchange exchange) throws IOException {
        Call call = new Call(exchange);
        try {
            if (call.path().startsWith(API_PATH + "/") && !call.path().startsWith(API_PATH + "/tingke/media/download/")) {
                String authorization = call.header("Authorization");
                boolean bearer = authorization != null && authorization.regionMatches(true, 0, "Bearer ", 0, 7);
                call.token = bearer ? state.token(authorization.substring(7).trim()) : null;
                if (call.token == null) {
                    String error = bearer ? "invalid_token" : "unauthorized";
                    exchange.getResponseHeaders().set("WWW-Authenticate", "Bearer error=\"" + error + "\"");
                    call.error(401, error, null);
                    return;
                }
            }
            Router.Handler handler = router.find(call.method(), call.path(), call.vars);
            if (handler == null) {
                call.error(404, "not_found", null);
            } else {
                handler.handle(call);
            }
        } catch (Exception e) {
            System.err.println("stub server: " + call.method() + " " + call.path() + ": " + e);
            if (exchange.getResponseCode() == -1) {
                call.error(500, "server_error", String.valueOf(e));
            }
        } finally {
            exchange.close();
        }
    }
}

/*
 * Stand-in for the app's backend, for local runs and tests (not part of the app).
 * A small HTTP server on loopback that answers the app's backend calls from in-memory state
 * seeded by stubs/backend/seed.json. Requests are routed by method and path only (the app's
 * hosts are dropped), so one server stands in for all of them.
 *
 * Start: BackendServer.start(port, seedFile) (port 0 = a free port), then baseUrl() and stop();
 * or run main [port] [seedFile] from the project folder.
 */
package stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubs.backend.Http.Req;
import static stubs.backend.Http.Res;
import static stubs.backend.Http.o;

/**
 * Each request runs through exchange, which reads the body, takes the base URL from the Host
 * header, and calls dispatch while holding the lock on the shared State, so handlers run one at a
 * time despite the eight-thread pool. Dispatch tries routes in the order buildRoutes adds them,
 * treating HEAD as GET. The first route that matches both path and method runs with its capture
 * groups, so GET api/message/video-message-link reaches videoMessageLink rather than message. A
 * token naming no user fails only routes not marked open. A known path with another method gives
 * 405, and an unknown path gives 404.
 */
public final class BackendServer {

    private interface Handler {
        Res handle(Req r, String[] groups);
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final boolean open;
        final Handler handler;

        Route(String method, String regex, boolean open, Handler handler) {
            this.method = method;
            this.pattern = Pattern.compile(regex);
            this.open = open;
            this.handler = handler;
        }
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final State state;
    private final List<Route> routes = new ArrayList<>();
    private final String baseUrl;

    private BackendServer(int port, Path seedFile) throws IOException {
        System.setProperty("java.awt.headless", "true");
        state = new State(seedFile);
        buildRoutes(new Accounts(state), new Content(state), new Chat(state));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newFixedThreadPool(8);
        server.setExecutor(executor);
        server.createContext("/", this::exchange);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Starts the server on loopback; port 0 picks a free port. */
    public static BackendServer start(int port, Path seedFile) {
        try {
            return new BackendServer(port, seedFile);
        } catch (IOException e) {
            throw new IllegalStateException("Could not start the backend stand-in: " + e.getMessage(), e);
        }
    }

    /** The base URL, e.g. http://127.0.0.1:PORT/ */
    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        Path seed = Paths.get(args.length > 1 ? args[1] : "stubs/backend/seed.json");
        BackendServer b = start(port, seed);
        System.out.println("Backend: " + b.baseUrl());
    }

    private void buildRoutes(Accounts acc, Content con, Chat chat) {
        // Open routes work without a valid token (sign-up, token refresh, files and pages).
        add("GET", "api/user/reauthenticate/([^/]+)/([^/]+)", true, acc::reauthenticate);
        add("POST", "api/user/update/device", false, acc::device);
        add("POST", "api/user/register", true, acc::register);
        add("POST", "api/user/register/verify/otp", true, acc::verifyPin);
        add("GET", "api/user/register/request/otp/([^/]+)", true, acc::requestPin);
        add("POST", "api/user/register/check-funded-provider", true, acc::checkFundedProvider);
        add("POST", "api/user/register/(proceed|delete)", true, acc::keepOrDelete);
        add("POST", "api/user/register/update", true, acc::registrationUpdate);
        add("GET", "api/user/register/invite/confirm/mobile/([^/]+)", true, acc::inviteConfirm);
        add("POST", "api/user/register/invite/update", true, acc::inviteUpdate);
        add("POST", "api/user/update", false, acc::updateProfile);
        add("DELETE", "api/user/update", false, acc::deleteUser);
        add("GET", "api/user/channels/([^/]+)", false, con::primaryChannel);
        add("GET", "api/user/groups/list/([^/]+)", false, con::openGroups);
        add("GET", "api/user/groups/(join|leave)/([^/]+)/([^/]+)", false, con::joinLeave);
        add("GET", "api/user/([^/]+)/([^/]+)", false, acc::profile);
        add("GET", "api/registration/settings/([^/]+)", true, acc::registrationSettings);
        add("GET", "api/custom-fields/([^/]+)", true, acc::customFields);

        add("GET", "api/get-content-providers/hasAccessCode/([^/]+)", false, con::hasAccessCode);
        add("GET", "api/get-content-providers/verifyAccessCode/([^/]+)/(.*)", false, con::verifyAccessCode);
        add("GET", "api/get-content-providers/([^/]+)", true, con::registrationChannels);
        add("GET", "api/get-channels/([^/]+)/([^/]+)", false, con::channels);
        add("POST", "api/update-providers", false, con::updateProviders);
        add("GET", "api/config/settings/([^/]+)", false, con::configSettings);
        add("GET", "api/get-background-image/([^/]+)", false, con::backgroundSettings);
        add("GET", "api/get-member-benefits/([^/]+)", false, con::memberBenefits);
        add("GET", "api/get-unions-link/([^/]+)", false, con::unionLinks);

        add("GET", "api/data/([^/]+)/([^/]+)", false, con::feed);
        add("POST", "api/get-message-history/(pushcast|vocast|vidcast)", false, (r, g) -> con.history(r, g[0]));
        add("POST", "api/get-awards", false, (r, g) -> con.history(r, "award"));
        add("POST", "api/get-discount", false, (r, g) -> con.history(r, "discount"));
        add("GET", "api/get-recent-messages", false, con::recent);
        add("GET", "api/message/update/status/([^/]+)", false, con::markRead);
        add("GET", "api/message/update/read-response/([^/]+)", false, con::readResponse);
        add("POST", "api/message/update/feedback/([^/]+)", false, con::feedback);
        add("GET", "api/message/delete/single/([^/]+)", false, con::deleteMessage);
        add("GET", "api/message/video-message-link", false, con::videoMessageLink);
        add("GET", "api/message/([^/]+)", false, con::message);
        add("GET", "api/update-award-settings/([^/]+)/([^/]+)", false, con::updateAwardSettings);
        add("GET", "api/get-award-settings/([^/]+)", false, con::awardSettings);

        add("POST", "api/userList/new", false, chat::userList);
        add("GET", "api/chat/checkIfUsersAreDisabled", false, chat::disabledUsers);
        add("GET", "api/chat/getUsersUnreadMessageCount", false, chat::unreadCount);
        add("GET", "api/chatUserList/groups/([^/]+)", false, chat::groups);
        add("POST", "api/chat/getChatMessagesForParticipants", false, chat::conversation);
        add("POST", "api/chat/updateUsersGroupTopics", false, chat::topics);
        add("POST", "api/chat/sendChatMessage", false, chat::send);
        add("GET", "api/chat/getUsersMessageList", false, chat::inbox);
        add("POST", "api/chat/setConversationReadByParticipant", false, chat::setRead);
        add("GET", "api/get-my-chat", false, chat::myChat);

        add("GET", "api/album-links/([^/]+)", false, con::getAlbum);
        add("POST", "api/album-links/upload", false, con::upload);
        add("POST", "api/album-links/order", false, con::order);
        add("POST", "api/album-links/rotate", false, con::rotate);
        add("POST", "api/album-links/report-abuse", false, con::reportAbuse);
        add("DELETE", "api/album-links/([^/]+)/([^/]+)", false, con::deleteFile);

        add("GET", "files/(.+)", true, con::file);
        add("GET", "invite/([^/]+)", true, con::invitePage);
        add("GET", "auto-login/([^/]+)", true, con::autoLoginPage);
    }

    private void add(String method, String regex, boolean open, Handler h) {
        routes.add(new Route(method, regex, open, h));
    }

    private void exchange(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String shown = ex.getRequestURI().getRawPath();
        Res res;
        String base = baseUrl;
        try (InputStream in = ex.getRequestBody()) {
            byte[] body = readAll(in);
            Req r = new Req(method, ex.getRequestURI().getPath(), ex.getRequestURI().getRawQuery(),
                    ex.getRequestHeaders(), body);
            String host = ex.getRequestHeaders().getFirst("Host");
            r.baseUrl = host == null || host.isEmpty() ? baseUrl : "http://" + host + "/";
            base = r.baseUrl;
            synchronized (state) {
                res = dispatch(r);
            }
        } catch (Http.Fail f) {
            res = f.res;
        } catch (com.google.gson.JsonParseException | IllegalStateException e) {
            res = Res.json(400, o("success", false, "status", 0, "error", "bad_request",
                    "message", "The request body could not be read."));
        } catch (RuntimeException e) {
            e.printStackTrace();
            res = Res.json(500, o("success", false, "status", 0, "error", "server_error",
                    "message", "The server could not handle this request."));
        }
        byte[] out = res.render(base);
        ex.getResponseHeaders().set("Content-Type", res.contentType);
        boolean head = "HEAD".equals(method);
        ex.sendResponseHeaders(res.status, head || out.length == 0 ? -1 : out.length);
        if (!head && out.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        }
        ex.close();
        System.out.println(method + " /" + trim(shown) + " -> " + res.status);
    }

    private Res dispatch(Req r) {
        boolean pathKnown = false;
        String method = "HEAD".equals(r.method) ? "GET" : r.method;
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(r.path);
            if (!m.matches()) {
                continue;
            }
            pathKnown = true;
            if (!route.method.equals(method)) {
                continue;
            }
            String auth = r.headers.getFirst("Authorization");
            if (auth != null && auth.startsWith("Bearer ")) {
                auth = auth.substring(7);
            }
            if (auth != null && !auth.trim().isEmpty()) {
                r.token = auth.trim();
                r.user = state.userByToken(r.token);
                if (r.user == null && !route.open) {
                    throw Http.sessionExpired();
                }
            }
            String[] groups = new String[m.groupCount()];
            for (int i = 0; i < groups.length; i++) {
                groups[i] = m.group(i + 1);
            }
            return route.handler.handle(r, groups);
        }
        if (pathKnown) {
            return Res.json(405, o("success", false, "status", 0, "message", "Method not allowed."));
        }
        return Res.json(404, o("success", false, "status", 0, "message", "Not found: /" + r.path));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String trim(String p) {
        String s = p == null ? "" : p;
        while (s.startsWith("/")) {
            s = s.substring(1);
        }
        return s;
    }
}

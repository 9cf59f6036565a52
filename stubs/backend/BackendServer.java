// Stand-in for the app's backend server (the ~140 paths the app posts to on placeholder hosts).
// A small HTTP server in the app's own JVM, reached through the JVM's proxy setting, so no app URL changes.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tencent.imsdk.v2.IMService;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public final class BackendServer {

    /** One backend path: reads the request, answers with a Reply (or throws Reply.error(...)). */
    public interface Route {
        Reply handle(Request req) throws Exception;
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /** Requests and resets run one at a time under this lock, so area state needs no locking of its own. */
    static final Object LOCK = new Object();
    private static final Map<String, Route> ROUTES = new HashMap<>();
    private static final List<Runnable> RESETS = new ArrayList<>();
    private static HttpServer server;
    private static final AtomicLong REQUESTS = new AtomicLong();
    private static final AtomicLong ANSWERED = new AtomicLong();
    /** Paths made to fail by a test (fail()), with the HTTP status they answer; reset() clears them. */
    private static final Map<String, Integer> FAILING = new java.util.concurrent.ConcurrentHashMap<>();

    static {
        // Uploaded and generated files, served back by name.
        route("/img/", req -> Reply.file(Store.image(req.path.substring("/img/".length()))));
        route("/voice/", req -> Reply.file(Store.voice(req.path.substring("/voice/".length()))));
        // The areas: one line each.
        AccountApi.register();
        GroupApi.register();
        PrepareApi.register();
        StudyApi.register();
        MainApi.register();
        FriendApi.register();
        GroupChatApi.register();
    }

    private BackendServer() {
    }

    /** Adds a path. A path ending in "/" serves every path below it (e.g. "/img/"). */
    static void route(String path, Route route) {
        if (ROUTES.put(path, route) != null) {
            throw new IllegalStateException("two routes for " + path);
        }
    }

    /** Adds an area's own reset; reset() runs it after the store has gone back to the data file. */
    static void onReset(Runnable reset) {
        RESETS.add(reset);
    }

    /**
     * Starts the server once per class loader (each Robolectric sandbox has its own) on a free loopback port, and
     * points the JVM's http proxy at it on every call, so every placeholder host reaches this sandbox's server.
     */
    public static synchronized int start() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException("backend: cannot open a port", e);
            }
            server.createContext("/", BackendServer::handle);
            server.setExecutor(Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "backend");
                t.setDaemon(true);
                return t;
            }));
            // The server's dispatcher thread inherits daemon-ness from the thread that starts it:
            // start it from a daemon thread so that it never keeps the JVM alive.
            Thread starter = new Thread(server::start);
            starter.setDaemon(true);
            starter.start();
            try {
                starter.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            installHttps();
            reset();
            System.out.println("backend: listening on 127.0.0.1:" + server.getAddress().getPort());
        }
        int port = server.getAddress().getPort();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        return port;
    }

    /** Puts every state back to the data file's first content, the IM stand-in's too. Tests call it before each test. */
    public static void reset() {
        synchronized (LOCK) {
            Store.reset();
            for (Runnable r : RESETS) {
                r.run();
            }
            IMService.reset();
            FAILING.clear();
        }
    }

    /**
     * For tests: requests to this path fail until reset(), with HTTP 500 (the app's request fails, as on a network
     * error) when network is true, else with status 400 and msg "失败" in the body.
     */
    public static void fail(String path, boolean network) {
        FAILING.put(path, network ? 500 : 200);
    }

    /**
     * The app posts to https://<placeholder host>/... . The JDK's https handler would open a TLS tunnel (CONNECT)
     * that this plain server cannot serve. So a URL handler factory, installed once per JVM, gives "https" a handler
     * that opens the same URL over plain http when the host is one of the app's placeholder hosts (*.example): that
     * goes through http.proxyHost/http.proxyPort, read by the JDK at each connection, hence to the current sandbox's
     * server. The connection is then no HttpsURLConnection, so xUtils sets no SSL options on it. Other https hosts
     * keep the JDK's handler (taken from a URL made before the factory), other protocols too (the factory answers null).
     */
    private static void installHttps() {
        try {
            URL jdkHttps = new URL("https://localhost/");
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    return u.getHost().endsWith(".example") ? new URL("http", u.getHost(), u.getPort(), u.getFile()).openConnection()
                            : new URL(jdkHttps, u.toString()).openConnection();
                }

                @Override
                protected URLConnection openConnection(URL u, Proxy p) throws IOException {
                    return u.getHost().endsWith(".example") ? new URL("http", u.getHost(), u.getPort(), u.getFile()).openConnection(p)
                            : new URL(jdkHttps, u.toString()).openConnection(p);
                }
            });
        } catch (Error | IOException e) {
            // Error: set by an earlier sandbox of this JVM; that handler reads the proxy properties at each call too.
        }
    }

    /** How many requests have reached the server (tests wait for the app's requests to settle). */
    public static long requests() {
        return REQUESTS.get();
    }

    /** How many of them have been answered. */
    public static long answered() {
        return ANSWERED.get();
    }

    private static void handle(HttpExchange ex) {
        REQUESTS.incrementAndGet();
        Request req = null;
        Reply reply;
        try {
            req = new Request(ex);
            Route route = ROUTES.get(req.path);
            int slash = req.path.indexOf('/', 1);
            if (route == null && slash > 0) {
                route = ROUTES.get(req.path.substring(0, slash + 1));
            }
            if (FAILING.containsKey(req.path)) {
                reply = Reply.fail(400, "失败");
                reply.http = FAILING.get(req.path);
            } else if (route == null) {
                reply = Reply.fail(404, "NO ROUTE for " + req.path); // logged below: grep "NO ROUTE"
                reply.http = 404;
            } else {
                synchronized (LOCK) {
                    reply = route.handle(req);
                }
            }
        } catch (Reply.Failure f) {
            reply = Reply.fail(f.status, f.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.fail(500, "服务器错误");
            reply.http = 500;
        }
        System.out.println("backend: " + ex.getRequestMethod() + " " + (req == null ? ex.getRequestURI() : req.path + " " + req)
                + " -> " + (reply.bytes != null ? reply.http + " " + reply.type : reply.status + " " + reply.msg));
        try {
            byte[] body = reply.bytes;
            String type = reply.type;
            if (body == null) {
                Map<String, Object> json = new LinkedHashMap<>();
                json.put("status", reply.status);
                json.put("msg", reply.msg);
                if (reply.status != 200) {
                    json.put("message", reply.msg); // some screens read the error text under this key
                }
                json.put("data", reply.data);
                body = GSON.toJson(json).getBytes(StandardCharsets.UTF_8);
                type = "application/json; charset=utf-8";
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(reply.http, body.length == 0 ? -1 : body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        } catch (IOException e) {
            System.out.println("backend: answer not sent: " + e);
        } finally {
            ex.close();
            ANSWERED.incrementAndGet();
        }
    }
}

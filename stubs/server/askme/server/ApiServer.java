// Stand-in for the app's API server, which cannot be had: plain Java on the JDK's HTTP server,
// run in the same JVM as the tests and the start on 127.0.0.1 at a free port. It works out each
// answer from the request and its seed data (seed.json beside it) and keeps what it is sent in
// memory. Each area's endpoints are registered by a class of their own (see registerEndpoints).
package askme.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {

    /** Answers one kind of request, or returns null to leave it to the next matching route. */
    public interface Handler {
        Reply handle(Call call) throws Exception;
    }

    /** One request as the handler sees it. */
    public static class Call {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final String body;
        /** The groups of the route's pattern. */
        public final List<String> groups;

        Call(String method, String path, Map<String, String> query, String body, List<String> groups) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
            this.groups = groups;
        }

        public JSONObject json() throws Exception {
            return new JSONObject(body == null || body.isEmpty() ? "{}" : body);
        }

        /** A query parameter, or from a form body, or the default. */
        public String param(String name, String otherwise) {
            String value = query.get(name);
            if (value == null && body != null && !body.startsWith("{")) {
                value = parseQuery(body).get(name);
            }
            return value == null ? otherwise : value;
        }
    }

    /** The status, type and bytes of an answer. */
    public static class Reply {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(Object json) {
            return json(200, json);
        }

        public static Reply json(int status, Object json) {
            return new Reply(status, "application/json", String.valueOf(json).getBytes(StandardCharsets.UTF_8));
        }

        public static Reply text(int status, String text) {
            return new Reply(status, "text/plain", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static class Route {
        final String method;
        final Pattern path;
        final Handler handler;

        Route(String method, Pattern path, Handler handler) {
            this.method = method;
            this.path = path;
            this.handler = handler;
        }
    }

    private static ApiServer instance;

    private final List<Route> routes = new ArrayList<Route>();
    private final List<String> log = new ArrayList<String>();
    private final HttpServer http;
    public final JSONObject seed;

    /**
     * The running server: started on first use, with askme.api.url pointed at it.
     */
    public static synchronized ApiServer get() {
        if (instance == null) {
            try {
                instance = new ApiServer();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("askme.api.url", instance.url());
        }
        return instance;
    }

    private ApiServer() throws Exception {
        seed = new JSONObject(read(ApiServer.class.getResourceAsStream("seed.json")));
        registerEndpoints();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newFixedThreadPool(2, r -> {
            Thread t = new Thread(r, "api-stand-in");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    private void registerEndpoints() {
        ImageEndpoints.register(this);
        // search box, provider
        SuggestionEndpoints.register(this);
        // home, drawer, city picker, see all, info
        HomeEndpoints.register(this);
        // search results, places, deals, categories
        SearchEndpoints.register(this);
        // products, cart, checkout, orders, addresses
        BuyEndpoints.register(this);
        // login, OTP, reviews, gallery, post ad
        LoginEndpoints.register(this);
        // older version: landing and lead form
        Old1Endpoints.register(this);
        // older version: search results and what they open
        Old2Endpoints.register(this);
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** Answers requests of the method (or any, for "*") whose path matches the pattern. */
    public void route(String method, String pathPattern, Handler handler) {
        routes.add(new Route(method, Pattern.compile(pathPattern), handler));
    }

    /** "METHOD path?query" of every request so far, oldest first. */
    public synchronized List<String> log() {
        return new ArrayList<String>(log);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        String body = read(exchange.getRequestBody());
        synchronized (this) {
            log.add(method + " " + path + (rawQuery == null ? "" : "?" + rawQuery));
        }
        Reply reply = Reply.text(404, "no such endpoint");
        for (Route route : routes) {
            Matcher m = route.path.matcher(path);
            if ((route.method.equals("*") || route.method.equals(method)) && m.matches()) {
                List<String> groups = new ArrayList<String>();
                for (int i = 1; i <= m.groupCount(); i++) {
                    groups.add(decode(m.group(i)));
                }
                Reply answer;
                try {
                    answer = route.handler.handle(new Call(method, path, parseQuery(rawQuery), body, groups));
                } catch (Exception e) {
                    answer = Reply.text(500, String.valueOf(e));
                }
                if (answer != null) {
                    reply = answer;
                    break;
                }
            }
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            map.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return map;
    }

    private static String decode(String s) {
        try {
            return s == null ? null : URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static String read(InputStream in) throws IOException {
        return new String(readBytes(in), StandardCharsets.UTF_8);
    }

    static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}

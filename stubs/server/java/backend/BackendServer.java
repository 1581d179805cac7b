/*
 * Replacement of the app's backend, which can't be had: a small HTTP server on the JDK's own
 * com.sun.net.httpserver. It keeps its data in memory, starting from the seed files in
 * stubs/server/seed, and serves files under /storage/ from stubs/server/storage and from what
 * was uploaded. Each area's routes are in backend.routes.
 */
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {
    public static final int DEFAULT_PORT = 8090;
    public static final ObjectMapper JSON = new ObjectMapper();

    private static BackendServer running;

    private final HttpServer http;
    private final File root;
    private final List<Route> routes = new ArrayList<>();
    /** Collections by name, each an array of JSON objects with an "id". */
    private final Map<String, ArrayNode> data = new LinkedHashMap<>();
    /** Files written through the API, by "folder/name"; read before stubs/server/storage. */
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();

    /** Starts the server once per process and returns it; later calls return the same one. */
    public static synchronized BackendServer start(int port) throws IOException {
        if (running == null) {
            running = new BackendServer(port, new File(System.getProperty("backend.dir", "stubs/server")));
        }
        return running;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("backend replacement listening on http://localhost:" + port);
    }

    private BackendServer(int port, File root) throws IOException {
        this.root = root;
        reset();
        for (Module module : Module.ALL) {
            module.register(this);
        }
        get("/storage/{folder}/{name*}", this::storage);
        http = HttpServer.create(new InetSocketAddress("localhost", port), 50);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.createContext("/", this::handle);
        http.start();
    }

    /** Puts the data back to the seed files' contents and forgets the uploads. */
    public synchronized void reset() {
        data.clear();
        uploads.clear();
        File[] seeds = new File(root, "seed").listFiles((dir, name) -> name.endsWith(".json"));
        Arrays.sort(seeds);
        for (File seed : seeds) {
            try {
                JsonNode tree = JSON.readTree(seed);
                tree.fields().forEachRemaining(e -> table(e.getKey()).addAll((ArrayNode) e.getValue()));
            } catch (IOException e) {
                throw new IllegalStateException("bad seed file " + seed, e);
            }
        }
    }

    // ---- Java API for tests only (no route reaches these) ----

    /** Adds to a user's wallet balance, as a payment outside the app would. */
    public synchronized void creditWallet(int userId, int amount) {
        ObjectNode user = find("users", userId);
        user.put("wallet_balance", user.path("wallet_balance").asInt() + amount);
    }

    /** Makes a special code valid for one material. */
    public synchronized void addSpecialCode(String code, int materialId) {
        ObjectNode row = JSON.createObjectNode();
        row.put("code", code);
        row.put("study_material_id", materialId);
        row.put("used_by", 0);
        insert("special_codes", row);
    }

    // ---- data ----

    public synchronized ArrayNode table(String name) {
        return data.computeIfAbsent(name, n -> JSON.createArrayNode());
    }

    public synchronized List<ObjectNode> rows(String name) {
        List<ObjectNode> rows = new ArrayList<>();
        table(name).forEach(n -> rows.add((ObjectNode) n));
        return rows;
    }

    /** The rows of a table whose field equals the value (compared as text). */
    public synchronized List<ObjectNode> where(String name, String field, Object value) {
        List<ObjectNode> rows = new ArrayList<>();
        for (ObjectNode row : rows(name)) {
            if (row.path(field).asText().equals(String.valueOf(value))) rows.add(row);
        }
        return rows;
    }

    public synchronized ObjectNode find(String name, int id) {
        List<ObjectNode> rows = where(name, "id", id);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Adds a row, giving it the next id when it has none. */
    public synchronized ObjectNode insert(String name, ObjectNode row) {
        if (!row.has("id")) {
            int max = 0;
            for (ObjectNode r : rows(name)) max = Math.max(max, r.path("id").asInt());
            row.put("id", max + 1);
        }
        table(name).add(row);
        return row;
    }

    public synchronized boolean delete(String name, int id) {
        ArrayNode table = table(name);
        for (int i = 0; i < table.size(); i++) {
            if (table.get(i).path("id").asInt() == id) {
                table.remove(i);
                return true;
            }
        }
        return false;
    }

    public void putFile(String folder, String name, byte[] bytes) {
        uploads.put(folder + "/" + name, bytes);
    }

    public byte[] file(String folder, String name) throws IOException {
        byte[] uploaded = uploads.get(folder + "/" + name);
        if (uploaded != null) return uploaded;
        File file = new File(root, "storage/" + folder + "/" + name);
        return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
    }

    // ---- shared by the routes ----

    public synchronized boolean purchased(int userId, int materialId) {
        for (ObjectNode purchase : where("purchases", "user_id", userId)) {
            if (purchase.path("study_material_id").asInt() == materialId) return true;
        }
        return false;
    }

    public synchronized void addPurchase(int userId, int materialId) {
        ObjectNode purchase = JSON.createObjectNode();
        purchase.put("user_id", userId);
        purchase.put("study_material_id", materialId);
        insert("purchases", purchase);
    }

    /** A user's public profile (no password or wallet), or null for no user. */
    public static ObjectNode profile(ObjectNode user) {
        if (user == null) return null;
        ObjectNode out = JSON.createObjectNode();
        for (String field : new String[]{"id", "username", "firstName", "otherNames", "email", "mobile", "pic", "bio"}) {
            out.set(field, user.get(field));
        }
        return out;
    }

    /** One page of the rows as {current_page, last_page, data}, each row shown by json. */
    public static ObjectNode page(List<ObjectNode> rows, int page, int size, Function<ObjectNode, ObjectNode> json) {
        ObjectNode out = JSON.createObjectNode();
        out.put("current_page", page);
        out.put("last_page", Math.max(1, (rows.size() + size - 1) / size));
        ArrayNode data = out.putArray("data");
        for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++) data.add(json.apply(rows.get(i)));
        return out;
    }

    // ---- routing ----

    public void get(String pattern, Function<Request, Response> handler) { route("GET", pattern, handler); }
    public void post(String pattern, Function<Request, Response> handler) { route("POST", pattern, handler); }
    public void put(String pattern, Function<Request, Response> handler) { route("PUT", pattern, handler); }
    public void delete(String pattern, Function<Request, Response> handler) { route("DELETE", pattern, handler); }

    /**
     * method "*" takes any method (a GET on a connection with setDoOutput(true) arrives as POST).
     * In the pattern, {name} stands for one path segment, which may be empty, and {name*} for
     * the rest of the path.
     */
    public void route(String method, String pattern, Function<Request, Response> handler) {
        List<String> names = new ArrayList<>();
        Matcher m = Pattern.compile("\\{(\\w+)(\\*?)}").matcher(pattern);
        StringBuilder regex = new StringBuilder();
        int last = 0;
        while (m.find()) {
            regex.append(Pattern.quote(pattern.substring(last, m.start())));
            regex.append(m.group(2).isEmpty() ? "([^/]*)" : "(.*)");
            names.add(m.group(1));
            last = m.end();
        }
        regex.append(Pattern.quote(pattern.substring(last)));
        routes.add(new Route(method, Pattern.compile(regex.toString()), names, handler));
    }

    private void handle(HttpExchange exchange) throws IOException {
        Response response;
        try {
            String path = exchange.getRequestURI().getRawPath();
            Route route = null;
            Matcher matcher = null;
            for (Route r : routes) {
                Matcher m = r.pattern.matcher(path);
                if (m.matches() && (r.method.equals("*") || r.method.equals(exchange.getRequestMethod()))) {
                    route = r;
                    matcher = m;
                    break;
                }
            }
            if (route == null) {
                response = Response.status(404, "not found");
            } else {
                Request request = new Request(exchange, readAll(exchange.getRequestBody()));
                for (int i = 0; i < route.names.size(); i++) {
                    request.params.put(route.names.get(i), decode(matcher.group(i + 1)));
                }
                synchronized (this) {
                    response = route.handler.apply(request);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            response = Response.status(500, "error");
        }
        exchange.getResponseHeaders().set("Content-Type", response.type);
        response.headers.forEach((k, v) -> exchange.getResponseHeaders().set(k, v));
        exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
    }

    /** Serves a stored file; a Range header gets its part (the video player asks for ranges). */
    private Response storage(Request request) {
        try {
            byte[] bytes = file(request.param("folder"), request.param("name"));
            if (bytes == null) return Response.status(404, "not found");
            String type = Files.probeContentType(new File(request.param("name")).toPath());
            Response response = Response.bytes(bytes, type == null ? "application/octet-stream" : type);
            String range = request.header("Range");
            if (range != null && range.startsWith("bytes=")) {
                String[] ends = range.substring(6).split("-", -1);
                int from = Integer.parseInt(ends[0]);
                int to = ends[1].isEmpty() ? bytes.length - 1 : Math.min(Integer.parseInt(ends[1]), bytes.length - 1);
                response = Response.bytes(Arrays.copyOfRange(bytes, from, to + 1), response.type);
                response.status = 206;
                response.headers.put("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
            }
            response.headers.put("Accept-Ranges", "bytes");
            return response;
        } catch (IOException e) {
            return Response.status(500, "error");
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    static String decode(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final List<String> names;
        final Function<Request, Response> handler;

        Route(String method, Pattern pattern, List<String> names, Function<Request, Response> handler) {
            this.method = method;
            this.pattern = pattern;
            this.names = names;
            this.handler = handler;
        }
    }

    /** One HTTP request: path parameters, query and form fields, and the raw body. */
    public static final class Request {
        public final String method;
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, String> query;
        public final Map<String, String> form;
        public final byte[] body;
        private final HttpExchange exchange;

        Request(HttpExchange exchange, byte[] body) {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod();
            this.body = body;
            this.query = parseForm(exchange.getRequestURI().getRawQuery());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            this.form = type != null && type.startsWith("application/x-www-form-urlencoded")
                    ? parseForm(new String(body, StandardCharsets.UTF_8)) : new HashMap<>();
        }

        public String param(String name) { return params.get(name); }

        public int intParam(String name) { return Integer.parseInt(params.get(name)); }

        /** A form field, else a query field, else the fallback. */
        public String field(String name, String fallback) {
            return form.getOrDefault(name, query.getOrDefault(name, fallback));
        }

        public String header(String name) { return exchange.getRequestHeaders().getFirst(name); }

        public String text() { return new String(body, StandardCharsets.UTF_8); }

        static Map<String, String> parseForm(String raw) {
            Map<String, String> fields = new LinkedHashMap<>();
            if (raw == null || raw.isEmpty()) return fields;
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
            return fields;
        }
    }

    /** What a route answers. */
    public static final class Response {
        public int status = 200;
        public String type;
        public byte[] body;
        public final Map<String, String> headers = new HashMap<>();

        public static Response bytes(byte[] body, String type) {
            Response r = new Response();
            r.body = body;
            r.type = type;
            return r;
        }

        public static Response text(String text) {
            return bytes(text.getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
        }

        public static Response html(String html) {
            return bytes(html.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
        }

        public static Response json(Object value) {
            try {
                return bytes(JSON.writeValueAsBytes(value), "application/json");
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        /** The {success, message, data} answer; data is left out when null. */
        public static Response answer(boolean success, String message, ObjectNode data) {
            ObjectNode body = JSON.createObjectNode();
            body.put("success", success);
            body.put("message", message);
            if (data != null) body.set("data", data);
            return json(body);
        }

        public static Response status(int status, String text) {
            Response r = text(text);
            r.status = status;
            return r;
        }
    }
}

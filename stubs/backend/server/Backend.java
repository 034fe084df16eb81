/*
 * Stand-in for the app's server (util/ApiUrls.baseUrl), which can't be had here: a small working
 * replacement on 127.0.0.1. It keeps its data in memory, loaded from the data files that the modules
 * name (stubs/data/server/*.json), and computes each answer from what it stores.
 * Wire format as the app reads it: form and query values are Base64 (whitespace stripped before
 * decoding); the reply body is Base64 of {"Message": code, "Result": data}.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class Backend {

    /** One endpoint: computes the reply from the call and the store. */
    public interface Handler {
        Reply handle(Call call) throws Exception;
    }

    /** A part of the server: loads its data and registers its endpoints. */
    public interface Module {
        void register(Backend backend);
    }

    public static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final HttpServer http;
    private final Map<String, Handler> routes = new HashMap<>();
    /** Every module's data, by data file name (without .json). */
    public final Map<String, JsonObject> data = new HashMap<>();

    private Backend(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.createContext("/", this::serve);
        for (Module module : new Module[]{new CommonModule(), new StationModule(), new ReportModule(),
                new AccountModule(), new ManageModule(), new TaskModule(), new WorkOrderModule(), new StorageModule()}) {
            module.register(this);
        }
    }

    /** Starts the server on 127.0.0.1; port 0 takes a free port. */
    public static Backend start(int port) throws IOException {
        Backend backend = new Backend(port);
        backend.http.start();
        return backend;
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base URL the app's ApiUrls.baseUrl is pointed at (same path shape as the fixed address). */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/209/API/";
    }

    /** The root of the server, for pages and files outside the API. */
    public String rootUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** Registers an endpoint by its path under the API root, e.g. "Account/Login"; returns the one it replaces. */
    public Handler route(String path, Handler handler) {
        return routes.put(normalize(path), handler);
    }

    /** Loads a module's data file (stubs/data/server/NAME.json on the class path) into {@link #data}. */
    public JsonObject load(String name) {
        try (InputStream in = Backend.class.getResourceAsStream("/server/" + name + ".json")) {
            JsonObject obj = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            data.put(name, obj);
            return obj;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static String normalize(String path) {
        String p = path.trim().replaceAll("/+", "/").toLowerCase();
        int api = p.indexOf("/api/");
        if (api >= 0) p = p.substring(api + 5);
        if (p.startsWith("/")) p = p.substring(1);
        if (p.endsWith("/")) p = p.substring(0, p.length() - 1);
        return p;
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), StandardCharsets.UTF_8);
        Handler handler = routes.get(normalize(path));
        if (handler == null) handler = routes.get("*"); // the route "*" takes every path no other route takes
        Reply reply;
        try {
            if (handler == null) {
                reply = Reply.status(404, "text/plain", "no such endpoint: " + path);
            } else {
                Map<String, String> raw = new LinkedHashMap<>();
                parseForm(ex.getRequestURI().getRawQuery(), raw, false);
                byte[] body = readAll(ex.getRequestBody());
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                if (type == null || type.contains("x-www-form-urlencoded")) {
                    parseForm(new String(body, StandardCharsets.UTF_8), raw, true);
                }
                synchronized (this) {
                    reply = handler.handle(new Call(this, path, ex.getRequestMethod(), raw, body, type));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.status(500, "text/plain", String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    /** Query strings are sent unencoded ('+' stays '+'); form bodies are URL-encoded. */
    private static void parseForm(String text, Map<String, String> into, boolean urlEncoded) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            if (urlEncoded) {
                k = URLDecoder.decode(k, StandardCharsets.UTF_8);
                v = URLDecoder.decode(v, StandardCharsets.UTF_8);
            } else {
                v = v.replace("%0A", "").replace("%0a", "").replace("%3D", "=").replace("%3d", "=")
                        .replace("%2B", "+").replace("%2b", "+").replace("%2F", "/").replace("%2f", "/");
            }
            into.put(k, v);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    /** Base64 with whitespace stripped, as the app sends its values; null where the text isn't Base64. */
    public static String decode(String value) {
        if (value == null) return null;
        try {
            return new String(Base64.getDecoder().decode(value.replaceAll("\\s", "")), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static String encode(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8086;
        Backend backend = start(port);
        System.out.println("replacement backend at " + backend.baseUrl());
    }

    /** What an endpoint answers. */
    public static final class Reply {
        final int code;
        final String contentType;
        final byte[] body;

        private Reply(int code, String contentType, byte[] body) {
            this.code = code;
            this.contentType = contentType;
            this.body = body;
        }

        /** Base64 of {"Message": message, "Result": result}, as the decoding callers read it. */
        public static Reply envelope(String message, Object result) {
            return new Reply(200, "text/plain; charset=utf-8",
                    encode(envelopeJson(message, result)).getBytes(StandardCharsets.US_ASCII));
        }

        /** The same envelope as plain JSON, for callers that don't decode. */
        public static Reply plainEnvelope(String message, Object result) {
            return new Reply(200, "application/json; charset=utf-8",
                    envelopeJson(message, result).getBytes(StandardCharsets.UTF_8));
        }

        public static Reply ok(Object result) {
            return envelope("OK", result);
        }

        public static Reply fail(String code) {
            return envelope(code, "");
        }

        public static Reply status(int code, String type, String text) {
            return new Reply(code, type, text.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply bytes(String type, byte[] body) {
            return new Reply(200, type, body);
        }

        static String envelopeJson(String message, Object result) {
            JsonObject obj = new JsonObject();
            obj.addProperty("Message", message);
            JsonElement r = result instanceof JsonElement ? (JsonElement) result
                    : result == null ? com.google.gson.JsonNull.INSTANCE : GSON.toJsonTree(result);
            obj.add("Result", r);
            return GSON.toJson(obj);
        }
    }
}

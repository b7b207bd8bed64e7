// Stands in for the app's backend: one local HTTPS/HTTP server for every host name the app calls.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * Starts, once per JVM, an HTTPS server on 127.0.0.1:443 and an HTTP server on 127.0.0.1:80 that
 * answer every host name of stubs/server/hosts (the JVM's jdk.net.hosts.file, target/backend-hosts,
 * is written to point those names here),
 * and makes the JVM trust its certificate through a trust store under target/. Requests are routed
 * by host and path to one handler per endpoint group; the data lives in memory, seeded from
 * seed.json beside the hosts file.
 */
public class Backend {
    static final String CDN = "https://cdn.recipes.example/files/";
    static JsonObject db;
    static byte[] placeholder;
    static final Map<String, byte[]> files = new HashMap<>();
    static final Map<String, String> tokens = new HashMap<>();
    static int nextId = 10000;

    /** A failed request: the envelope carries this code and message. */
    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    interface Handler {
        /** The answer's fields, or null when the path is not one of the group's. */
        JsonObject handle(Req r);
    }

    private static final Map<String, Handler> groups = new HashMap<>();

    /**
     * Starts the server once per JVM; when it already runs (started from this or another class
     * loader), puts its storage back to the seed, so that each test meets the same data.
     */
    public static synchronized void start() {
        Object reseed = System.getProperties().get("server.Backend");
        if (reseed instanceof Runnable) {
            ((Runnable) reseed).run();
            return;
        }
        try {
            File dir = new File("stubs/server").getAbsoluteFile();
            seed();
            placeholder = Files.readAllBytes(new File(dir, "placeholder.png").toPath());
            Set<String> hosts = new LinkedHashSet<>();
            for (String line : Files.readAllLines(new File(dir, "hosts").toPath())) {
                String[] f = line.trim().split("\\s+");
                for (int i = 1; i < f.length && !f[0].startsWith("#"); i++)
                    hosts.add(f[i]);
            }
            HeldCertificate.Builder cert = new HeldCertificate.Builder().commonName("backend stand-in");
            for (String host : hosts)
                cert.addSubjectAlternativeName(host);
            HeldCertificate held = cert.build();
            trust(held);
            HandshakeCertificates serverCerts = new HandshakeCertificates.Builder().heldCertificate(held).build();

            groups.put("auth", new Users());
            groups.put("user", groups.get("auth"));
            groups.put("recipe", new Recipes());
            groups.put("cats", groups.get("recipe"));
            groups.put("ingredient", groups.get("recipe"));
            groups.put("media", new Media());
            groups.put("pic", groups.get("media"));
            groups.put("video", groups.get("media"));
            groups.put("comment", new Comments());
            groups.put("article", new Articles());
            groups.put("messages", new Messages());
            groups.put("notifications", groups.get("messages"));
            groups.put("fcm", groups.get("messages"));
            groups.put("config", new Config());
            groups.put("op", groups.get("config"));
            groups.put("analytics", groups.get("config"));
            groups.put("story", new Stories());
            groups.put("ads", new Ads());

            // 127.0.0.1, or while another test run on this machine holds it, the next free loopback
            // address; the JVM's hosts file (jdk.net.hosts.file) then maps every name to it.
            HttpsServer https = null;
            HttpServer http = null;
            String address = null;
            for (int i = 1; https == null; i++) {
                address = "127.0.0." + i;
                try {
                    https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
                    http = HttpServer.create(new InetSocketAddress(address, 80), 0);
                } catch (java.net.BindException e) {
                    if (https != null)
                        https.stop(0);
                    https = null;
                    if (i == 100)
                        throw e;
                }
            }
            https.setHttpsConfigurator(new HttpsConfigurator(serverCerts.sslContext()));
            File hostsFile = new File(System.getProperty("jdk.net.hosts.file", "target/backend-hosts"));
            if (!hostsFile.getAbsoluteFile().equals(new File(dir, "hosts"))) {
                StringBuilder lines = new StringBuilder();
                for (String host : hosts)
                    lines.append(host.equals("localhost") ? "127.0.0.1" : address).append(' ').append(host).append('\n');
                Files.write(hostsFile.toPath(), lines.toString().getBytes(StandardCharsets.UTF_8));
            }
            System.setProperty("talnoza.server", "http://" + address);
            for (HttpServer server : new HttpServer[]{https, http}) {
                server.createContext("/", Backend::exchange);
                server.setExecutor(Executors.newFixedThreadPool(4, r -> {
                    Thread t = new Thread(r, "backend");
                    t.setDaemon(true);
                    return t;
                }));
                server.start();
            }
            System.getProperties().put("server.Backend", (Runnable) Backend::seed);
            // a table as JSON, for tests whose class loader holds another copy of this class
            System.getProperties().put("server.Backend.table", (java.util.function.Function<String, String>) name -> table(name).toString());
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in did not start", e);
        }
    }

    /** Loads the storage from seed.json, dropping what requests stored since. */
    static synchronized void seed() {
        try {
            db = JsonParser.parseString(new String(Files.readAllBytes(new File("stubs/server/seed.json").getAbsoluteFile().toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        files.clear();
        tokens.clear();
        for (JsonElement s : table("stories"))
            if (s.getAsJsonObject().get("created_at").getAsLong() <= 0)
                s.getAsJsonObject().addProperty("created_at", now() + s.getAsJsonObject().get("created_at").getAsLong());
    }

    /** Writes a PKCS12 trust store holding the server's certificate and points the JVM at it. */
    private static void trust(HeldCertificate held) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setCertificateEntry("backend", held.certificate());
        File target = new File("target");
        File file = new File(target.isDirectory() ? target : new File(System.getProperty("java.io.tmpdir")), "backend-trust.p12");
        try (FileOutputStream out = new FileOutputStream(file)) {
            store.store(out, "backend".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", file.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", "backend");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    private static void exchange(HttpExchange ex) {
        try {
            Req r = new Req(ex);
            byte[] out;
            String type = "application/json; charset=utf-8";
            synchronized (Backend.class) {
                byte[] file = staticFile(r);
                if (file != null) {
                    out = file;
                    type = "image/png";
                } else {
                    String text = answer(r);
                    out = text.getBytes(StandardCharsets.UTF_8);
                    if (text.startsWith("<"))
                        type = "text/html; charset=utf-8";
                }
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(r.status, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    /** An uploaded file by its path, or the placeholder picture for any other picture path. */
    private static byte[] staticFile(Req r) {
        if (files.containsKey(r.path))
            return files.get(r.path);
        if (r.path.startsWith("/files/") || r.path.startsWith("/app/upics/") || r.path.matches(".*\\.(png|jpg|jpeg|webp|gif)"))
            return placeholder;
        return null;
    }

    /** Routes by host and path and wraps the handler's fields in the envelope the caller reads. */
    private static String answer(Req r) {
        String env;
        String group;
        if (r.host.startsWith("story.") || r.host.startsWith("stories.")) {
            group = "story";
            env = r.host.equals("story.app.example") ? "result" : "code";
        } else if (r.host.equals("ads.example") || r.path.startsWith("/v2/") || r.host.equals("talnoza.ir")
                || r.host.equals("api.adnetwork.example") || r.path.startsWith("/test/")) {
            group = "ads";
            env = "result";
        } else {
            group = r.seg(0);
            env = r.version.equals("310") ? "success" : "code";
            r.shift();
        }
        JsonObject o;
        try {
            Handler h = groups.get(group);
            o = h == null ? null : h.handle(r);
            if (o == null) {
                r.status = 404;
                throw new Fail(404, "no such endpoint: " + r.method + " " + r.host + r.path);
            }
        } catch (Fail f) {
            JsonObject e = new JsonObject();
            e.addProperty(env.equals("success") ? "success" : "code", env.equals("success") ? 0 : f.code);
            e.addProperty("message", f.getMessage());
            return e.toString();
        }
        if (o.has("raw"))
            return o.get("raw").getAsString();
        if (env.equals("result") && !o.has("code")) {
            JsonObject e = new JsonObject();
            e.addProperty("code", 200);
            e.add("result", o);
            return e.toString();
        }
        if (!o.has(env))
            o.addProperty(env, env.equals("success") ? 1 : 200);
        return o.toString();
    }

    // ---- storage ----

    static JsonArray table(String name) {
        if (!db.has(name))
            db.add(name, new JsonArray());
        return db.getAsJsonArray(name);
    }

    /** The stored object of table whose key field equals value, or null. */
    static JsonObject find(String name, String key, String value) {
        for (JsonElement e : table(name)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && o.get(key).getAsString().equals(value))
                return o;
        }
        return null;
    }

    static JsonObject need(String name, String key, String value) {
        JsonObject o = find(name, key, value);
        if (o == null)
            throw new Fail(404, "not found");
        return o;
    }

    static String newId() {
        return String.valueOf(++nextId);
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static JsonObject config(String name) {
        return db.getAsJsonObject("configs").getAsJsonObject(name).deepCopy();
    }

    static boolean has(JsonObject o, String arrayField, String value) {
        return o.has(arrayField) && o.getAsJsonArray(arrayField).contains(new com.google.gson.JsonPrimitive(value));
    }

    /** Adds or removes value in o's array field; true when the array changed. */
    static boolean toggle(JsonObject o, String arrayField, String value, boolean add) {
        if (!o.has(arrayField))
            o.add(arrayField, new JsonArray());
        JsonArray a = o.getAsJsonArray(arrayField);
        com.google.gson.JsonPrimitive v = new com.google.gson.JsonPrimitive(value);
        if (add == a.contains(v))
            return false;
        if (add)
            a.add(v);
        else
            a.remove(v);
        return true;
    }

    // ---- views: stored objects as the app reads them ----

    static JsonObject mini(String hid) {
        JsonObject u = find("users", "hid", hid);
        JsonObject m = new JsonObject();
        for (String k : new String[]{"hid", "id", "name", "username", "color", "pic_url"})
            if (u != null && u.has(k))
                m.add(k, u.get(k));
        return m;
    }

    /**
     * A copy without the stored "_" fields, with the owner as user, like_num/is_liked from the
     * likers and comment_num from the comments on it.
     */
    static JsonObject view(JsonObject o, Req r) {
        JsonObject v = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet())
            if (!e.getKey().startsWith("_"))
                v.add(e.getKey(), e.getValue().deepCopy());
        if (o.has("_user"))
            v.add("user", mini(o.get("_user").getAsString()));
        if (o.has("_likers")) {
            v.addProperty("like_num", o.getAsJsonArray("_likers").size());
            JsonObject me = r == null ? null : r.user();
            v.addProperty("is_liked", me != null && has(o, "_likers", me.get("hid").getAsString()));
        }
        if (o.has("_on")) {
            int n = 0;
            for (JsonElement c : table("comments"))
                if (c.getAsJsonObject().get("_on").equals(o.get("_on")))
                    n++;
            v.addProperty("comment_num", n);
        }
        return v;
    }

    static JsonArray views(List<JsonObject> list, Req r) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list)
            a.add(view(o, r));
        return a;
    }

    static List<JsonObject> where(String name, String key, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : table(name)) {
            JsonObject o = e.getAsJsonObject();
            if (value == null || (o.has(key) && o.get(key).getAsString().equals(value)))
                out.add(o);
        }
        return out;
    }

    /** The items of table that match the list filters user, recipe, cat and q (a word of the name, title or caption). */
    static List<JsonObject> filtered(String name, Req r) {
        List<JsonObject> list = where(name, null, null);
        String user = r.param("user"), recipe = r.param("recipe"), cat = r.param("cat"), q = r.param("q");
        list.removeIf(o -> user != null && !user.equals(str(o, "_user")) || recipe != null && !recipe.equals(str(o, "_recipe"))
                || cat != null && !has(o, "_cats", cat) && !cat.equals(str(o, "cat_id"))
                || q != null && !(str(o, "name") + " " + str(o, "title") + " " + str(o, "caption") + " " + str(o, "username")).contains(q));
        return list;
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    /**
     * One page of items (newest first) under field, per the paging contract: the first page from
     * offset (0), later pages after the item whose id or hid is lid; next_url while more remain.
     */
    static JsonObject page(Req r, String field, List<JsonObject> items) {
        List<JsonObject> sorted = new ArrayList<>(items);
        java.util.Collections.reverse(sorted);
        int from = 0;
        String lid = r.param("lid");
        if (lid != null && !lid.startsWith("@")) {
            for (int i = 0; i < sorted.size(); i++)
                if (lid.equals(key(sorted.get(i))))
                    from = i + 1;
        } else if (r.param("offset") != null && r.param("offset").matches("\\d+")) {
            from = Integer.parseInt(r.param("offset"));
        }
        int to = Math.min(sorted.size(), from + 10);
        JsonObject o = new JsonObject();
        o.add(field, views(sorted.subList(Math.min(from, to), to), r));
        if (to < sorted.size()) {
            String base = "https://" + r.host + r.path + "?";
            for (Map.Entry<String, String> p : r.query.entrySet())
                if (!p.getKey().equals("lid") && !p.getKey().equals("lad") && !p.getKey().equals("offset"))
                    base += p.getKey() + "=" + java.net.URLEncoder.encode(p.getValue(), StandardCharsets.UTF_8) + "&";
            o.addProperty("next_url", base + "lid=@lid&lad=@lad");
        }
        return o;
    }

    private static String key(JsonObject o) {
        return o.has("hid") ? o.get("hid").getAsString() : o.get("id").getAsString();
    }

    /** Stores an uploaded file and gives the url it is served at. */
    static String store(byte[] data, String name) {
        String path = "/files/up/" + newId() + "-" + name.replaceAll("[^A-Za-z0-9.]", "");
        files.put(path, data);
        return "https://cdn.recipes.example" + path;
    }

    /** A request: method, host, path, parameters from the query and the body, uploaded files. */
    static class Req {
        final String method;
        final String host;
        final String path;
        final Map<String, String> query = new HashMap<>();
        final Map<String, String> params = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final HttpExchange ex;
        String version = "";
        List<String> segs = new ArrayList<>();
        int status = 200;

        Req(HttpExchange ex) throws Exception {
            this.ex = ex;
            method = ex.getRequestMethod();
            String h = ex.getRequestHeaders().getFirst("Host");
            host = h == null ? "" : h.replaceAll(":\\d+$", "");
            path = ex.getRequestURI().getRawPath();
            form(ex.getRequestURI().getRawQuery(), query);
            params.putAll(query);
            byte[] body = ex.getRequestBody().readAllBytes();
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            String text = new String(body, StandardCharsets.ISO_8859_1);
            if (ct != null && ct.contains("boundary=")) {
                multipart(body, ct.substring(ct.indexOf("boundary=") + 9).replace("\"", ""));
            } else if (text.startsWith("--")) {
                multipart(body, text.substring(2, text.indexOf("\r\n")));
            } else if (text.trim().startsWith("{")) {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().entrySet())
                    params.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            } else {
                form(new String(body, StandardCharsets.UTF_8), params);
            }
            for (String s : path.split("/"))
                if (!s.isEmpty())
                    segs.add(URLDecoder.decode(s, StandardCharsets.UTF_8));
            if (!segs.isEmpty() && segs.get(0).matches("v\\d|310")) {
                version = segs.remove(0);
            }
        }

        private static void form(String s, Map<String, String> into) {
            if (s == null || s.isEmpty())
                return;
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }

        private void multipart(byte[] body, String boundary) {
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0)
                    continue;
                String head = part.substring(0, split);
                String content = part.substring(split + 4);
                if (content.endsWith("\r\n"))
                    content = content.substring(0, content.length() - 2);
                java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
                if (!name.find())
                    continue;
                byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                if (head.contains("filename="))
                    files.put(name.group(1), bytes);
                else
                    params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }

        String seg(int i) {
            return i < segs.size() ? segs.get(i) : "";
        }

        void shift() {
            if (!segs.isEmpty())
                segs.remove(0);
        }

        /** The path after the group, e.g. "follow/{hid}" becomes "follow". */
        String op() {
            return seg(0);
        }

        String param(String name) {
            return params.get(name);
        }

        String need(String name) {
            String v = params.get(name);
            if (v == null)
                throw new Fail(400, name + " is missing");
            return v;
        }

        /** The signed-in user: access-token header (v1), hid+token (310) or user_hid+user_token (story). */
        JsonObject user() {
            String token = ex.getRequestHeaders().getFirst("access-token");
            String hid = token == null ? null : tokens.get(token);
            for (String[] p : new String[][]{{"hid", "token"}, {"user_hid", "user_token"}})
                if (hid == null && param(p[0]) != null && legacyToken(param(p[0])).equals(param(p[1])))
                    hid = param(p[0]);
            return hid == null ? null : find("users", "hid", hid);
        }

        JsonObject me() {
            JsonObject u = user();
            if (u == null)
                throw new Fail(401, "please log in");
            return u;
        }

        String meHid() {
            return me().get("hid").getAsString();
        }
    }

    /** The legacy API's token of a user: the app derives it from the hid by this letter map. */
    static String legacyToken(String hid) {
        String keys = "0123456789.abcdefghijklmnopqrstuvwxyz";
        String chars = "hu39o5tq7d64xny21p8ziabgn0wlkscmrfjve";
        StringBuilder t = new StringBuilder();
        for (char c : hid.toCharArray())
            t.append(keys.indexOf(c) < 0 ? c : chars.charAt(keys.indexOf(c)));
        return t.toString();
    }

    static JsonObject ok() {
        return new JsonObject();
    }

    static JsonObject ok(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("message", message);
        return o;
    }
}

// Stand-in backend for the app's tests and tries: one local HTTP server playing the app's REST API
// (/api/...), its course media host (/media/...) and the UpYun storage the app uploads images to
// (any other first path segment is a bucket). Binds 127.0.0.1 only; state lives in memory.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Path dataDir;
    private final Map<String, byte[]> bucket = new ConcurrentHashMap<>();
    private volatile boolean maintenance;
    private Api api;

    private StubServer(int port) throws IOException {
        String dir = System.getProperty("stub.data");
        dataDir = dir != null ? Paths.get(dir) : Paths.get("stubs", "server", "data");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
    }

    /** Starts a server on 127.0.0.1 at the port (0 = any free port) with the seed loaded. */
    public static StubServer start(int port) {
        try {
            StubServer server = new StubServer(port);
            try {
                server.reset();
            } catch (RuntimeException e) {
                server.stop();
                throw e;
            }
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Drops all state (users, tokens, orders, posts, uploads, outbox, maintenance...) and loads the seed again. */
    public synchronized void reset() {
        api = new Api(new Store(getUrl(), dataDir));
        bucket.clear();
        maintenance = false;
    }

    /** Every SMS the server would have sent, oldest first. */
    public synchronized List<Message> outbox() {
        return List.copyOf(api.s.outbox);
    }

    /** Adds to a user's balance (found by login or mobile), for tests that need money without a payment. */
    public synchronized void credit(String login, int amount) {
        Store.User u = api.s.userByLogin(login);
        if (u == null) {
            throw new IllegalArgumentException("no user " + login);
        }
        u.balance += amount;
    }

    /** Sets the newest app version GET /api/app/version offers (the seed has the app's own, 1.0.3 / 4). */
    public synchronized void setNewestVersion(String version, int versionCode) {
        api.s.appVersion.addProperty("version", version);
        api.s.appVersion.addProperty("version_code", versionCode);
    }

    /** A feedback conversation by its id, or null if the app sent nothing for it. */
    public synchronized Feedback feedback(String id) {
        Store.Conversation c = api.s.feedback.get(id);
        if (c == null) {
            return null;
        }
        List<String> messages = new ArrayList<>();
        for (String[] m : c.messages) {
            messages.add(m[0]);
        }
        return new Feedback(c.contact, c.gender, messages);
    }

    /** While on, every /api/ request answers 503, which the app shows as its maintenance screen. */
    public void setMaintenance(boolean on) {
        maintenance = on;
    }

    public static void main(String[] args) {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.getUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String first = path.length() > 1 ? path.substring(1).split("/", 2)[0] : "";
            if (first.equals("api")) {
                serveApi(ex, path.substring(Math.min(path.length(), 5)));
            } else if (first.equals("media")) {
                serveMedia(ex, path.substring(Math.min(path.length(), 7)));
            } else {
                serveBucket(ex, path);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            Api.Fail fail = new Api.Fail(500, 500001, "服务器错误");
            send(ex, 500, "application/json; charset=utf-8", GSON.toJson(fail.body()).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void serveApi(HttpExchange ex, String path) throws IOException {
        ex.getRequestBody().readAllBytes();
        int status = 200;
        JsonElement body;
        if (maintenance) {
            status = 503;
            body = new Api.Fail(503, 503001, "服务器维护中，请稍后再试").body();
        } else {
            Api.Req req = new Api.Req(ex.getRequestMethod(), path, ex.getRequestURI().getRawQuery(),
                    ex.getRequestHeaders().getFirst("ACCESSTOKEN"));
            synchronized (this) {
                try {
                    body = api.handle(req);
                } catch (Api.Fail fail) {
                    status = fail.status;
                    body = fail.body();
                }
            }
        }
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private void serveMedia(HttpExchange ex, String name) throws IOException {
        Path file = dataDir.resolve("media").resolve(name);
        if (!ex.getRequestMethod().equals("GET") || !name.matches("[A-Za-z0-9_-][A-Za-z0-9._-]*") || !Files.isRegularFile(file)) {
            send(ex, 404, "text/plain; charset=utf-8", ("no media " + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        serveBytes(ex, Files.readAllBytes(file), contentType(name));
    }

    /** UpYun: PUT /<bucket>/<path> stores the body if Content-MD5 is its md5 (else 406); GET serves it back. */
    private void serveBucket(HttpExchange ex, String path) throws IOException {
        if (ex.getRequestMethod().equals("PUT") && path.indexOf('/', 1) > 0) {
            byte[] body = ex.getRequestBody().readAllBytes();
            // No Authorization header or signature is read here, unlike UpYun, which refuses
            // unsigned uploads; and a missing Content-MD5 gets 406 here, while UpYun treats that
            // header as optional.
            String md5 = ex.getRequestHeaders().getFirst("Content-MD5");
            if (md5 == null || !md5.equalsIgnoreCase(md5Hex(body))) {
                send(ex, 406, "text/plain; charset=utf-8", "Content-MD5 does not match the body".getBytes(StandardCharsets.UTF_8));
                return;
            }
            bucket.put(path, body);
            send(ex, 200, "text/plain; charset=utf-8", new byte[0]);
        } else if (ex.getRequestMethod().equals("GET") && bucket.containsKey(path)) {
            serveBytes(ex, bucket.get(path), contentType(path));
        } else {
            send(ex, 404, "text/plain; charset=utf-8", ("no file " + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Whole file with 200, or from a "Range: bytes=N-[M]" header with 206 and Content-Range. */
    private static void serveBytes(HttpExchange ex, byte[] data, String type) throws IOException {
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (m == null || !m.matches()) {
            send(ex, 200, type, data);
            return;
        }
        long from = Long.parseLong(m.group(1));
        long to = m.group(2).isEmpty() ? data.length - 1 : Math.min(Long.parseLong(m.group(2)), data.length - 1);
        if (from >= data.length || from > to) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
            send(ex, 416, type, new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        byte[] part = new byte[(int) (to - from + 1)];
        System.arraycopy(data, (int) from, part, 0, part.length);
        send(ex, 206, type, part);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            ex.getResponseBody().write(body);
        }
    }

    private static String contentType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "gif": return "image/gif";
            case "webp": return "image/webp";
            case "mp4": return "video/mp4";
            case "zip": return "application/zip";
            case "html": return "text/html; charset=utf-8";
            case "js": return "application/javascript";
            default: return "application/octet-stream";
        }
    }

    private static String md5Hex(byte[] data) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(data));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

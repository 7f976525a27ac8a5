// Stand-in for the ringtone app's content server, which cannot be had here: a small JDK HTTP server on a
// loopback address other than 127.0.0.1 (ApiClient refuses 127.0.0.1 and localhost) that serves the
// app's config, country lookup, lists, audio files and a billing backend that always answers unpaid,
// from its data file stubs/contentserver/ringtones.json.
package contentserver;

import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

/**
 * The app's path templates are all empty, so every content GET (home, charts, categories, search,
 * keywords, ...) and the feedback and request POSTs arrive at the content address itself with no
 * query parameters. Routing, in this order:
 * <ol>
 * <li>a path that a test made fail ({@link #failPaths}): 503;</li>
 * <li>a path containing {@value #BILLING_PATH}: the billing backend (always unpaid, see
 * {@link #grantSubscription});</li>
 * <li>a path containing {@code /ringstorage/}: the audio file of the ringtone or other listed file
 * whose {@code url} is the rest of the path;</li>
 * <li>any POST: kept in memory ({@link #receivedPosts()}), kind told by the body's fields;</li>
 * <li>a GET with a {@code lang} parameter ({@code country?lang=}, {@code countrycode?lang=}): the
 * country lookup, the 2-letter country as plain text;</li>
 * <li>a GET of {@code .../collections/} (the config's {@code serverClt}): the collections;</li>
 * <li>any other GET ({@code ringtonegz/rest/}, {@code config}, {@code configstorage*}/...): the base
 * document, {@code {"status","message","pageId","data","commonInfo","ServerInfo"}}, which reads
 * as ObjectJson, ObjectJsonHome and JsonSetting alike: every ringtone in data-file order, with
 * {@code pageId} "3" (the last page), and the config pointing back at this server.</li>
 * </ol>
 */
public final class ContentServer {

    /** The setting that points the app at this server, e.g. {@code http://127.0.0.2:18765/}. */
    public static final String SERVER_PROPERTY = "ringtones.server";

    public static final String BILLING_PATH = "/iap-subcription/rest/";
    /** Paths below the base address that the config hands to the app (as ServerConfig's defaults). */
    public static final String CONTENT_PATH = "ringtonegz/rest/";
    public static final String STORAGE_PATH = "ringstorage/";
    public static final String COLLECTIONS_PATH = "collections/";
    public static final String MONITORING_PATH = "monitoring/";

    /** The page id of the home reply: the app fetches that page once more and then stops. */
    public static final String LAST_PAGE_ID = "3";

    /** Billing error code for "no subscription": the app clears its table and stays unpaid. */
    public static final int CODE_NOT_SUBSCRIBED = 517;

    private HttpServer server;
    private ExecutorService executor;
    private final Catalog catalog;
    private final String host;
    private int port;
    private final List<String> failing = new CopyOnWriteArrayList<>();
    private final List<ReceivedPost> posts = Collections.synchronizedList(new ArrayList<>());
    private final List<String> requestLog = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, byte[]> audio = new ConcurrentHashMap<>();
    private final List<Map<String, Object>> grants = new ArrayList<>();
    private final Map<String, Integer> billingErrors = new LinkedHashMap<>();

    private ContentServer(String host, int port, Catalog catalog) throws IOException {
        this.host = host;
        this.port = port;
        this.catalog = catalog;
        bind();
    }

    private void bind() throws IOException {
        server = HttpServer.create(new InetSocketAddress(host, port), 0);
        port = server.getAddress().getPort();
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "content-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on {@code host} (not 127.0.0.1/localhost) and {@code port} (0 = any free port). */
    public static ContentServer start(String host, int port) {
        try {
            return new ContentServer(host, port, Catalog.loadDefault());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The base address, e.g. {@code http://127.0.0.2:18765/}: the value for {@value #SERVER_PROPERTY}. */
    public String getBaseUrl() {
        return "http://" + host + ":" + getPort() + "/";
    }

    public int getPort() {
        return port;
    }

    /** Stops listening: connections to the address are refused until {@link #restart()}. */
    public synchronized void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Listens again at the same address, with the same data and state, after {@link #stop()}. */
    public synchronized void restart() {
        for (int attempt = 1; ; attempt++) {
            try {
                bind();
                return;
            } catch (IOException e) {
                if (attempt == 20) {
                    throw new UncheckedIOException(e);
                }
                try {
                    Thread.sleep(250);
                } catch (InterruptedException stop) {
                    Thread.currentThread().interrupt();
                    throw new UncheckedIOException(e);
                }
            }
        }
    }

    /**
     * From now on, GETs and POSTs to one of {@code paths} (e.g. "/config") answer 503, as a host
     * that is down; no argument makes every path answer again.
     */
    public void failPaths(String... paths) {
        failing.clear();
        failing.addAll(Arrays.asList(paths));
    }

    /** Every POST received so far, oldest first. */
    public List<ReceivedPost> receivedPosts() {
        synchronized (posts) {
            return new ArrayList<>(posts);
        }
    }

    /** The POSTs of one kind ({@link ReceivedPost#REQUEST}, {@link ReceivedPost#FEEDBACK}, ...). */
    public List<ReceivedPost> receivedPosts(String kind) {
        List<ReceivedPost> out = new ArrayList<>();
        for (ReceivedPost p : receivedPosts()) {
            if (p.getKind().equals(kind)) {
                out.add(p);
            }
        }
        return out;
    }

    public void clearReceivedPosts() {
        posts.clear();
    }

    /** Every request line received so far ("GET /rest/", "POST /", ...), oldest first. */
    public List<String> requestLog() {
        synchronized (requestLog) {
            return new ArrayList<>(requestLog);
        }
    }

    public void clearRequestLog() {
        requestLog.clear();
    }

    /**
     * The only way a user becomes paid here: a test's own call. From then on the billing calls of the
     * user whose request carries {@code userId} (any field or parameter equal to it, e.g. the Android
     * id; null = every user) answer SUCCESS with this active subscription until it expires.
     */
    public void grantSubscription(String userId, String sku, long expiredTimeMillis) {
        grantSubscription(userId, sku, expiredTimeMillis, null);
    }

    /**
     * The same with the Play purchase token the server keeps for it: null makes one up; "" is a
     * subscription not bought through Google Play (the app offers its own cancel only for those).
     */
    public void grantSubscription(String userId, String sku, long expiredTimeMillis, String purchaseToken) {
        Map<String, Object> info = new LinkedHashMap<>();
        synchronized (grants) {
            int n = grants.size() + 1;
            // A number: the app keeps the id as its table's integer key.
            info.put("id", n);
            info.put("sku", sku);
            info.put("purchaseToken", purchaseToken != null ? purchaseToken : "test-grant-token-" + n);
            info.put("active", Boolean.TRUE);
            info.put("acknowledged", Boolean.TRUE);
            info.put("pending", Boolean.FALSE);
            info.put("expiredTime", expiredTimeMillis);
            info.put("status", "1");
            info.put("userId", userId);
            grants.add(info);
        }
    }

    /**
     * A test's own call: every later call of the billing operation {@code op} ("getsubcription",
     * "signin", "purchase" or "cancel") answers ERROR with {@code code} (e.g. 512, 521, 522),
     * granted or not, until {@link #revokeSubscriptions}.
     */
    public void answerBillingError(String op, int code) {
        synchronized (grants) {
            billingErrors.put(op, code);
        }
    }

    /** Drops every granted subscription and error answer: all users are unpaid again. */
    public void revokeSubscriptions() {
        synchronized (grants) {
            grants.clear();
            billingErrors.clear();
        }
    }

    /** The audio file served for a storage-relative url, or null if the data lists no such file. */
    private byte[] audioFor(String url) {
        Map<String, Object> ringtone = catalog.storageFile(url);
        if (ringtone == null) {
            return null;
        }
        return audio.computeIfAbsent(url, u -> SilentMp3.ofMillis(Catalog.audioMillis(ringtone)));
    }

    // ---------------------------------------------------------------- routing

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            URI uri = ex.getRequestURI();
            requestLog.add(method + " " + uri);
            String rawPath = uri.getRawPath() == null ? "/" : uri.getRawPath();
            String query = uri.getRawQuery();
            // The app's failover and retry append "&error=true" / "&gcm_id=..." without a '?'.
            int amp = rawPath.indexOf('&');
            if (amp >= 0) {
                String extra = rawPath.substring(amp + 1);
                query = query == null ? extra : query + "&" + extra;
                rawPath = rawPath.substring(0, amp);
            }
            String path = URLDecoder.decode(rawPath, StandardCharsets.UTF_8);
            Map<String, String> params = parseForm(query);
            String body = readBody(ex);
            String base = baseFor(ex);

            if (failing.contains(path)) {
                sendText(ex, 503, "unavailable");
            } else if (path.contains(BILLING_PATH)) {
                store(ex, path, body, ReceivedPost.BILLING);
                sendJson(ex, 200, billing(path.substring(path.indexOf(BILLING_PATH) + BILLING_PATH.length()),
                        params, body));
            } else if (storageUrl(path) != null) {
                sendAudio(ex, storageUrl(path));
            } else if ("POST".equals(method)) {
                Map<String, Object> fields = bodyFields(body);
                String kind = path.endsWith("/" + MONITORING_PATH) ? ReceivedPost.MONITORING
                        : fields.containsKey("title") || fields.containsKey("singer") ? ReceivedPost.REQUEST
                        : fields.containsKey("content") || fields.containsKey("star") ? ReceivedPost.FEEDBACK
                        : ReceivedPost.OTHER;
                store(ex, path, body, kind);
                sendJson(ex, 200, envelope("received", new ArrayList<>()));
            } else if (!"GET".equals(method)) {
                sendText(ex, 405, "method not allowed");
            } else if (params.containsKey("lang")) {
                sendText(ex, 200, catalog.getCountry());
            } else if (path.endsWith("/" + COLLECTIONS_PATH)) {
                List<Object> data = new ArrayList<>();
                for (Map<String, Object> c : catalog.collections()) {
                    data.add(Catalog.collectionJson(c));
                }
                sendJson(ex, 200, envelope("", data));
            } else {
                sendJson(ex, 200, baseDocument(base));
            }
        } catch (RuntimeException e) {
            sendText(ex, 500, "content server error: " + e);
        } finally {
            ex.close();
        }
    }

    /** The storage-relative url after "/ringstorage/", or null. */
    private static String storageUrl(String path) {
        int at = path.lastIndexOf("/" + STORAGE_PATH);
        return at < 0 ? null : path.substring(at + STORAGE_PATH.length() + 1);
    }

    /** The base address as the client reached it (its Host header), so the config points back here. */
    private String baseFor(HttpExchange ex) {
        String hostHeader = ex.getRequestHeaders().getFirst("Host");
        return hostHeader == null || hostHeader.isEmpty() ? getBaseUrl() : "http://" + hostHeader + "/";
    }

    // ---------------------------------------------------------------- content

    /**
     * The home list (every ringtone in data-file order, last page), whose first item also carries
     * the keyword list (the keywords call reads {@code data[0].keyword} of the same reply), and the
     * config pointing back at {@code base}.
     */
    private Map<String, Object> baseDocument(String base) {
        List<Object> data = new ArrayList<>();
        for (Map<String, Object> r : catalog.ringtones()) {
            data.add(Catalog.ringtoneJson(r));
        }
        if (!data.isEmpty()) {
            @SuppressWarnings("unchecked")
            Map<String, Object> firstItem = (Map<String, Object>) data.get(0);
            firstItem.put("keyword", String.join(",", catalog.keywords()));
        }
        Map<String, Object> doc = envelope("", data);
        doc.put("pageId", LAST_PAGE_ID);
        doc.putAll(settings(base));
        return doc;
    }

    private static Map<String, Object> envelope(String message, List<Object> data) {
        Map<String, Object> doc = new LinkedHashMap<>();
        doc.put("status", "SUCCESS");
        doc.put("message", message);
        doc.put("data", data);
        return doc;
    }

    /** The config (JsonSetting): commonInfo pointing back at {@code base}, and the ServerInfo list. */
    private Map<String, Object> settings(String base) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("server", base + CONTENT_PATH);
        info.put("storage", base + STORAGE_PATH);
        info.put("serverClt", base + COLLECTIONS_PATH);
        info.put("serverNtf", base + CONTENT_PATH);
        info.put("urlStorageFailed", base + STORAGE_PATH);
        info.put("endpointMnt", base + MONITORING_PATH);
        info.put("activeServer", Boolean.TRUE);
        info.put("supportCollection", Boolean.TRUE);
        info.put("isCoordinator", Boolean.FALSE);
        info.put("supportMnt", Boolean.FALSE);
        for (String empty : new String[] {"haServers", "haOrgStorage", "delayCountries", "ifbCountries",
                "latestVersion", "originStoragePattern", "delayConfig", "packageName"}) {
            info.put(empty, "");
        }
        List<Object> rings = new ArrayList<>();
        for (Map<String, Object> r : catalog.ringtones()) {
            rings.add(Catalog.ringJson(r));
        }
        Map<String, Object> other = new LinkedHashMap<>();
        other.put("country", "ot");
        other.put("ringtones", rings);
        Map<String, Object> doc = new LinkedHashMap<>();
        doc.put("commonInfo", info);
        doc.put("ServerInfo", Collections.singletonList(other));
        return doc;
    }

    private void sendAudio(HttpExchange ex, String url) throws IOException {
        byte[] data = url == null ? null : audioFor(url);
        if (data == null) {
            sendText(ex, 404, "no such file");
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "audio/mpeg");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        int from = 0;
        int to = data.length - 1;
        int code = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=") && !range.contains(",")) {
            String[] parts = range.substring(6).trim().split("-", -1);
            try {
                if (parts[0].isEmpty()) {
                    from = Math.max(0, data.length - Integer.parseInt(parts[1]));
                } else {
                    from = Integer.parseInt(parts[0]);
                    if (!parts[1].isEmpty()) {
                        to = Math.min(to, Integer.parseInt(parts[1]));
                    }
                }
            } catch (NumberFormatException e) {
                from = data.length;
            }
            if (from >= data.length || from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                sendText(ex, 416, "range not satisfiable");
                return;
            }
            code = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        }
        int length = to - from + 1;
        ex.getResponseHeaders().set("Content-Length", String.valueOf(length));
        ex.sendResponseHeaders(code, length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data, from, length);
        }
    }

    // ---------------------------------------------------------------- billing

    /**
     * A billing service stand-in: answers ERROR 517 (no subscription) to every call, unless a test
     * granted the calling user a subscription or set an error answer ({@link #answerBillingError});
     * no request can make a user paid. "purchase" (verify) never verifies a token; "cancel" cancels a
     * granted subscription.
     */
    private Map<String, Object> billing(String op, Map<String, String> params, String body) {
        List<String> values = new ArrayList<>(params.values());
        collectValues(bodyFields(body), values);
        Map<String, Object> grant = null;
        synchronized (grants) {
            for (Map<String, Object> g : grants) {
                Object user = g.get("userId");
                if (user == null || values.contains(String.valueOf(user))) {
                    grant = g;
                }
            }
            String name = op.toLowerCase(Locale.ROOT).replaceAll("/+$", "");
            name = name.substring(name.lastIndexOf('/') + 1);
            Integer error = billingErrors.get(name);
            if (error != null) {
                grant = null;
            }
            if (grant != null && name.equals("cancel")) {
                grant.put("active", Boolean.FALSE);
                grant.put("status", "3");
            }
            Map<String, Object> reply = new LinkedHashMap<>();
            if (grant != null) {
                Map<String, Object> data = new LinkedHashMap<>(grant);
                data.remove("userId");
                // An expired grant still answers, but no longer as an active subscription.
                boolean live = Catalog.number(grant.get("expiredTime")) > System.currentTimeMillis();
                data.put("active", live && Boolean.TRUE.equals(grant.get("active")));
                reply.put("status", "SUCCESS");
                reply.put("code", 200);
                reply.put("message", "");
                reply.put("data", data);
            } else {
                reply.put("status", "ERROR");
                reply.put("code", error != null ? error : CODE_NOT_SUBSCRIBED);
                reply.put("message", error != null ? "Error " + error : "No subscription found");
                reply.put("data", null);
            }
            reply.put("dataError", null);
            return reply;
        }
    }

    @SuppressWarnings("unchecked")
    private static void collectValues(Object value, List<String> out) {
        if (value instanceof Map) {
            for (Object v : ((Map<String, Object>) value).values()) {
                collectValues(v, out);
            }
        } else if (value instanceof List) {
            for (Object v : (List<Object>) value) {
                collectValues(v, out);
            }
        } else if (value != null) {
            out.add(String.valueOf(value));
        }
    }

    // ---------------------------------------------------------------- helpers

    private void store(HttpExchange ex, String path, String body, String kind) {
        if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
            return;
        }
        posts.add(new ReceivedPost(path, body, kind));
    }

    /** A body's fields: a JSON object's members, or form fields; empty if it is neither. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> bodyFields(String body) {
        String text = body == null ? "" : body.trim();
        if (text.startsWith("{")) {
            try {
                return Catalog.GSON.fromJson(text, Map.class);
            } catch (JsonParseException e) {
                return new LinkedHashMap<>();
            }
        }
        Map<String, Object> fields = new LinkedHashMap<>();
        if (text.contains("=")) {
            for (Map.Entry<String, String> e : parseForm(text).entrySet()) {
                fields.put(e.getKey(), e.getValue());
                // A form field carrying a JSON object (e.g. data={...}) also lends its members.
                if (e.getValue().trim().startsWith("{")) {
                    bodyFields(e.getValue()).forEach(fields::putIfAbsent);
                }
            }
        }
        return fields;
    }

    private static Map<String, String> parseForm(String query) {
        Map<String, String> out = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return out;
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                out.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                out.put(key, value);
            }
        }
        return out;
    }

    private static String readBody(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void sendJson(HttpExchange ex, int code, Map<String, Object> doc) throws IOException {
        send(ex, code, "application/json; charset=utf-8", Catalog.GSON.toJson(doc));
    }

    private static void sendText(HttpExchange ex, int code, String text) throws IOException {
        send(ex, code, "text/plain; charset=utf-8", text);
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        byte[] bytes = encode(ex, text.getBytes(StandardCharsets.UTF_8));
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** As a web server does: a text body is gzip- or else deflate-encoded when the request offers that. */
    private static byte[] encode(HttpExchange ex, byte[] body) throws IOException {
        List<String> offered = Arrays.asList(String.valueOf(ex.getRequestHeaders().getFirst("Accept-Encoding"))
                .replace(" ", "").split(","));
        String encoding = offered.contains("gzip") ? "gzip" : offered.contains("deflate") ? "deflate" : null;
        if (encoding == null || body.length == 0) {
            return body;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (OutputStream zip = encoding.equals("gzip") ? new GZIPOutputStream(out) : new DeflaterOutputStream(out)) {
            zip.write(body);
        }
        ex.getResponseHeaders().set("Content-Encoding", encoding);
        return out.toByteArray();
    }
}

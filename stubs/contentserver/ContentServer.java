// Stand-in for the ringtone app's content server, which cannot be had here: a small JDK HTTP server on a
// loopback address other than 127.0.0.1 (ApiClient refuses 127.0.0.1 and localhost) that serves the
// app's config, country lookup, lists, audio files and a billing backend that always answers unpaid,
// from its data file stubs/contentserver/ringtones.json.
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

/**
 * The app's path templates are all empty, so every content GET (home, charts, categories, search,
 * keywords, ...) and the feedback and request POSTs arrive at the base address itself with no query
 * parameters. Routing, in this order:
 * <ol>
 * <li>a path containing {@value #BILLING_PATH}: the billing backend (always unpaid, see
 * {@link #grantSubscription});</li>
 * <li>a path containing {@code /ringstorage/} (or {@code /ringtonestorage/}): the audio file of the
 * ringtone whose {@code url} is the rest of the path;</li>
 * <li>any POST: kept in memory ({@link #receivedPosts()}), kind told by the body's fields;</li>
 * <li>a GET with a {@code lang} parameter: the country lookup, the 2-letter country as plain text;</li>
 * <li>a GET of {@code .../collections/} (the config's {@code serverClt}): the collections;</li>
 * <li>any other GET: the base document, {@code {"status","message","pageId","data",
 * "commonInfo","ServerInfo"}}, which reads as ObjectJson, ObjectJsonHome and JsonSetting alike.
 * Its {@code data} is chosen by optional parameters ({@code q}, {@code hashtag}, {@code category},
 * {@code type}, {@code page}/{@code count}/{@code offset}, {@code pageId}); without any it is the
 * home list, every ringtone in data-file order, with {@code pageId} "3" (no more pages).</li>
 * </ol>
 */
public final class ContentServer {

    public static final String DEFAULT_HOST = "127.0.0.2";
    public static final int DEFAULT_PORT = 8765;
    /** The setting that points the app at this server, e.g. {@code http://127.0.0.2:8765/}. */
    public static final String SERVER_PROPERTY = "ringtones.server";

    public static final String BILLING_PATH = "/iap-subcription/rest/";
    /** Paths below the base address that the config hands to the app. */
    public static final String CONTENT_PATH = "rest/";
    public static final String STORAGE_PATH = "ringstorage/";
    public static final String COLLECTIONS_PATH = "collections/";
    public static final String MONITORING_PATH = "monitoring/";

    /** Items per home page when a {@code pageId} parameter asks for one page. */
    public static final int HOME_PAGE_SIZE = 4;
    /** Items per list page by default (the app's RingtoneListUrl uses 40). */
    public static final int LIST_PAGE_SIZE = 40;
    /** The page id that tells the app's home list there are no more pages. */
    public static final String LAST_PAGE_ID = "3";

    /** Billing error code for "no subscription": the app clears its table and stays unpaid. */
    public static final int CODE_NOT_SUBSCRIBED = 517;

    private final HttpServer server;
    private final ExecutorService executor;
    private final Catalog catalog;
    private final String host;
    private volatile String country;
    private final List<ReceivedPost> posts = Collections.synchronizedList(new ArrayList<>());
    private final List<String> requestLog = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, byte[]> audio = new ConcurrentHashMap<>();
    private final List<Map<String, Object>> grants = new ArrayList<>();

    private ContentServer(String host, int port, Catalog catalog) throws IOException {
        this.host = host;
        this.catalog = catalog;
        this.country = catalog.getCountry();
        server = HttpServer.create(new InetSocketAddress(host, port), 0);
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

    /** Starts with another data file. */
    public static ContentServer start(String host, int port, Path dataFile) {
        try {
            return new ContentServer(host, port, Catalog.load(dataFile));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The base address, e.g. {@code http://127.0.0.2:8765/}: the value for {@value #SERVER_PROPERTY}. */
    public String getBaseUrl() {
        return "http://" + host + ":" + getPort() + "/";
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public Catalog getCatalog() {
        return catalog;
    }

    /** The reply to the country lookup (the data file's country until changed). */
    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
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
        Map<String, Object> info = new LinkedHashMap<>();
        synchronized (grants) {
            int n = grants.size() + 1;
            info.put("id", "grant-" + n);
            info.put("sku", sku);
            info.put("purchaseToken", "test-grant-token-" + n);
            info.put("active", Boolean.TRUE);
            info.put("acknowledged", Boolean.TRUE);
            info.put("pending", Boolean.FALSE);
            info.put("expiredTime", expiredTimeMillis);
            info.put("status", "1");
            info.put("userId", userId);
            grants.add(info);
        }
    }

    /** Drops every granted subscription: all users are unpaid again. */
    public void revokeSubscriptions() {
        synchronized (grants) {
            grants.clear();
        }
    }

    /** The audio file served for a ringtone's storage-relative url, or null if no ringtone has it. */
    public byte[] audioFor(String url) {
        Map<String, Object> ringtone = catalog.ringtoneByUrl(url);
        if (ringtone == null) {
            return null;
        }
        return audio.computeIfAbsent(url, u -> SilentMp3.ofMillis(Catalog.audioMillis(ringtone)));
    }

    /** The config document (JsonSetting) as served to a client that reached {@link #getBaseUrl()}. */
    public String configJson() {
        return Json.write(settings(getBaseUrl()));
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

            if (path.contains(BILLING_PATH)) {
                store(ex, path, query, body, ReceivedPost.BILLING);
                sendJson(ex, 200, billing(path.substring(path.indexOf(BILLING_PATH) + BILLING_PATH.length()),
                        params, body));
            } else if (storageUrl(path) != null || path.endsWith(".mp3")) {
                sendAudio(ex, method, storageUrl(path));
            } else if ("POST".equals(method) || "PUT".equals(method)) {
                Map<String, Object> fields = bodyFields(body);
                String kind = path.endsWith("/" + MONITORING_PATH) ? ReceivedPost.MONITORING
                        : fields.containsKey("title") || fields.containsKey("singer") ? ReceivedPost.REQUEST
                        : fields.containsKey("content") || fields.containsKey("star") ? ReceivedPost.FEEDBACK
                        : ReceivedPost.OTHER;
                store(ex, path, query, body, kind);
                sendJson(ex, 200, envelope("received", new ArrayList<>()));
            } else if (!"GET".equals(method) && !"HEAD".equals(method)) {
                sendText(ex, 405, "method not allowed");
            } else if (params.containsKey("lang")) {
                sendText(ex, 200, country);
            } else if (path.endsWith("/" + COLLECTIONS_PATH) || path.endsWith("/collections")) {
                List<Object> data = new ArrayList<>();
                for (Map<String, Object> c : catalog.collections()) {
                    data.add(Catalog.collectionJson(c));
                }
                sendJson(ex, 200, envelope("", data));
            } else {
                sendJson(ex, 200, baseDocument(params, base));
            }
        } catch (RuntimeException e) {
            sendText(ex, 500, "content server error: " + e);
        } finally {
            ex.close();
        }
    }

    /** The storage-relative url after "/ringstorage/" (or "/ringtonestorage/"), or null. */
    private static String storageUrl(String path) {
        for (String marker : new String[] {"/" + STORAGE_PATH, "/ringtonestorage/"}) {
            int at = path.lastIndexOf(marker);
            if (at >= 0) {
                return path.substring(at + marker.length());
            }
        }
        return null;
    }

    /** The base address as the client reached it (its Host header), so the config points back here. */
    private String baseFor(HttpExchange ex) {
        String hostHeader = ex.getRequestHeaders().getFirst("Host");
        return hostHeader == null || hostHeader.isEmpty() ? getBaseUrl() : "http://" + hostHeader + "/";
    }

    // ---------------------------------------------------------------- content

    private Map<String, Object> baseDocument(Map<String, String> params, String base) {
        String type = params.getOrDefault("type", "home").toLowerCase(Locale.ROOT);
        String q = first(params, "q", "query", "keyword", "search");
        String hashtag = params.get("hashtag");
        String category = first(params, "category", "categoryId", "cate");
        List<Object> data = new ArrayList<>();
        String pageId = LAST_PAGE_ID;

        if (q != null || hashtag != null || category != null
                || type.equals("topnew") || type.equals("topdown") || type.equals("ringtones")) {
            List<Map<String, Object>> found = q != null ? catalog.search(q)
                    : hashtag != null ? catalog.byHashtag(hashtag)
                    : category != null ? catalog.byCategory(category)
                    : type.equals("topnew") ? catalog.topNew()
                    : type.equals("topdown") ? catalog.topDownload()
                    : catalog.ringtones();
            int count = intParam(params, "count", LIST_PAGE_SIZE);
            int offset = params.containsKey("offset") ? intParam(params, "offset", 0)
                    : (Math.max(1, intParam(params, "page", 1)) - 1) * count;
            for (Map<String, Object> r : Catalog.page(found, offset, count)) {
                data.add(Catalog.ringtoneJson(r));
            }
        } else if (type.equals("categories")) {
            for (Map<String, Object> c : catalog.categories()) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("id", String.valueOf(c.get("id")));
                item.put("name", String.valueOf(c.get("name")));
                data.add(item);
            }
        } else if (type.equals("keywords")) {
            data.add(Collections.singletonMap("keyword", String.join(",", catalog.keywords())));
        } else if (type.equals("collections")) {
            for (Map<String, Object> c : catalog.collections()) {
                data.add(Catalog.collectionJson(c));
            }
        } else {
            // The home list. Without pageId: every ringtone, no more pages. With pageId p (0-based):
            // HOME_PAGE_SIZE items from p * HOME_PAGE_SIZE, and the next page's id, or "3" at the end.
            List<Map<String, Object>> home = catalog.ringtones();
            if (params.containsKey("pageId")) {
                int p = Math.max(0, intParam(params, "pageId", 0));
                home = Catalog.page(home, p * HOME_PAGE_SIZE, HOME_PAGE_SIZE);
                boolean more = (p + 1) * HOME_PAGE_SIZE < catalog.ringtones().size();
                pageId = more && p + 1 != Integer.parseInt(LAST_PAGE_ID) ? String.valueOf(p + 1) : LAST_PAGE_ID;
            }
            for (Map<String, Object> r : home) {
                data.add(Catalog.ringtoneJson(r));
            }
            if (!params.containsKey("pageId") && !data.isEmpty()) {
                // The keywords call reads data[0].keyword of the same base reply: give it the list.
                @SuppressWarnings("unchecked")
                Map<String, Object> firstItem = (Map<String, Object>) data.get(0);
                firstItem.put("keyword", String.join(",", catalog.keywords()));
            }
        }
        Map<String, Object> doc = envelope("", data);
        doc.put("pageId", pageId);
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

    private void sendAudio(HttpExchange ex, String method, String url) throws IOException {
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
        if ("HEAD".equals(method)) {
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data, from, length);
        }
    }

    // ---------------------------------------------------------------- billing

    /**
     * A billing service stand-in: answers ERROR 517 (no subscription) to every call, unless a test
     * granted the calling user a subscription; no request can make a user paid. "purchase" (verify)
     * never verifies a token; "cancel" cancels a granted subscription.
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
                reply.put("code", CODE_NOT_SUBSCRIBED);
                reply.put("message", "No subscription found");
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

    private void store(HttpExchange ex, String path, String query, String body, String kind) {
        if (!"POST".equalsIgnoreCase(ex.getRequestMethod()) && !"PUT".equalsIgnoreCase(ex.getRequestMethod())) {
            return;
        }
        Map<String, String> headers = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> e : ex.getRequestHeaders().entrySet()) {
            headers.put(e.getKey().toLowerCase(Locale.ROOT), String.join(",", e.getValue()));
        }
        posts.add(new ReceivedPost(path, query, ex.getRequestHeaders().getFirst("Content-Type"), body, kind, headers));
    }

    /** A body's fields: a JSON object's members, or form fields; empty if it is neither. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> bodyFields(String body) {
        String text = body == null ? "" : body.trim();
        if (text.startsWith("{")) {
            try {
                return (Map<String, Object>) Json.parse(text);
            } catch (IllegalArgumentException e) {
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

    private static String first(Map<String, String> params, String... names) {
        for (String name : names) {
            String value = params.get(name);
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    private static int intParam(Map<String, String> params, String name, int fallback) {
        try {
            return params.containsKey(name) ? Integer.parseInt(params.get(name).trim()) : fallback;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String readBody(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void sendJson(HttpExchange ex, int code, Map<String, Object> doc) throws IOException {
        send(ex, code, "application/json; charset=utf-8", Json.write(doc));
    }

    private static void sendText(HttpExchange ex, int code, String text) throws IOException {
        send(ex, code, "text/plain; charset=utf-8", text);
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equalsIgnoreCase(ex.getRequestMethod())) {
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Runs on its own until killed: {@code java contentserver.ContentServer [baseUrl | host [port]]};
     * without arguments, the address of system property {@value #SERVER_PROPERTY}, else
     * 127.0.0.2:8765. Prints its base URL.
     */
    public static void main(String[] args) throws InterruptedException {
        String host = DEFAULT_HOST;
        int port = DEFAULT_PORT;
        String url = args.length > 0 && args[0].contains("://") ? args[0] : System.getProperty(SERVER_PROPERTY);
        if (url != null && !url.isEmpty() && (args.length == 0 || args[0].contains("://"))) {
            URI uri = URI.create(url);
            host = uri.getHost();
            port = uri.getPort() < 0 ? DEFAULT_PORT : uri.getPort();
        } else if (args.length > 0) {
            host = args[0];
            port = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT;
        }
        ContentServer server = start(host, port);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println(server.getBaseUrl());
        System.out.flush();
        new CountDownLatch(1).await();
    }
}

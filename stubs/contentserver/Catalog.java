// Stand-in for the ringtone app's content server (which cannot be had here): the data set it serves,
// read from its data file (stubs/contentserver/ringtones.json), with the searches, filters, sorts and
// paging done for real on that data.
package contentserver;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The ringtones, categories, collections and keywords of the data file. */
public final class Catalog {

    /** System property naming another data file. */
    public static final String DATA_PROPERTY = "contentserver.data";

    /** Where the data file sits in the project. */
    public static final String DATA_PATH = "stubs/contentserver/ringtones.json";

    /** The fields of a ringtone that the app's Ringtone model reads. */
    private static final String[] RINGTONE_FIELDS =
            {"id", "name", "url", "vipNumber", "createdDate", "countDown", "homeType"};

    private final String country;
    private final List<Map<String, Object>> categories;
    private final List<Map<String, Object>> ringtones;
    private final List<Map<String, Object>> collections;
    private final List<String> keywords;

    @SuppressWarnings("unchecked")
    private Catalog(Map<String, Object> root) {
        Object c = root.get("country");
        country = c == null ? "US" : c.toString();
        categories = maps(root.get("categories"));
        ringtones = maps(root.get("ringtones"));
        collections = maps(root.get("collections"));
        keywords = new ArrayList<>();
        Object k = root.get("keywords");
        if (k instanceof List) {
            for (Object item : (List<Object>) k) {
                keywords.add(String.valueOf(item));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> maps(Object value) {
        List<Map<String, Object>> out = new ArrayList<>();
        if (value instanceof List) {
            for (Object item : (List<Object>) value) {
                if (item instanceof Map) {
                    out.add((Map<String, Object>) item);
                }
            }
        }
        return Collections.unmodifiableList(out);
    }

    /** Parses data-file text. */
    @SuppressWarnings("unchecked")
    public static Catalog parse(String json) {
        Object root = Json.parse(json);
        if (!(root instanceof Map)) {
            throw new IllegalArgumentException("the data file must hold a JSON object");
        }
        return new Catalog((Map<String, Object>) root);
    }

    /** Reads a data file. */
    public static Catalog load(Path file) throws IOException {
        return parse(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
    }

    /**
     * The shipped data file: the file named by system property {@value #DATA_PROPERTY}, else
     * {@code ringtones.json} beside this class on the class path, else {@value #DATA_PATH} found from
     * the working directory or the class location upwards.
     */
    public static Catalog loadDefault() throws IOException {
        String named = System.getProperty(DATA_PROPERTY);
        if (named != null && !named.isEmpty()) {
            return load(Paths.get(named));
        }
        try (InputStream in = Catalog.class.getResourceAsStream("ringtones.json")) {
            if (in != null) {
                return parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        List<Path> starts = new ArrayList<>();
        starts.add(Paths.get("").toAbsolutePath());
        try {
            starts.add(Paths.get(Catalog.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        } catch (URISyntaxException | RuntimeException ignored) {
            // No code source: only the working directory is searched.
        }
        for (Path start : starts) {
            for (Path dir = start; dir != null; dir = dir.getParent()) {
                Path file = dir.resolve(DATA_PATH);
                if (Files.isRegularFile(file)) {
                    return load(file);
                }
                file = dir.resolve("ringtones.json");
                if (dir.endsWith("contentserver") && Files.isRegularFile(file)) {
                    return load(file);
                }
            }
        }
        throw new IOException("data file not found: set -D" + DATA_PROPERTY + " or run from the project ("
                + DATA_PATH + ")");
    }

    /** The country code the data set is for (the reply to the country lookup). */
    public String getCountry() {
        return country;
    }

    /** The ringtones in the data file's order (the home order). */
    public List<Map<String, Object>> ringtones() {
        return ringtones;
    }

    public List<Map<String, Object>> categories() {
        return categories;
    }

    public List<Map<String, Object>> collections() {
        return collections;
    }

    public List<String> keywords() {
        return Collections.unmodifiableList(keywords);
    }

    /** The ringtone whose storage-relative url is {@code url}, or null. */
    public Map<String, Object> ringtoneByUrl(String url) {
        for (Map<String, Object> r : ringtones) {
            if (url.equals(r.get("url"))) {
                return r;
            }
        }
        return null;
    }

    public Map<String, Object> ringtoneById(String id) {
        for (Map<String, Object> r : ringtones) {
            if (String.valueOf(r.get("id")).equals(id)) {
                return r;
            }
        }
        return null;
    }

    /**
     * Search: a query starting with '#' gives the ringtones of the collection with that hashtag
     * (case-insensitive); any other query gives the ringtones whose name contains it, ignoring case
     * and runs of spaces. A blank query matches every ringtone.
     */
    public List<Map<String, Object>> search(String query) {
        String q = query == null ? "" : query.trim().replaceAll("\\s+", " ").toLowerCase(Locale.ROOT);
        if (q.startsWith("#")) {
            return byHashtag(q);
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : ringtones) {
            String name = String.valueOf(r.get("name")).replaceAll("\\s+", " ").toLowerCase(Locale.ROOT);
            if (name.contains(q)) {
                out.add(r);
            }
        }
        return out;
    }

    /** The ringtones listed by the collection with this hashtag, in the collection's order. */
    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> byHashtag(String hashtag) {
        List<Map<String, Object>> out = new ArrayList<>();
        String tag = hashtag.startsWith("#") ? hashtag : "#" + hashtag;
        for (Map<String, Object> c : collections) {
            if (tag.equalsIgnoreCase(String.valueOf(c.get("hashtag"))) && c.get("ringtones") instanceof List) {
                for (Object id : (List<Object>) c.get("ringtones")) {
                    Map<String, Object> r = ringtoneById(String.valueOf(id));
                    if (r != null) {
                        out.add(r);
                    }
                }
            }
        }
        return out;
    }

    /** The ringtones of the category with this id. */
    public List<Map<String, Object>> byCategory(String categoryId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : ringtones) {
            if (String.valueOf(r.get("categoryId")).equals(categoryId)) {
                out.add(r);
            }
        }
        return out;
    }

    /** Newest first, by createdDate. */
    public List<Map<String, Object>> topNew() {
        return sortedDescending("createdDate");
    }

    /** Most downloaded first, by countDown. */
    public List<Map<String, Object>> topDownload() {
        return sortedDescending("countDown");
    }

    private List<Map<String, Object>> sortedDescending(String field) {
        List<Map<String, Object>> out = new ArrayList<>(ringtones);
        out.sort(Comparator.comparingLong((Map<String, Object> r) -> number(r.get(field))).reversed());
        return out;
    }

    /** A page of {@code items}: {@code count} items from {@code offset}; empty past the end. */
    public static <T> List<T> page(List<T> items, int offset, int count) {
        if (offset < 0 || count <= 0 || offset >= items.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(items.subList(offset, Math.min(items.size(), offset + count)));
    }

    /** A ringtone as the app's Ringtone model reads it (the server-only fields left out). */
    public static Map<String, Object> ringtoneJson(Map<String, Object> r) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String field : RINGTONE_FIELDS) {
            if (r.containsKey(field)) {
                out.put(field, r.get(field));
            }
        }
        return out;
    }

    /** A ringtone as the app's Ring model (the ServerInfo lists) reads it. */
    public static Map<String, Object> ringJson(Map<String, Object> r) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("id", String.valueOf(r.get("id")));
        out.put("name", String.valueOf(r.get("name")));
        out.put("path", String.valueOf(r.get("url")));
        out.put("hometype", r.get("homeType") == null ? "" : String.valueOf(r.get("homeType")));
        out.put("countDown", String.valueOf(number(r.get("countDown"))));
        out.put("like", "0");
        return out;
    }

    /** A collection as the app's Collection model reads it. */
    public static Map<String, Object> collectionJson(Map<String, Object> c) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String field : new String[] {"id", "name", "ntfTitle", "hashtag"}) {
            out.put(field, c.get(field) == null ? "" : String.valueOf(c.get(field)));
        }
        return out;
    }

    /** Length in milliseconds of the ringtone's audio file ("seconds" in the data file, else 3 s). */
    public static long audioMillis(Map<String, Object> r) {
        long seconds = number(r.get("seconds"));
        return (seconds > 0 ? seconds : 3) * 1000L;
    }

    static long number(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return value == null ? 0 : Long.parseLong(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

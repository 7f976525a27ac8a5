// Stand-in for the ringtone app's content server (which cannot be had here): the data set it serves,
// read from its data file (stubs/contentserver/ringtones.json).
package contentserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The ringtones, collections and keywords of the data file. */
public final class Catalog {

    /** Where the data file sits in the project. */
    public static final String DATA_PATH = "stubs/contentserver/ringtones.json";

    /** Reads and writes the server's JSON: integral numbers read as Long, nulls written. */
    static final Gson GSON = new GsonBuilder().serializeNulls()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    /** The fields of a ringtone that the app's Ringtone model reads. */
    private static final String[] RINGTONE_FIELDS =
            {"id", "name", "url", "vipNumber", "createdDate", "countDown", "homeType"};

    private final String country;
    private final List<Map<String, Object>> ringtones;
    private final List<Map<String, Object>> collections;
    /** Storage files that are no ringtone (the download-limit notice), with url and seconds. */
    private final List<Map<String, Object>> files;
    private final List<String> keywords;

    @SuppressWarnings("unchecked")
    private Catalog(Map<String, Object> root) {
        Object c = root.get("country");
        country = c == null ? "US" : c.toString();
        ringtones = maps(root.get("ringtones"));
        collections = maps(root.get("collections"));
        files = maps(root.get("files"));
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
        return new Catalog(GSON.fromJson(json, Map.class));
    }

    /** Reads a data file. */
    public static Catalog load(Path file) throws IOException {
        return parse(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
    }

    /** The shipped data file, {@value #DATA_PATH}, found from the working directory upwards. */
    public static Catalog loadDefault() throws IOException {
        for (Path dir = Paths.get("").toAbsolutePath(); dir != null; dir = dir.getParent()) {
            Path file = dir.resolve(DATA_PATH);
            if (Files.isRegularFile(file)) {
                return load(file);
            }
        }
        throw new IOException("data file not found: run from the project (" + DATA_PATH + ")");
    }

    /** The country code the data set is for (the reply to the country lookup). */
    public String getCountry() {
        return country;
    }

    /** The ringtones in the data file's order (the home order). */
    public List<Map<String, Object>> ringtones() {
        return ringtones;
    }

    public List<Map<String, Object>> collections() {
        return collections;
    }

    public List<String> keywords() {
        return Collections.unmodifiableList(keywords);
    }

    /** The ringtone or other storage file whose storage-relative url is {@code url}, or null. */
    public Map<String, Object> storageFile(String url) {
        for (List<Map<String, Object>> list : List.of(ringtones, files)) {
            for (Map<String, Object> r : list) {
                if (url.equals(r.get("url"))) {
                    return r;
                }
            }
        }
        return null;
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

    /** Length in milliseconds of a storage file's audio ("seconds" in the data file, else 3 s). */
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

// Stand-in for the ringtone app's content server (which cannot be had here): one POST it received and
// kept in memory, so tests can read what the app sent (ringtone requests, feedback, billing calls).
package contentserver;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** A received POST: where it went, its headers and body, and what kind of message it is. */
public final class ReceivedPost {

    /** Kinds, told apart by the body's fields (the app posts both to the same base address). */
    public static final String REQUEST = "request";
    public static final String FEEDBACK = "feedback";
    public static final String BILLING = "billing";
    public static final String MONITORING = "monitoring";
    public static final String OTHER = "other";

    private final String path;
    private final String query;
    private final String contentType;
    private final String body;
    private final String kind;
    private final Map<String, String> headers;
    private final long receivedAt = System.currentTimeMillis();

    ReceivedPost(String path, String query, String contentType, String body, String kind,
            Map<String, String> headers) {
        this.path = path;
        this.query = query;
        this.contentType = contentType;
        this.body = body;
        this.kind = kind;
        this.headers = Collections.unmodifiableMap(new LinkedHashMap<>(headers));
    }

    public String getPath() {
        return path;
    }

    /** The raw query string, or null. */
    public String getQuery() {
        return query;
    }

    public String getContentType() {
        return contentType;
    }

    public String getBody() {
        return body;
    }

    /** One of {@link #REQUEST}, {@link #FEEDBACK}, {@link #BILLING}, {@link #MONITORING}, {@link #OTHER}. */
    public String getKind() {
        return kind;
    }

    /** Request headers, names lower-cased. */
    public Map<String, String> getHeaders() {
        return headers;
    }

    public long getReceivedAt() {
        return receivedAt;
    }

    /** The body's fields: a JSON object's top-level members, or form fields; empty if neither. */
    public Map<String, Object> fields() {
        return ContentServer.bodyFields(body);
    }

    /** One field of the body as text, or null. */
    public String field(String name) {
        Object value = fields().get(name);
        return value == null ? null : String.valueOf(value);
    }

    @Override
    public String toString() {
        return "POST " + path + (query == null ? "" : "?" + query) + " [" + kind + "] " + body;
    }
}

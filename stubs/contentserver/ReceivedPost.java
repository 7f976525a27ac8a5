// Stand-in for the ringtone app's content server (which cannot be had here): one POST it received and
// kept in memory, so tests can read what the app sent (ringtone requests, feedback, billing calls).
package contentserver;

import java.util.Map;

/** A received POST: where it went, its body, and what kind of message it is. */
public final class ReceivedPost {

    /** Kinds, told apart by the body's fields (the app posts both to the same base address). */
    public static final String REQUEST = "request";
    public static final String FEEDBACK = "feedback";
    public static final String BILLING = "billing";
    public static final String MONITORING = "monitoring";
    public static final String OTHER = "other";

    private final String path;
    private final String body;
    private final String kind;

    ReceivedPost(String path, String body, String kind) {
        this.path = path;
        this.body = body;
        this.kind = kind;
    }

    public String getPath() {
        return path;
    }

    public String getBody() {
        return body;
    }

    /** One of {@link #REQUEST}, {@link #FEEDBACK}, {@link #BILLING}, {@link #MONITORING}, {@link #OTHER}. */
    public String getKind() {
        return kind;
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
        return "POST " + path + " [" + kind + "] " + body;
    }
}

// Stand-in for the maker's HTTP library lib.network, which no registry serves here.
package lib.network.client;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lib.network.callback.ResponseCallback;

/**
 * Stand-in for the maker's HTTP client library (lib.network), which no registry serves here.
 * {@link #postJson} sends the JSON with HttpURLConnection on a background thread and hands the body
 * of the reply (whatever its status) to the callback on that thread; when no reply arrives (bad
 * URL, connection error) the failure is logged and the callback is not called.
 * {@link #encodeHeaderValue} makes a value safe for an HTTP header.
 */
public final class HttpPoster {

    private static final String TAG = "HttpPoster";
    private static final int TIMEOUT_MS = 30000;
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "http-poster");
        thread.setDaemon(true);
        return thread;
    });

    private HttpPoster() {
    }

    /**
     * Percent-encodes (UTF-8) every character that is not printable ASCII, and '%' itself, so the
     * value can go into a header as it is; plain model names such as "Pixel 5" stay unchanged.
     * Null gives "".
     */
    public static String encodeHeaderValue(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder out = new StringBuilder(value.length());
        for (byte b : value.getBytes(StandardCharsets.UTF_8)) {
            int c = b & 0xff;
            if (c >= 0x20 && c < 0x7f && c != '%') {
                out.append((char) c);
            } else {
                out.append('%').append(HEX[c >> 4]).append(HEX[c & 0xf]);
            }
        }
        return out.toString();
    }

    /** POSTs {@code json} to {@code url} off the calling thread; the reply goes to {@code callback}. */
    public static void postJson(final String url, final String json, final ResponseCallback callback) {
        EXECUTOR.execute(() -> {
            String reply = post(url, json);
            if (reply != null && callback != null) {
                callback.onResponse(reply);
            }
        });
    }

    /** The body of the reply, or null when none arrived. */
    private static String post(String url, String json) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty("Accept", "application/json");
            byte[] body = (json == null ? "" : json).getBytes(StandardCharsets.UTF_8);
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            int code = connection.getResponseCode();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in == null) {
                return "";
            }
            try (InputStream reply = in) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int read;
                while ((read = reply.read(chunk)) != -1) {
                    buffer.write(chunk, 0, read);
                }
                return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
            }
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "POST " + url + " failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}

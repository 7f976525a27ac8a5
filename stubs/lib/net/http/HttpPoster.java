// Stand-in for the maker's HTTP library lib.net (older package), which no registry serves here.
package lib.net.http;

import lib.net.callback.ResponseCallback;

/**
 * Stand-in for the maker's older HTTP client package (lib.net), which no registry serves here:
 * {@link #post} sends the (JSON) data through {@link lib.network.client.HttpPoster#postJson}, the
 * same library's newer package, and hands the body of the reply to the callback on a background
 * thread; when no reply arrives the callback is not called.
 */
public final class HttpPoster {

    private HttpPoster() {
    }

    public static void post(String url, String data, final ResponseCallback callback) {
        lib.network.client.HttpPoster.postJson(url, data, response -> {
            if (callback != null) {
                callback.onResponse(response);
            }
        });
    }
}

// Stand-in for the maker's HTTP library lib.net (older package), which no registry serves here.
package lib.net.callback;

/**
 * Stand-in for the maker's older HTTP client package (lib.net), which no registry serves here:
 * receives the body of the reply to a POST (on a background thread).
 */
public interface ResponseCallback {
    void onResponse(String response);
}

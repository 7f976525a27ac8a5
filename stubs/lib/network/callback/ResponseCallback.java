// Stand-in for the maker's HTTP library lib.network, which no registry serves here.
package lib.network.callback;

/**
 * Stand-in for the maker's HTTP client library (lib.network), which no registry serves here:
 * receives the body of the reply to a POST (on a background thread).
 */
public interface ResponseCallback {
    void onResponse(String response);
}

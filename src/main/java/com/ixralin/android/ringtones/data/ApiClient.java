/*
 * Performs the app's HTTP GETs with OkHttp and returns the results as strings or streams.
 * loadStringChecked and downloadStream first reject empty URLs, loopback URLs, offline states and
 * states where network use is not allowed. They then call openStream, which adds the app and
 * device headers and retries once on status 203, or on an error status when a failover URL exists,
 * and unwraps gzip bodies. getData goes through getCachedData, which keeps non-empty bodies in a
 * small static SparseArray keyed by a hash of the URL. Connection-level failures feed
 * FailureTracker, which posts a toast after ten failures inside its window.
 */
package com.ixralin.android.ringtones.data;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ixralin.android.ringtones.CountryException;
import com.ixralin.android.ringtones.MainApplication;
import com.ixralin.android.ringtones.R;
import com.ixralin.android.ringtones.model.WInputStream;
import com.ixralin.android.ringtones.monitor.TpMonitor;

import lib.network.client.HttpPoster;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ApiClient {

    /**
     * Put in front of the platform's http.agent system property to form the User-Agent value that
     * openStream sends.
     */
    public static String userAgentPrefix = "TPcom/3.0 ";
    /**
     * Maps a URL hash to its response body. getCachedData keeps it to roughly twenty entries, and
     * clearCaches empties it.
     */
    private static final SparseArray<String> urlCache = new SparseArray<>();

    private static String userAgentHeader = "User-Agent";
    private static String acceptEncodingHeader = "Accept-Encoding";
    private static String contentEncodingHeader = "Content-Encoding";
    private static String acceptedEncodings = "gzip";
    public static String appIdHeader = "AppID";
    public static String deviceIdHeader = "deviceID";
    public static String mobileIdHeader = "mobileID";
    private static String gzipEncoding = "gzip";

    static {
        // This is a process-wide setting for HttpURLConnection. The OkHttp clients built in
        // openStream set their own redirect policy.
        HttpURLConnection.setFollowRedirects(true);
    }

    /**
     * Drops both the URL cache and RingtoneRepository's lists, so the next reads go back to the
     * network. The gc call is only a hint to the runtime.
     */
    public static void clearCaches() {
        urlCache.clear();
        RingtoneRepository.clearCache();
        System.gc();
    }

    /**
     * Returns the body for requestUrl from the cache or loads it through loadString. Only
     * non-empty bodies stay cached, so an empty or failed load is tried again on the next call.
     */
    private static String getCachedData(String requestUrl) {

        // The cache key ignores the mobileid parameter and the domain
        String keyUrl = requestUrl;
        // Everything from mobileid= onward is cut off, so parameters after it also leave the key
        // unchanged. The > 0 test skips a match at position zero.
        if (requestUrl.indexOf("mobileid=")>0) {
            keyUrl = requestUrl.substring(0,requestUrl.indexOf("mobileid="));
        }

        // Once the configured domain is removed, the key is the hash of the remaining path and
        // query. For example, that domain followed by /rest/list?page=2&mobileid=abc is keyed on
        // /rest/list?page=2&.
        int key = keyUrl
                .replace(ServerConfig.getInstance().getDomain(), "")
                .hashCode();

        if (urlCache.indexOfKey(key) >= 0) {
            return urlCache.get(key);
        } 

        // Above 20 entries, the ten entries at the lowest indices are dropped. SparseArray keeps
        // its keys sorted, so these are the smallest hash values, not the oldest entries.
        // removeAtRange needs API 19, so older devices empty the whole cache instead.
        if (urlCache.size() > 20) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                urlCache.removeAtRange(0, 10);
            } else {
                urlCache.clear();
            }
        }

        // The empty placeholder goes in before the blocking load. Meanwhile a lookup of the same
        // key finds it and returns an empty string instead of sending a second request.
        urlCache.put(key, "");
        String data = ApiClient.loadString(requestUrl);

        // The placeholder is replaced by real data or removed, so the cache never keeps an empty
        // body.
        if (!TextUtils.isEmpty(data)) {
            urlCache.put(key, data);
        } else {
            urlCache.remove(key);
        }

        return data;
    }

    // Maps a failed URL to its fallback host; empty when none applies
    private static String getFailoverUrl(String originUrl) {
        // This test runs first, so any URL containing mp3 takes the storage failover even if it
        // also contains /rest/. The folder name is normalized to /ringstorage/, then the greedy
        // regex swaps everything up to the last /ringstorage/ for failoverStorage. So
        // host/ringtonestorage/a.mp3 becomes failoverStorage followed by a.mp3. This branch
        // returns even when nothing matched.
        if (originUrl.contains("mp3")) {
            return originUrl
                    .replace("/ringtonestorage/", "/ringstorage/")
                    .replaceFirst("(http.*)/ringstorage/", ServerConfig.failoverStorage);
        } else if (originUrl.contains("/minringtone/")) {
            try {
                final String startPart = new URL(ServerConfig.failoverServer).getPath();
                final int separatorIndex = ServerConfig.failoverServer.indexOf(startPart);
                final String failDomain = ServerConfig.failoverServer.substring(0, separatorIndex);

                AppUtils.logDebug(">>>> failDomain: " + failDomain);

                return originUrl
                        .replaceFirst("(http.*)/minringtone/", failDomain) + "&error=true";
            } catch (MalformedURLException e) {
                // A malformed failoverServer, or a failed lookup of its path, is only logged.
                // Control then falls through to the /rest/ check below.
                AppUtils.logException(e, "Error get haServer");
            } catch (NullPointerException | StringIndexOutOfBoundsException e) {
                AppUtils.logException(e, "Error get haServer");
            }
        }
        // Also reached when the /minringtone/ branch failed. Everything through the last /rest/
        // becomes failoverServer, and error=true is appended as an extra parameter.
        if (originUrl.contains("/rest/")) {
            return originUrl
                    .replaceFirst("(http.*)/rest/", ServerConfig.failoverServer) + "&error=true";
        }
        // An empty result means no failover applies, and openStream then gives up.
        return "";
    }

    public static String getData(String requestUrl) {
        return getCachedData(requestUrl);
    }

    /**
     * Performs one GET and returns the body together with its response. Returns null when the
     * status is 203 or at least 400 and no retry succeeds. retry allows at most one follow-up
     * request, because each recursive call passes false.
     */
    private static WInputStream openStream(String requestUrl, int timeout, boolean retry)
            throws Exception {

        long beginTime = System.currentTimeMillis();
        // A new client is built for each call. Only the connect timeout is set, so reads use
        // OkHttp's default timeout.
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        builder.followRedirects(true);
        builder.followSslRedirects(true);

        builder.connectTimeout(timeout, TimeUnit.MILLISECONDS);
        OkHttpClient client = builder.build();

        Request.Builder requestBuilder = new Request.Builder();

        requestBuilder.addHeader(userAgentHeader, userAgentPrefix + System.getProperty("http.agent"));
        // Setting Accept-Encoding by hand turns off OkHttp's transparent gzip decoding. That is
        // why Content-Encoding is checked below.
        requestBuilder.addHeader(acceptEncodingHeader, acceptedEncodings);
        requestBuilder.addHeader(appIdHeader, AppUtils.appId);
        requestBuilder.addHeader(deviceIdHeader, HttpPoster.encodeHeaderValue(Build.MODEL));
        requestBuilder.addHeader(mobileIdHeader, MainApplication.deviceKey);

        requestBuilder.url(requestUrl);

        Request request = requestBuilder.build();

        // execute is synchronous and blocks the calling thread until the response headers arrive.
        Response response = client.newCall(request).execute();

        int responseCode = response.code();
        if (responseCode >= 400 || responseCode == 203) {
            if (retry) {
                try {
                    // The failed response is closed before any retry, which releases its
                    // connection.
                    response.close();
                } catch (Exception ignored) {
                }

                if (responseCode == 203) {
                    // Retry once with the default sender id appended
                    Context context = MainApplication.getInstance().getApplicationContext();
                    String gcmSenderId = context.getString(R.string.gcm_id);
                    String defaultGcmSenderId = context.getString(R.string.gcm_defaultSenderId);
                    // The retry with the default sender id is made only when both resources hold
                    // the same value. Otherwise the request ends with null.
                    if (gcmSenderId.equalsIgnoreCase(defaultGcmSenderId)) {
                        return openStream(requestUrl + "&gcm_id=" + context.getString(R.string.gcm_defaultSenderId), timeout, false);
                    }
                } else {
                    // Any other failure status tries the failover URL once. An empty result from
                    // getFailoverUrl means no retry is made.
                    String failoverUrl = getFailoverUrl(requestUrl);
                    if (!TextUtils.isEmpty(failoverUrl)) {
                        return openStream(failoverUrl, timeout, false);
                    }
                }
            }
            response.close();
            return null;
        }

        InputStream iStr = response.body().byteStream();

        AppUtils.logDebug("sendGetInputStream " + requestUrl);

        // The reported time covers connecting and receiving the headers, because the body has not
        // been read yet.
        TpMonitor.getInstance().reportApiLoadTime(request.url(), beginTime);

        String contentEncoId = response.header(contentEncodingHeader);
        // The header is matched without regard to case. If the header is absent, a plain stream is
        // returned.
        if (gzipEncoding.equalsIgnoreCase(contentEncoId)) {
            return new WInputStream(new GZIPInputStream(iStr), response);
        } else {
            return new WInputStream(iStr, response);
        }
    }

    /**
     * Opens a download stream with a 60-second connect timeout. Returns null for empty or loopback
     * URLs, when offline or when canUseNetwork refuses, on a failure status, and on any exception.
     */
    public static WInputStream downloadStream(String requestUrl) {
        if (!TextUtils.isEmpty(requestUrl)
                && !requestUrl.contains("/localhost")
                && !requestUrl.contains("/127.0.0.1")) {

            if (!NetworkChecker.isConnected(MainApplication.getInstance().getApplicationContext())) {
                return null;
            } else {
                try {
                    if (AppUtils.canUseNetwork(MainApplication.getInstance())) {
                        return openStream(requestUrl, 60000, true);
                    }
                } catch (Exception e) {
                    AppUtils.logException(e, "Download mp3 error: " + requestUrl);

                    // String.valueOf turns a null message into the text null, so the contains
                    // checks cannot throw.
                    String msg = String.valueOf(e.getMessage());
                    // Socket and unreachable-network errors count toward the toast but are not
                    // sent as crash reports. A "No address associated" error counts as well and is
                    // also reported.
                    if (e instanceof SocketException
                            || msg.contains("Network is unreachable")) {
                        FailureTracker.getInstance().recordFailure();
                    } else {
                        if (msg.contains("No address associated")) {
                            FailureTracker.getInstance().recordFailure();
                        }

                        FirebaseCrashlytics.getInstance().recordException(new CountryException(
                                "Download mp3 error: " + requestUrl + " | \n", e));
                    }
                }
            }
        }

        return null;
    }

    public static String loadString(String requestUrl) {
        return loadStringChecked(requestUrl, true);
    }

    /**
     * Reads the whole body as a string, with a 15-second connect timeout. Returns an empty string
     * for empty or loopback URLs, when offline, on a failure status, or after any exception not
     * handled below. Returns null when canUseNetwork refuses, or on a socket or
     * unreachable-network error. logFailure only decides whether those other exceptions go to
     * Crashlytics.
     */
    public static String loadStringChecked(String requestUrl, boolean logFailure) {
        if (!TextUtils.isEmpty(requestUrl)
                && !requestUrl.contains("/localhost")
                && !requestUrl.contains("/127.0.0.1")) {

            if (!NetworkChecker.isConnected(MainApplication.getInstance().getApplicationContext())) {
                return "";
            } else {
                try {
                    if (AppUtils.canUseNetwork(MainApplication.getInstance())){
                        WInputStream result = openStream(requestUrl, 15000, true);
                        if (result != null) {
                            try {
                                return AppUtils.readStream(result.getInputStream());
                            } finally {
                                // Closing the wrapper in finally releases the response even if
                                // reading throws.
                                result.close();
                            }
                        }
                    } else {
                        return null;
                    }
                }
                catch(Exception e) {
                    AppUtils.logException(e, "Load data from API error:" + requestUrl);

                    String msg = String.valueOf(e.getMessage());
                    if (e instanceof SocketException
                            || msg.contains("Network is unreachable")) {
                        FailureTracker.getInstance().recordFailure();
                        return null;
                    } else if (logFailure) {
                        FirebaseCrashlytics.getInstance().recordException(new CountryException(
                                "Load data from API error: " + requestUrl + " | \n" , e));
                    }
                }
            }
        }

        return "";
    }

    // Shows a network toast after repeated failures within two minutes
    private static class FailureTracker {
        /**
         * The window is fixed, not sliding: it starts at windowStart, and the first failure after
         * two minutes resets the count.
         */
        private static final int WINDOW_DURATION_MS = 2 * 60 * 1000;
        private static final int TOAST_THRESHOLD = 10;
        private static FailureTracker instance = null;

        int failureCount;
        long windowStart;

        private FailureTracker() {
            windowStart = System.currentTimeMillis();
            failureCount = 0;
        }

        /**
         * Created lazily by the first recorded failure, so the first window starts at that moment.
         */
        public static FailureTracker getInstance() {
            if (instance == null) {
                instance = new FailureTracker();
            }
            return instance;
        }

        /**
         * Example: nine failures between 0s and 110s bring the count to 9. A tenth at 115s reaches
         * the threshold, posts the toast and restarts the window. If the tenth had come at 130s,
         * the expired window would first reset the count, leaving it at 1.
         */
        public void recordFailure() {
            long now = System.currentTimeMillis();
            long windowDuration = now - windowStart;
            if (windowDuration > WINDOW_DURATION_MS) {
                windowStart = now;
                failureCount = 0;
            }
            ++failureCount;
            // The count resets on reaching ten, so the toast appears at most once per ten counted
            // failures.
            if (failureCount == TOAST_THRESHOLD) {
                windowStart = now;
                failureCount = 0;

                // The toast is posted to the main looper because recordFailure runs on whichever
                // thread made the request.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Context context = MainApplication.getInstance().getApplicationContext();
                        Toast.makeText(context, R.string.msg_toast_checking_network, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }

}

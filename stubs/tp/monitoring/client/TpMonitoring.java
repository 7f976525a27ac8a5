// Stand-in for the maker's monitoring client tp.monitoring.client, which no registry serves here.
package tp.monitoring.client;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the maker's monitoring client (tp.monitoring.client), which no registry serves
 * here (its wire format is unknown, so this one defines its own). Counters and recorded values are
 * kept per metric name and tag set; {@link #flush()}, and a timer every
 * {@code tpmonitoring.flush.interval} seconds, turn them into one JSON batch that is POSTed to
 * {@code tpmonitoring.endpoint} on a background thread. When there is no endpoint or the POST
 * fails, the batch is kept in a file under the app's files dir if {@code tpmonitoring.keepFile} is
 * true (at most {@code tpmonitoring.maxKeep} files, the oldest dropped first) and sent before the
 * next batch. The settings are system properties read by {@link #init}.
 *
 * <p>Batch: {@code {"app","name","deviceKey","time":ms,"metrics":[{"type":"count","name","tags":{k:v},
 * "value"}, {"type":"record","name","tags":{k:v},"unit","count","sum","min","max"}]}}.
 */
public final class TpMonitoring {

    private static final String TAG = "TpMonitoring";
    private static final String PROP_ENDPOINT = "tpmonitoring.endpoint";
    private static final String PROP_FLUSH_INTERVAL = "tpmonitoring.flush.interval";
    private static final String PROP_KEEP_FILE = "tpmonitoring.keepFile";
    private static final String PROP_MAX_KEEP = "tpmonitoring.maxKeep";
    private static final long DEFAULT_FLUSH_INTERVAL_SECONDS = 60;
    private static final int DEFAULT_MAX_KEEP = 50;
    private static final int TIMEOUT_MS = 15000;

    /** The running client, or null before init and after shutdown. */
    private static TpMonitoring client;

    private final String app;
    private final String name;
    private final String deviceKey;
    private final File keepDir;
    private final int maxKeep;
    private final long flushIntervalSeconds;
    private final Monitor monitor;
    private final ScheduledExecutorService writer;
    private final Map<String, Metric> metrics = new LinkedHashMap<>();
    private volatile String endpoint;
    private int batchSequence;

    private TpMonitoring(Context context, String app, String name, String deviceKey) {
        this.app = app;
        this.name = name;
        this.deviceKey = deviceKey;
        this.endpoint = System.getProperty(PROP_ENDPOINT);
        this.flushIntervalSeconds = parseLong(System.getProperty(PROP_FLUSH_INTERVAL), DEFAULT_FLUSH_INTERVAL_SECONDS);
        this.maxKeep = (int) parseLong(System.getProperty(PROP_MAX_KEEP), DEFAULT_MAX_KEEP);
        boolean keepFile = Boolean.parseBoolean(System.getProperty(PROP_KEEP_FILE, "false"));
        this.keepDir = keepFile ? new File(context.getFilesDir(), "tpmonitoring") : null;
        this.monitor = new Monitor(this);
        ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1, runnable -> {
            Thread thread = new Thread(runnable, "tpmonitoring-writer");
            thread.setDaemon(true);
            return thread;
        });
        this.writer = executor;
    }

    /** Starts the client with the settings of the system properties, replacing a running one. */
    public static void init(Context context, String app, String name, String deviceKey) {
        if (context == null) {
            throw new IllegalArgumentException("context == null");
        }
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        TpMonitoring started = new TpMonitoring(appContext, app, name, deviceKey);
        TpMonitoring previous;
        synchronized (TpMonitoring.class) {
            previous = client;
            client = started;
        }
        if (previous != null) {
            previous.close();
        }
        if (started.flushIntervalSeconds > 0) {
            started.writer.scheduleWithFixedDelay(started::flushNow,
                    started.flushIntervalSeconds, started.flushIntervalSeconds, TimeUnit.SECONDS);
        }
    }

    public static Monitor getMonitor() {
        TpMonitoring current = current();
        if (current == null) {
            throw new IllegalStateException("TpMonitoring.init has not been called");
        }
        return current.monitor;
    }

    /** Writes out what was counted and recorded since the last flush. */
    public static void flush() {
        TpMonitoring current = current();
        if (current != null) {
            current.flushNow();
        }
    }

    /** Sends later batches (and the kept ones) to this endpoint. */
    public static void updateEndpoint(String endpoint) {
        TpMonitoring current = current();
        if (current != null) {
            current.endpoint = endpoint;
        }
    }

    /** Flushes and stops the client; {@link #init} starts a new one. */
    public static void shutdown() {
        TpMonitoring current;
        synchronized (TpMonitoring.class) {
            current = client;
            client = null;
        }
        if (current != null) {
            current.close();
        }
    }

    private static synchronized TpMonitoring current() {
        return client;
    }

    synchronized void count(String metricName, String tags, int value) {
        metric("count", metricName, tags, null).total += value;
    }

    synchronized void record(String metricName, String tags, double value, MetricUnit unit) {
        Metric metric = metric("record", metricName, tags, unit);
        metric.samples++;
        metric.sum += value;
        metric.min = Math.min(metric.min, value);
        metric.max = Math.max(metric.max, value);
    }

    private Metric metric(String type, String metricName, String tags, MetricUnit unit) {
        String key = type + '\u0000' + metricName + '\u0000' + tags + '\u0000' + unit;
        Metric metric = metrics.get(key);
        if (metric == null) {
            metric = new Metric(type, metricName, tags, unit);
            metrics.put(key, metric);
        }
        return metric;
    }

    private void close() {
        flushNow();
        writer.shutdown();
    }

    /** Takes the pending metrics as one batch and hands it to the writer thread. */
    private void flushNow() {
        final String batch;
        synchronized (this) {
            batch = metrics.isEmpty() ? null : buildBatch();
            metrics.clear();
        }
        try {
            writer.execute(() -> write(batch));
        } catch (RuntimeException rejected) {
            // The writer has stopped (shutdown): nothing more is written.
            Log.w(TAG, "Monitoring client stopped; batch dropped");
        }
    }

    private String buildBatch() {
        try {
            JSONArray items = new JSONArray();
            for (Metric metric : metrics.values()) {
                JSONObject item = new JSONObject();
                item.put("type", metric.type);
                item.put("name", metric.name);
                item.put("tags", parseTags(metric.tags));
                if ("count".equals(metric.type)) {
                    item.put("value", metric.total);
                } else {
                    item.put("unit", metric.unit.name());
                    item.put("count", metric.samples);
                    item.put("sum", metric.sum);
                    item.put("min", metric.min);
                    item.put("max", metric.max);
                }
                items.put(item);
            }
            JSONObject batch = new JSONObject();
            batch.put("app", app);
            batch.put("name", name);
            batch.put("deviceKey", deviceKey);
            batch.put("time", System.currentTimeMillis());
            batch.put("metrics", items);
            return batch.toString();
        } catch (JSONException e) {
            Log.w(TAG, "Cannot build monitoring batch", e);
            return null;
        }
    }

    private static JSONObject parseTags(String tags) throws JSONException {
        JSONObject result = new JSONObject();
        for (String pair : tags.split(",")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            if (eq < 0) {
                result.put(pair, "");
            } else {
                result.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return result;
    }

    /** Runs on the writer thread: sends kept batches, then this one; keeps what could not be sent. */
    private void write(String batch) {
        String url = endpoint;
        boolean canSend = url != null && (url.startsWith("http://") || url.startsWith("https://"));
        if (canSend && !sendKept(url)) {
            canSend = false;
        }
        if (batch == null) {
            return;
        }
        if (canSend && post(url, batch)) {
            return;
        }
        keep(batch);
    }

    /** Sends the kept batches, oldest first; false when one could not be sent. */
    private boolean sendKept(String url) {
        for (File file : keptFiles()) {
            try {
                if (!post(url, readFile(file))) {
                    return false;
                }
            } catch (IOException e) {
                Log.w(TAG, "Cannot read kept batch " + file, e);
            }
            if (!file.delete()) {
                Log.w(TAG, "Cannot delete kept batch " + file);
            }
        }
        return true;
    }

    private void keep(String batch) {
        if (keepDir == null) {
            Log.d(TAG, "Monitoring batch not sent and not kept (keepFile is off)");
            return;
        }
        if (!keepDir.isDirectory() && !keepDir.mkdirs()) {
            Log.w(TAG, "Cannot create " + keepDir);
            return;
        }
        String fileName = String.format(java.util.Locale.ROOT, "%013d-%06d.json", System.currentTimeMillis(), batchSequence++);
        try (OutputStream out = new FileOutputStream(new File(keepDir, fileName))) {
            out.write(batch.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.w(TAG, "Cannot keep monitoring batch", e);
            return;
        }
        List<File> kept = keptFiles();
        for (int i = 0; i < kept.size() - Math.max(maxKeep, 0); i++) {
            if (!kept.get(i).delete()) {
                Log.w(TAG, "Cannot delete kept batch " + kept.get(i));
            }
        }
    }

    /** The kept batch files, oldest first. */
    private List<File> keptFiles() {
        File[] files = keepDir != null ? keepDir.listFiles((dir, fileName) -> fileName.endsWith(".json")) : null;
        if (files == null) {
            return new ArrayList<>();
        }
        Arrays.sort(files, (a, b) -> a.getName().compareTo(b.getName()));
        return new ArrayList<>(Arrays.asList(files));
    }

    private static String readFile(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return readAll(in);
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int read;
        while ((read = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, read);
        }
        return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
    }

    /** POSTs one JSON batch; true on a 2xx reply. */
    private static boolean post(String url, String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            connection.setFixedLengthStreamingMode(bytes.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(bytes);
            }
            int code = connection.getResponseCode();
            InputStream reply = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (reply != null) {
                try (InputStream in = reply) {
                    readAll(in);
                }
            }
            return code >= 200 && code < 300;
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "Cannot send monitoring batch to " + url + ": " + e);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static long parseLong(String value, long fallback) {
        if (value == null) {
            return fallback;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** One counter, or the summary of one recorded series. */
    private static final class Metric {
        final String type;
        final String name;
        final String tags;
        final MetricUnit unit;
        long total;
        long samples;
        double sum;
        double min = Double.POSITIVE_INFINITY;
        double max = Double.NEGATIVE_INFINITY;

        Metric(String type, String name, String tags, MetricUnit unit) {
            this.type = type;
            this.name = name;
            this.tags = tags;
            this.unit = unit;
        }
    }
}

package com.ixralin.android.ringtones;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.ixralin.android.ringtones.monitor.TpMonitor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import contentserver.ReceivedPost;

/**
 * The base of the CrossJobs tests: the content server, a WorkManager per test, and the
 * process-wide state a test leaves behind put back ({@link TestServer#endTest}). Helpers run the app as a user does (splash, home, rows) and read
 * what reached the monitoring endpoint.
 */
abstract class CrossJobsHost {
    @BeforeClass
    public static void startServer() {
        TestServer.get();
    }

    @Before
    public void setUpHost() {
        TestServer.initWorkManager();
        TestServer.initMediaProvider();
    }

    @After
    public void tearDownHost() {
        TestServer.endTest();
    }

    static Intent nextStarted(Activity from) {
        return Shadows.shadowOf(from).getNextStartedActivity();
    }

    /** The splash of the launcher, then the home screen it starts. */
    static ActivityController<MainActivity> launchMain() {
        ActivityController<StartActivity> splash = Robolectric.buildActivity(StartActivity.class).setup();
        TestServer.pass(4_500);
        Intent main = nextStarted(splash.get());
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, main).setup();
        TestServer.pass(1_000);
        return home;
    }

    /** Taps the name of the home list's first row and opens the detail screen it starts. */
    static ActivityController<DetailActivity> openFirstRow(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.ring_recycleview);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ringtone_list_name).performClick();
        Intent detail = nextStarted(main);
        ActivityController<DetailActivity> controller = Robolectric.buildActivity(DetailActivity.class, detail).setup();
        TestServer.settle();
        return controller;
    }

    /**
     * Flushes what the monitor holds so far and returns how many batches the server then has:
     * {@link #metrics} reads only the later ones, i.e. what was counted after this call.
     */
    static int monitoringMark() {
        TpMonitor.getInstance().stop();
        int size = -1;
        for (int same = 0; same < 5; ) {
            TestServer.sleep(100);
            int now = TestServer.get().receivedPosts(ReceivedPost.MONITORING).size();
            same = now == size ? same + 1 : 0;
            size = now;
        }
        return size;
    }

    /** Flushes the app's monitor; returns the metrics called {@code name} (null: all) counted since {@code mark}. */
    static List<JSONObject> metrics(int mark, String name) {
        monitoringMark();
        List<JSONObject> found = new ArrayList<>();
        List<ReceivedPost> posts = TestServer.get().receivedPosts(ReceivedPost.MONITORING);
        for (ReceivedPost post : posts.subList(mark, posts.size())) {
            try {
                JSONArray items = new JSONObject(post.getBody()).getJSONArray("metrics");
                for (int i = 0; i < items.length(); i++) {
                    if (name == null || name.equals(items.getJSONObject(i).getString("name"))) {
                        found.add(items.getJSONObject(i));
                    }
                }
            } catch (JSONException e) {
                throw new AssertionError(post.getBody(), e);
            }
        }
        return found;
    }

    /** The counts summed by one tag: "tagvalue x total" each, sorted (a flush may split a count). */
    static List<String> counts(List<JSONObject> metrics, String key) {
        Map<String, Long> totals = new TreeMap<>();
        for (JSONObject m : metrics) {
            totals.merge(tag(m, key), m.optLong("value"), Long::sum);
        }
        List<String> out = new ArrayList<>();
        totals.forEach((value, total) -> out.add(value + "x" + total));
        return out;
    }

    /** The tag {@code key} of a metric. */
    static String tag(JSONObject metric, String key) {
        return metric.optJSONObject("tags").optString(key, null);
    }
}

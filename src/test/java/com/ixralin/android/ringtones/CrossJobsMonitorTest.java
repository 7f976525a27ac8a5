/*
 * Drives the app through launches and screen returns and checks what the monitor sent to the
 * monitoring endpoint. Each check reads only batches after a mark, so earlier tests' counts and
 * earlier steps' counts are left out.
 */
package com.ixralin.android.ringtones;

import com.ixralin.android.ringtones.prefs.AppPreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.URI;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J39: TpMonitor's counts and records reach the monitoring endpoint with the code's tags. */
@RunWith(RobolectricTestRunner.class)
public class CrossJobsMonitorTest extends CrossJobsHost {
    @Test
    public void useTimerCountsOneMinuteATickAcrossReturnsToHome() {
        int mark = monitoringMark();
        ActivityController<MainActivity> main = launchMain();
        // Two returns to home (from another screen) restart the timer.
        main.pause().stop().restart().start().resume();
        main.pause().stop().restart().start().resume();
        // 61 s carry the timer past its first one-minute tick after the last return; that tick is
        // tagged duration "1", and its values summed give "1x1".
        TestServer.pass(61_000);
        List<JSONObject> used = metrics(mark, "e2_use_app_time");
        assertEquals(List.of("1x1"), counts(used, "duration"));
        assertEquals(AppPreferences.getInstance().getCountry(), tag(used.get(0), "country"));
        // A new mark leaves the first tick out, so the next 60 s show only the second tick, tagged
        // "2".
        mark = monitoringMark();
        TestServer.pass(60_000);
        assertEquals(List.of("2x1"), counts(metrics(mark, "e2_use_app_time"), "duration"));
    }

    @Test
    public void reopenCounterReportsTheSecondToFourthOpen() {
        int mark = monitoringMark();
        for (int open = 0; open < 5; open++) {
            launchMain().pause().stop().destroy();
        }
        // Five launches leave the stored counter at 4, and the reports carry opencount 1, 2 and 3,
        // once each.
        assertEquals(4, AppPreferences.getInstance().getInt("count_reopen_app", 0));
        assertEquals(List.of("1x1", "2x1", "3x1"), counts(metrics(mark, "e2_reopen_app"), "opencount"));
        // A record carries its own tags: the API's host and name, with the time each load took.
        String host = URI.create(TestServer.get().getBaseUrl()).getHost();
        boolean apiRecord = false;
        // Any one matching record is enough; the OR keeps the flag true once set.
        for (JSONObject m : metrics(mark, "e4_waiting_time_load_api")) {
            apiRecord |= "record".equals(m.optString("type")) && host.equals(tag(m, "apiurl"))
                    && tag(m, "apiname") != null && m.optLong("count") >= 1 && m.optDouble("min") >= 0;
        }
        assertTrue(apiRecord);
    }
}

/*
 * Checks the rules the start jobs rely on, one rule per test, each on a freshly reset static
 * state. Deep-link keys are read from the intent the splash starts when it finishes. Country and
 * config fallbacks are judged by the order of requests in the server's log, with chosen paths made
 * to fail. Paging is checked on a bare PagedList, preference rules by writing preferences
 * directly, and the no-network prompt by counting started activities. The server is fetched once
 * for the class; its failing paths and request log are reset before every test.
 */
package com.ixralin.android.ringtones;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.ixralin.android.ringtones.data.NetworkChecker;
import com.ixralin.android.ringtones.data.PagedList;
import com.ixralin.android.ringtones.dialogs.DialogRequireInternet;
import com.ixralin.android.ringtones.prefs.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import contentserver.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the start jobs rest on: deep-link parsing, config and country fallbacks, paging, prompt. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartJobsRulesTest {
    /**
     * Shared by every test in the class; set once in startServer and never replaced.
     */
    private static ContentServer server;

    @BeforeClass
    public static void startServer() {
        server = TestServer.get();
    }

    @Before
    public void newProcess() {
        // Resets the app's statics to what a new process has. It also zeroes
        // NetworkChecker.toastCount, so the prompt count in
        // noNetworkPromptShowsFiveTimesThenToasts starts from nothing.
        StartJobsHost.newProcess();
        // Called with no paths, so a failure set by an earlier test does not change this test's
        // fallbacks. Clearing the log lets inOrder see only this test's requests.
        server.failPaths();
        server.clearRequestLog();
    }

    @After
    public void endTest() {
        TestServer.endTest();
    }

    /** The search key the splash hands to MainActivity when it closes on this intent. */
    private static String keyFor(Intent intent) {
        // Only create() runs before finish(), with no time passed. getNextStartedActivity pops a
        // queue, so an unread intent from earlier in the test would be returned here instead.
        Robolectric.buildActivity(StartActivity.class, intent).create().get().finish();
        Intent main = StartJobsHost.nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        return main.getStringExtra("onSearchKey");
    }

    private static Intent link(Context app, String url) {
        // The explicit class makes the intent open StartActivity directly, whatever the manifest's
        // filters match.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setClass(app, StartActivity.class);
    }

    @Test
    public void deepLinksAndNotificationsGiveTheSearchKey() {
        Context app = StartJobsHost.startProcess();
        String site = "https://ringtones.example";
        // Examples of parsing: "love-song.html" gives "love song", "jingle_bells+remix.html" gives
        // "jingle bells remix", "%20" is decoded, and "a..b" gives "a b". The two "top-" paths map
        // to the fixed keys "topnew" and "topdown".
        assertEquals("love song", keyFor(link(app, site + "/tim-kiem/love-song.html")));
        assertEquals("jingle bells remix", keyFor(link(app, site + "/bai-hat/jingle_bells+remix.html")));
        assertEquals("piano songs", keyFor(link(app, site + "/danh-muc/piano%20songs")));
        assertEquals("a b", keyFor(link(app, site + "/tim-kiem/a..b")));
        assertEquals("topnew", keyFor(link(app, site + "/top-news")));
        assertEquals("topdown", keyFor(link(app, site + "/top-downloads")));
        // Markers are tried in their fixed order, not by their place in the link.
        assertEquals("rock", keyFor(link(app, site + "/danh-muc/pop/tim-kiem/rock")));
        // A marker at the very start of the link does not count.
        assertNull(keyFor(link(app, "/tim-kiem/rock")));
        // A deep link wins over an onSearchKey extra; a notification action wins over both.
        assertEquals("love song", keyFor(link(app, site + "/tim-kiem/love-song").putExtra("onSearchKey", "pop")));
        // With no data Uri, the onSearchKey extra is passed through unchanged.
        assertEquals("pop", keyFor(new Intent(app, StartActivity.class).putExtra("onSearchKey", "pop")));
        assertEquals("noel1", keyFor(link(app, site + "/top-news").putExtra("local_notify_action", "noel1")));
    }

    @Test
    public void countryAndConfigFallBackInOrder() {
        // Both primary sources fail, so the second source of each pair must be asked and the EU
        // storage config must not be.
        server.failPaths("/country", "/config");
        StartJobsHost.startProcess();
        // Waits until the start-up work queued by the application has run, so the request log is
        // complete.
        TestServer.settle();

        // inOrder keeps only the five listed requests, in arrival order, so other requests in the
        // log do not affect the match.
        assertEquals(Arrays.asList("GET /country?lang=en", "GET /countrycode?lang=en", "GET /config",
                        "GET /configstorage/config"),
                StartJobsHost.inOrder(server.requestLog(), "GET /country?lang=en", "GET /countrycode?lang=en",
                        "GET /config", "GET /configstorage/config", "GET /configstorageeu/config"));
        // The country comes from /countrycode, since /country failed.
        assertEquals("US", AppPreferences.getInstance().getSettingCountry());
        assertTrue(AppPreferences.getInstance().isFullData());
        // The server URL written by the storage config is the content server's base URL plus
        // "ringtonegz/rest/".
        assertEquals(server.getBaseUrl() + "ringtonegz/rest/", AppPreferences.getInstance().getServerUrl());
    }

    @Test
    @Config(qualifiers = "de")
    public void deviceCountryRoutesTheStorageConfig() {
        // Only /config fails; the country lookups are left working, and the log shows whether they
        // are asked at all.
        server.failPaths("/config");
        StartJobsHost.startProcess();
        TestServer.settle();

        // The device's language gives the country: no lookup; the storage config is the EU one.
        assertEquals(Arrays.asList("GET /config", "GET /configstorageeu/config"),
                StartJobsHost.inOrder(server.requestLog(), "GET /country?lang=de", "GET /countrycode?lang=de",
                        "GET /config", "GET /configstorage/config", "GET /configstorageeu/config"));
        assertEquals("DE", AppPreferences.getInstance().getSettingCountry());
        assertTrue(AppPreferences.getInstance().isFullData());
    }

    /**
     * 45 items split as 40 at construction plus 5 appended, in pages of 20, give 20, 20 and then
     * 5. The short last page is returned and no empty page follows it.
     */
    @Test
    public void pagesKeepTheLastPartialPage() {
        List<Integer> items = new ArrayList<>();
        for (int i = 0; i < 45; i++) {
            items.add(i);
        }
        PagedList<Integer> pages = new PagedList<>(items.subList(0, 40));
        pages.addAll(items.subList(40, 45));
        List<Integer> shown = new ArrayList<>();
        List<Integer> sizes = new ArrayList<>();
        while (pages.hasNextPage()) {
            List<Integer> page = pages.nextPage();
            sizes.add(page.size());
            shown.addAll(page);
        }
        assertEquals(Arrays.asList(20, 20, 5), sizes);
        // The pages, joined, give back every item exactly once and in the original order.
        assertEquals(items, shown);
    }

    @Test
    public void configFlagsStorageServerAndDownloadLimitRules() {
        StartJobsHost.startProcess();
        // The start-up config load writes these preferences too: let it finish first.
        TestServer.settle();
        AppPreferences prefs = AppPreferences.getInstance();
        // Flags read before the config arrives are read again once it is written.
        boolean collection = prefs.isSupportCollection();
        // Each flag is set to the opposite of the value just read. clearCache() makes the getters
        // read the new values instead of the ones they already returned.
        boolean screenOn = prefs.isKeepScreenOn();
        prefs.put("support_collection", !collection).put("keep_screen_on", !screenOn).clearCache();
        assertEquals(!collection, prefs.isSupportCollection());
        assertEquals(!screenOn, prefs.isKeepScreenOn());
        // A country match and a region match both give an https address.
        prefs.put("ha_org_storage_key", "VN:s1.x.net;AS:s2.x.net");
        prefs.put("setting_country", "VN");
        assertEquals("https://s1.x.net", prefs.getStorageServerByRegion());
        prefs.put("setting_country", "TH");
        assertEquals("https://s2.x.net", prefs.getStorageServerByRegion());
        // A download count past its limit still counts as reached.
        prefs.put("count_down_session", 30).put("count_down_day_config", 50).put("count_down_day", 51);
        assertTrue(prefs.isCountDownReached());
        prefs.put("count_down_day", 0);
        com.ixralin.android.ringtones.data.AppUtils.countDownSession = 31;
        try {
            assertTrue(prefs.isCountDownReached());
        } finally {
            // AppUtils.countDownSession is static, so it is restored even if the assertion fails;
            // otherwise later tests would see 31.
            com.ixralin.android.ringtones.data.AppUtils.countDownSession = 0;
        }
    }

    @Test
    public void noNetworkPromptShowsFiveTimesThenToasts() {
        Context app = StartJobsHost.startProcess();
        // Removing the active network makes every checkNetwork call below find no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Six calls each return false. The first five start DialogRequireInternet and the sixth
        // shows a toast instead.
        for (int i = 0; i < 6; i++) {
            assertFalse(NetworkChecker.checkNetwork(app, true));
        }
        TestServer.settle();

        List<String> started = new ArrayList<>();
        // Drains the started-activity queue so that every prompt is counted.
        for (Intent next = StartJobsHost.nextStarted(); next != null; next = StartJobsHost.nextStarted()) {
            started.add(next.getComponent().getClassName());
        }
        assertEquals(Collections.nCopies(5, DialogRequireInternet.class.getName()), started);
        assertEquals(app.getString(R.string.msg_toast_connect_network), ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Runs start jobs J1 to J5 and J40 through the real app, against the content server, driving time
 * with TestServer.pass and settle. Each test starts from freshly reset statics, with no failing
 * paths and an empty request log. Most tests begin at the launcher intent and go through the
 * splash into MainActivity. Results are read from preferences, app statics, the request log and
 * the queue of started activities. SERVER_IDS and ids are also used by StartJobsAppRunTest to
 * compare the home list with the server's order.
 */
package com.ixralin.android.ringtones;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.ixralin.android.ringtones.adapter.RingtoneAdapter;
import com.ixralin.android.ringtones.data.AppUtils;
import com.ixralin.android.ringtones.data.ServerConfig;
import com.ixralin.android.ringtones.dialogs.DialogRequireInternet;
import com.ixralin.android.ringtones.fragments.HomeListFragment;
import com.ixralin.android.ringtones.model.ObjectHomePage;
import com.ixralin.android.ringtones.model.Ringtone;
import com.ixralin.android.ringtones.player.RingtoneController;
import com.ixralin.android.ringtones.prefs.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import contentserver.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start jobs J1-J5 and J40, from the launcher through the app, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartJobsTest {
    /** The stand-in's ringtones, in its order. */
    static final List<String> SERVER_IDS = Arrays.asList("101", "102", "103", "104", "105", "106", "107", "108");

    /**
     * Fetched once for the class. serverDownStillStartsWithTheBundledList stops it and restarts it
     * before returning.
     */
    private static ContentServer server;

    @BeforeClass
    public static void startServer() {
        server = TestServer.get();
    }

    @Before
    public void newProcess() {
        // The same per-test reset as in StartJobsRulesTest. A failure or request left by one test
        // would otherwise change the next test's request order.
        StartJobsHost.newProcess();
        server.failPaths();
        server.clearRequestLog();
    }

    @After
    public void endTest() {
        TestServer.endTest();
    }

    /**
     * Keeps the list's order, so comparisons with SERVER_IDS check order as well as membership.
     */
    static List<String> ids(List<Ringtone> ringtones) {
        List<String> ids = new ArrayList<>();
        for (Ringtone ringtone : ringtones) {
            ids.add(ringtone.getId());
        }
        return ids;
    }

    @Test
    public void j1_startFetchesConfigAndHomeList() {
        // System.out is swapped for an autoflushing capture stream during start-up. If applying
        // the config closed the stream, the "still open" marker printed afterwards would be
        // missing. The original stream is restored in finally so later output is not captured.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            StartJobsHost.startProcess();
            TestServer.settle();
            System.out.print("still open");
        } finally {
            System.setOut(out);
        }
        assertTrue("applying the config closed System.out", printed.toString().contains("still open"));

        AppPreferences prefs = AppPreferences.getInstance();
        // With every source answering, the country is "US", full data is on, and the server URL
        // ends in "ringtonegz/rest/".
        assertEquals("US", prefs.getSettingCountry());
        assertTrue(prefs.isFullData());
        assertEquals(server.getBaseUrl() + "ringtonegz/rest/", prefs.getServerUrl());
        // The config reads as JSON, without the application it holds.
        assertTrue(ServerConfig.getInstance().toString().contains("\"domain\":\"" + prefs.getServerUrl() + "\""));
        // The home list is filled in the server's order, 101 to 108, and marked done.
        assertEquals(SERVER_IDS, ids(ObjectHomePage.ringtonesDefault));
        assertTrue(ObjectHomePage.isRingtoneLoadDone);
        // The collection cache stored at start-up holds the "#Christmas" entry from the server.
        assertTrue(prefs.getStringOrEmpty("collection_cache_data").contains("#Christmas"));
        // The country lookup answers, and the hosted config wins: no further sources are asked.
        List<String> sources = Arrays.asList("GET /country?lang=en", "GET /config", "GET /ringtonegz/rest/");
        assertEquals(sources, StartJobsHost.inOrder(server.requestLog(), "GET /country?lang=en",
                "GET /countrycode?lang=en", "GET /config", "GET /configstorage/config", "GET /ringtonegz/rest/"));
    }

    @Test
    public void j2_splashOpensHomeAfterFourSeconds() {
        StartJobsHost.startProcess();
        ActivityController<StartActivity> splash =
                Robolectric.buildActivity(StartActivity.class, StartJobsHost.launcherIntent()).setup();
        // 3,900 ms leaves the splash open with no intent queued. The further 100 ms makes 4,000 ms
        // in total, the point at which it finishes.
        TestServer.pass(3_900);
        assertFalse(splash.get().isFinishing());
        assertNull(StartJobsHost.nextStarted());

        TestServer.pass(100);
        assertTrue(splash.get().isFinishing());
        Intent main = StartJobsHost.nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // A plain launcher start sets FLAG_ACTIVITY_NEW_TASK and adds no onSearchKey extra.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertFalse(main.hasExtra("onSearchKey"));
    }

    @Test
    public void j3_deepLinkOpensItsSearch() {
        Context app = StartJobsHost.startProcess();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://ringtones.example/tim-kiem/love-song.html"))
                .setClass(app, StartActivity.class);
        // launch already consumed the MainActivity intent, so the next intent queued is the one
        // MainActivity started for the link.
        StartJobsHost.launch(link);

        Intent search = StartJobsHost.nextStarted();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("love song", search.getStringExtra("keySearch"));
    }

    @Test
    public void j4_homeScreenShowsTheListAndRecordsTheOpen() {
        StartJobsHost.startProcess();
        // Runs the whole start: the splash, 4 s, then MainActivity and 1 s for its work.
        Activity main = StartJobsHost.launch(StartJobsHost.launcherIntent()).get();

        assertTrue(main instanceof MainActivity);
        assertTrue(((MainActivity) main).getSupportFragmentManager().findFragmentById(R.id.containerList)
                instanceof HomeListFragment);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ring_recycleview).getVisibility());
        AppPreferences prefs = AppPreferences.getInstance();
        // The first open is recorded with a positive time, the new-user flag, today's yyMMdd date,
        // and a reopen count of 1.
        assertTrue(prefs.getLong("FirstOpenTime", 0L) > 0);
        assertTrue(prefs.getBoolean("IsNewUser", false));
        assertEquals(new SimpleDateFormat("yyMMdd").format(new Date()), prefs.getStringOrEmpty("TODAY"));
        assertEquals(1, prefs.getInt("count_reopen_app", 0));
    }

    @Test
    public void j5_homeListFromServerPagesOnceToItsLastPage() {
        StartJobsHost.startProcess();
        // The lifecycle is driven by hand: create and start, then the observer is registered
        // before postCreate and resume. This way the insertions made by the first load are
        // recorded.
        StartJobsHost.open(StartJobsHost.launcherIntent());
        TestServer.pass(4_000);
        ActivityController<MainActivity> home =
                Robolectric.buildActivity(MainActivity.class, StartJobsHost.nextStarted()).create().start();
        Activity main = home.get();
        List<int[]> inserted = new ArrayList<>();
        RecyclerView list = main.findViewById(R.id.ring_recycleview);
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted.add(new int[] {positionStart, itemCount});
            }
        });
        home.postCreate(null).resume().visible();
        TestServer.pass(1_000);

        // The first page is the server's list; its end asks for page "3" (the reply's pageId),
        // which is appended, and the last page stops further loads.
        List<Ringtone> rows = StartJobsHost.homeRows(main);
        // The first page is the server's list and is not reported as an insertion. The one
        // insertion is the appended page: it starts at index 8 (SERVER_IDS.size()) and covers
        // rows.size() - 8 rows.
        assertEquals(SERVER_IDS, ids(rows).subList(0, SERVER_IDS.size()));
        assertEquals("home", rows.get(0).getHomeType());
        assertEquals("3", AppPreferences.getInstance().getString("defaultPageId", ""));
        assertEquals(1, inserted.size());
        assertEquals(SERVER_IDS.size(), inserted.get(0)[0]);
        assertEquals(rows.size() - SERVER_IDS.size(), inserted.get(0)[1]);
        // Scrolling to the last row after the last page adds no rows.
        list.scrollToPosition(rows.size() - 1);
        TestServer.pass(1_000);
        assertEquals(rows.size(), StartJobsHost.homeRows(main).size());
    }

    @Test
    public void j5_rowActionsPreviewFavouriteAndOpenDetail() {
        Context app = StartJobsHost.startProcess();
        Activity main = StartJobsHost.launch(StartJobsHost.launcherIntent()).get();
        RecyclerView list = main.findViewById(R.id.ring_recycleview);
        // The view at adapter position 0 belongs to the first home row, ringtone 101.
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        Ringtone first = StartJobsHost.homeRows(main).get(0);

        // The heart marks the ringtone as a favourite and swaps its icon without starting an
        // activity. A second click undoes both.
        ImageView heart = row.findViewById(R.id.btn_click_img);
        heart.performClick();
        TestServer.settle();
        assertTrue(AppUtils.isFavorite(app, first));
        assertEquals(R.drawable.icon_delete_favorite, shadowOf(heart.getDrawable()).getCreatedFromResId());
        assertNull(StartJobsHost.nextStarted());
        heart.performClick();
        assertFalse(AppUtils.isFavorite(app, first));
        assertEquals(R.drawable.icon_add_favorite, shadowOf(heart.getDrawable()).getCreatedFromResId());

        // The status icon starts a preview. waitFor blocks until the mp3 request appears, because
        // playback fetches it on another thread.
        row.findViewById(R.id.icon_list_ringtone_status).performClick();
        TestServer.waitFor(() -> server.requestLog().contains("GET /ringstorage/US/101.mp3"));
        assertEquals(101, RingtoneController.getInstance().getRingtoneId());
        assertTrue(server.requestLog().contains("GET /ringstorage/US/101.mp3"));

        // Tapping the name opens DetailActivity with the row as JSON under "KeyRingtone".
        // DetailActivity.ringtoneList is the adapter's own list object, not a copy.
        row.findViewById(R.id.ringtone_list_name).performClick();
        Intent detail = StartJobsHost.nextStarted();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("101", new Gson().fromJson(detail.getStringExtra("KeyRingtone"), Ringtone.class).getId());
        assertSame(((RingtoneAdapter) list.getAdapter()).getRingtones(), DetailActivity.ringtoneList);
    }

    @Test
    public void j40_noNetworkPromptsToOpenSettings() {
        Context app = StartJobsHost.startProcess();
        // With no active network, MainActivity queues the internet prompt after the splash.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        StartJobsHost.launch(StartJobsHost.launcherIntent());

        Intent prompt = StartJobsHost.nextStarted();
        assertEquals(DialogRequireInternet.class.getName(), prompt.getComponent().getClassName());
        Activity dialog = StartJobsHost.open(prompt).get();
        // "Yes" opens the system settings and closes the prompt.
        dialog.findViewById(R.id.btn_yes).performClick();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(dialog).getNextStartedActivity().getAction());
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void serverDownStillStartsWithTheBundledList() {
        // With the server stopped, every request fails. restart in finally keeps the server up for
        // the tests that follow.
        server.stop();
        try {
            StartJobsHost.startProcess();
            Activity main = StartJobsHost.launch(StartJobsHost.launcherIntent()).get();

            assertTrue(main instanceof MainActivity);
            // Without a config, full data stays off, and the home list comes from the bundled list
            // in its own order, marked "offline", with no prompt started.
            assertFalse(AppPreferences.getInstance().isFullData());
            List<Ringtone> rows = StartJobsHost.homeRows(main);
            assertEquals(Arrays.asList("108", "106", "104", "102", "101", "105", "103", "107"), ids(rows));
            assertEquals("offline", rows.get(0).getHomeType());
            assertNull(StartJobsHost.nextStarted());
        } finally {
            server.restart();
        }
    }
}

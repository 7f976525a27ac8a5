/*
 * Drives the search, category, chart, requested-list and request-form screens under Robolectric
 * against a shared TestServer, asserting on visible views, adapter contents, stored preferences
 * and the request posts the server received. Each test builds its activity with Robolectric and
 * then waits with await, which polls a condition while idling the main looper, because results
 * come from background work that posts back to that looper. The JUnit hooks run in a fixed order
 * around every test: the server is obtained once per class, WorkManager is prepared and the
 * repository cache cleared before each test, and afterwards topLimit goes back to 100, the cache
 * is cleared again and the server is told the test ended, so a cut chart limit or cached list from
 * one test does not reach the next.
 */
package com.ixralin.android.ringtones;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixralin.android.ringtones.adapter.RingtoneAdapter;
import com.ixralin.android.ringtones.data.AppUtils;
import com.ixralin.android.ringtones.data.RingtoneRepository;
import com.ixralin.android.ringtones.model.Collection;
import com.ixralin.android.ringtones.model.Ringtone;
import com.ixralin.android.ringtones.prefs.AppPreferences;
import com.ixralin.android.ringtones.tablayout.TagFlowLayout;
import com.ixralin.android.ringtones.ui.RingAutoCompleteTextView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import contentserver.ReceivedPost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Search (J14), categories and charts (J15), the requested list (J16) and the request form (J17),
 * run through their screens against the content server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {
    /**
     * The eight ringtone names in the order the tests expect for full search results, category and
     * chart lists and the requested list; its size is also the expected number of category rows.
     */
    private static final List<String> ALL = List.of("Summer Breeze", "Morning Piano", "Jingle Bells Remix",
            "Funny Duck", "Moonlight Sonata", "Pop Star", "Silent Night Bells", "Laughing Baby");

    /**
     * Calls TestServer.get() once before any test runs, so that call happens before the first
     * activity is built rather than inside a test.
     */
    @BeforeClass
    public static void server() {
        TestServer.get();
    }

    /**
     * Runs before each test: WorkManager is set up through TestServer, and the repository cache is
     * cleared so lists cached by an earlier test are not served to this one.
     */
    @Before
    public void workManager() {
        TestServer.initWorkManager();
        RingtoneRepository.clearCache();
    }

    /**
     * Undoes searchKeysOfTheChartsMatchTheChartButtons, which sets topLimit to 3; the cache is
     * cleared after the reset so lists fetched under the cut limit are dropped too.
     */
    @After
    public void restoreTopLimit() {
        RingtoneRepository.topLimit = 100;
        RingtoneRepository.clearCache();
        TestServer.endTest();
    }

    /** Runs the main looper until the condition holds (background tasks post their results to it). */
    private static void await(String what, BooleanSupplier done) {
        // Deadline of 10000 ms from now. The condition is checked first, so one that already holds
        // returns at once without idling the looper.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // Idling runs whatever background work has posted so far; the 20 ms sleep gives
            // background threads time to post more. An interrupted sleep becomes an AssertionError
            // so the test fails instead of carrying on.
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Collects the row names in adapter order. A list whose adapter is not set yet gives an empty
     * list rather than failing; any adapter that is set must be a RingtoneAdapter or the cast
     * throws.
     */
    private static List<String> names(RecyclerView list) {
        List<String> out = new ArrayList<>();
        if (list.getAdapter() != null) {
            for (Ringtone r : ((RingtoneAdapter) list.getAdapter()).getRingtones()) {
                out.add(r.getName());
            }
        }
        return out;
    }

    /**
     * Only VISIBLE counts as shown; INVISIBLE and GONE both give false. The id must exist in the
     * activity's layout, or findViewById returns null and this throws.
     */
    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The config of the start-up fetch is applied (full data), as on a device after the first start. */
    private static void awaitConfig() {
        await("full data", () -> AppPreferences.getInstance().isFullData());
    }

    /**
     * With a null key no "keySearch" extra is added, so the screen opens with an empty box and
     * shows the keyword tags. setup() takes the activity through create, start and resume before
     * it is returned.
     */
    private static SearchActivity openSearch(String keySearch) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
        if (keySearch != null) {
            intent.putExtra("keySearch", keySearch);
        }
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    /**
     * Waits only until an adapter is set, that is, until the first results are delivered, then
     * reads their names.
     */
    private static List<String> searchFor(String keySearch) {
        RecyclerView list = openSearch(keySearch).findViewById(R.id.listsearch_ringtone);
        await("results of " + keySearch, () -> list.getAdapter() != null);
        return names(list);
    }

    /**
     * Acts like pressing the keyboard's search key on the given text. One looper idle runs only
     * work already posted, so callers that need results still have to await them.
     */
    private static void submit(RingAutoCompleteTextView box, String text) {
        box.setText(text);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ShadowLooper.idleMainLooper();
    }

    /**
     * getNextStartedActivity removes the intent from the shadow's queue, so each call sees the
     * next screen started. The detail screen is built from that same intent, so extras such as
     * KEY_CATEGORY_ID reach it.
     */
    private static CateDetailActivity openNext(Activity from) {
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(CateDetailActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(CateDetailActivity.class, next).setup().get();
    }

    private static RecyclerView loadedList(CateDetailActivity detail) {
        RecyclerView list = detail.findViewById(R.id.ring_recycleview);
        await("category list", () -> list.getAdapter() != null);
        return list;
    }

    /**
     * Depth-first search of the view tree in child order, returning the first TextView whose text
     * equals the given string, or null when none does; the tests use it to reach the submit button
     * by its label.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ J14 search

    @Test
    public void searchFromTagsToResultsAndBackToTags() {
        SearchActivity search = openSearch(null);
        TagFlowLayout tags = search.findViewById(R.id.id_flowlayout);
        RecyclerView list = search.findViewById(R.id.listsearch_ringtone);
        RingAutoCompleteTextView box = search.findViewById(R.id.edt_search);
        // The first keyword tag must read "piano", and the add-request button stays hidden until a
        // search has run.
        await("keyword tags", () -> tags.getChildCount() > 0);
        assertEquals("piano", ((TextView) tags.getChildAt(0)).getText().toString());
        assertFalse(shown(search, R.id.layout_add_request));

        // Clicking a tag puts its word into the box and searches for it, so the box then reads
        // "piano" and all eight names are listed.
        tags.getChildAt(0).performClick();
        await("results", () -> list.getAdapter() != null);
        // The first layout of the results asks for the next page too: that fetch ends here, not
        // after a later step (its results would show the list again).
        TestServer.settle();
        assertEquals("piano", box.getText().toString());
        assertEquals(ALL, names(list));
        assertTrue(shown(search, R.id.listsearch_ringtone) && shown(search, R.id.layout_add_request));
        assertFalse(shown(search, R.id.id_flowlayout));

        // The heart of a result row toggles the favourite.
        View heart = list.getChildAt(0).findViewById(R.id.btn_click_img);
        // Each heart carries its row's Ringtone as a tag under id_set_tag_ringtone. The test
        // compares the favourite state before and after the click, so it passes whatever the
        // initial state.
        Ringtone first = (Ringtone) heart.getTag(R.id.id_set_tag_ringtone);
        boolean before = AppUtils.isFavorite(search, first);
        heart.performClick();
        assertEquals(!before, AppUtils.isFavorite(search, first));

        search.findViewById(R.id.layout_add_request).performClick();
        assertEquals(RequestRingtoneActivity.class.getName(),
                Shadows.shadowOf(search).getNextStartedActivity().getComponent().getClassName());

        // Deleting the last character brings the keyword tags back.
        box.setText("p");
        // With the cursor after the only character, one DEL leaves the box empty, which switches
        // the screen from results back to the tags.
        box.setSelection(1);
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        TestServer.settle();
        assertEquals("", box.getText().toString());
        assertTrue(shown(search, R.id.id_flowlayout));
        assertFalse(shown(search, R.id.listsearch_ringtone) || shown(search, R.id.layout_add_request));

        // Back over results: no interstitial is loaded, so its close broadcast resets the search.
        submit(box, "piano");
        await("results again", () -> shown(search, R.id.listsearch_ringtone));
        TestServer.settle();
        // The first back press, made while results show, clears the box and brings the tags back
        // without finishing; only the second press, made over the tags, finishes the screen.
        search.onBackPressed();
        TestServer.settle();
        assertFalse(search.isFinishing());
        assertEquals("", box.getText().toString());
        assertTrue(shown(search, R.id.id_flowlayout));
        search.onBackPressed();
        assertTrue(search.isFinishing());
    }

    @Test
    public void searchKeywordRules() {
        // The keyword rules are checked once the start-up config has set full data.
        awaitConfig();
        SearchActivity search = openSearch(null);
        RingAutoCompleteTextView box = search.findViewById(R.id.edt_search);
        RecyclerView list = search.findViewById(R.id.listsearch_ringtone);

        // Suggestions from the second character on; "#" lists the cached collections by name.
        box.setText("p");
        ShadowLooper.idleMainLooper();
        assertEquals(0, box.getAdapter().getCount());
        box.setText("pi");
        await("suggestions", () -> box.getAdapter().getCount() > 0);
        assertEquals("Summer Breeze", ((Ringtone) box.getAdapter().getItem(0)).getName());
        // "#P" makes the collections load; the test waits until the cache holds some, then "#Pi"
        // narrows them. The next wait checks for a leading "#" because ringtone suggestions for
        // "pi" may still fill the adapter until the new ones arrive.
        box.setText("#P");
        await("collections", () -> !RingtoneRepository.getCollectionsWithCache(false).isEmpty());
        box.setText("#Pi");
        await("collection suggestion", () -> ((Ringtone) box.getAdapter().getItem(0)).getName().startsWith("#"));
        assertEquals(1, box.getAdapter().getCount());
        assertEquals("#Piano", ((Ringtone) box.getAdapter().getItem(0)).getName());

        // The hidden command stores the country and does not search.
        submit(box, "Set Country=de ");
        assertEquals("DE", AppPreferences.getInstance().getString("setting_country", ""));
        assertEquals("0", AppPreferences.getInstance().getString("defaultPageId", ""));
        assertNull(list.getAdapter());
        assertFalse(shown(search, R.id.tv_emty_result));

        // A keyword without a letter or digit shows the empty view.
        submit(box, " !!! ");
        await("empty view", () -> shown(search, R.id.tv_emty_result));
        assertNull(list.getAdapter());

        // Offline: no search, but the add-request button shows.
        submit(box, "");
        assertFalse(shown(search, R.id.layout_add_request));
        ConnectivityManager cm = (ConnectivityManager) search.getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        submit(box, "piano");
        assertTrue(shown(search, R.id.layout_add_request));
        assertFalse(shown(search, R.id.id_flowlayout) || shown(search, R.id.tv_emty_result));
        assertNull(list.getAdapter());
    }

    @Test
    public void aNewKeywordDropsTheRunningSearch() {
        SearchActivity search = openSearch(null);
        TagFlowLayout tags = search.findViewById(R.id.id_flowlayout);
        RingAutoCompleteTextView box = search.findViewById(R.id.edt_search);
        await("keyword tags", () -> tags.getChildCount() > 0);
        // A tag, then at once Delete back to the tags: the tag's results must not show over them.
        tags.getChildAt(0).performClick();
        box.setText("p");
        box.setSelection(1);
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        TestServer.settle();
        assertTrue(shown(search, R.id.id_flowlayout));
        assertFalse(shown(search, R.id.listsearch_ringtone) || shown(search, R.id.tv_emty_result)
                || shown(search, R.id.center_progress_bar_loading));
    }

    @Test
    public void leavingSearchLeavesNoReceiverRegistered() {
        // The controller is kept so the test can drive the activity through pause, stop and
        // destroy itself.
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)).setup();
        SearchActivity search = controller.get();
        RingAutoCompleteTextView box = search.findViewById(R.id.edt_search);
        RecyclerView list = search.findViewById(R.id.listsearch_ringtone);
        submit(box, "piano");
        await("results", () -> list.getAdapter() != null);
        TestServer.settle();
        // The first adapter is kept so the wait below can tell when the second search has
        // installed a new adapter instance.
        RecyclerView.Adapter<?> first = list.getAdapter();
        submit(box, "bells");
        await("new results", () -> list.getAdapter() != first);
        TestServer.settle();

        search.finish();
        // Every registered receiver is checked after destroy. The prefix match also catches nested
        // and anonymous classes, whose names start with the outer class name followed by "$".
        controller.pause().stop().destroy();
        for (ShadowApplication.Wrapper w : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            String name = w.getBroadcastReceiver().getClass().getName();
            assertFalse(name, name.startsWith(SearchActivity.class.getName())
                    || name.startsWith(RingtoneAdapter.class.getName()));
        }
    }

    @Test
    public void aRecycledKeywordRowShowsTheRingtoneControlsAgain() {
        SearchActivity search = openSearch(null);
        RecyclerView list = search.findViewById(R.id.listsearch_ringtone);
        // Row 0 is a keyword row ("k1", "piano", empty path); row 1 is a real ringtone. Binding
        // one holder to both in turn is what a recycled view goes through.
        List<Ringtone> rows = new ArrayList<>(List.of(Ringtone.newRingtone("k1", "piano", ""),
                Ringtone.newRingtone("101", "Summer Breeze", "US/101.mp3")));
        RingtoneAdapter adapter = new RingtoneAdapter(search, rows, list);
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(holder, 0);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.btn_click_img).getVisibility());
        // After the keyword row has hidden the heart, binding the ringtone must show the heart and
        // status icon again and reset the name's top padding to 0 and its gravity away from
        // CENTER.
        adapter.onBindViewHolder(holder, 1);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.btn_click_img).getVisibility());
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.icon_list_ringtone_status).getVisibility());
        TextView name = holder.itemView.findViewById(R.id.ringtone_list_name);
        assertEquals(0, name.getPaddingTop());
        assertFalse(name.getGravity() == android.view.Gravity.CENTER);
        // The adapter was built by the test rather than by the screen, so the test unregisters its
        // receiver itself.
        adapter.unregisterAdsReceiver();
    }

    @Test
    public void collectionsOfOneIdAreOneInASet() {
        Collection piano = new Collection();
        piano.setId("7");
        piano.setHashtag("piano");
        Collection renamed = new Collection();
        renamed.setId("7");
        renamed.setHashtag("pianos");
        assertEquals(1, new HashSet<>(List.of(piano, renamed)).size());
    }

    // ------------------------------------------------------------------ J15 categories and charts

    @Test
    public void categoriesAndChartsOpenTheirLists() {
        // One category row is expected per name in ALL.
        CategoryActivity categories = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        ListView rows = categories.findViewById(R.id.list_category);
        await("categories", () -> rows.getAdapter() != null);
        assertEquals(ALL.size(), rows.getAdapter().getCount());

        // The first row opens the detail screen with category id 101, the "Summer Breeze" title
        // and all eight ringtones.
        Shadows.shadowOf(rows).performItemClick(0);
        CateDetailActivity detail = openNext(categories);
        assertEquals(101, detail.getIntent().getIntExtra("KEY_CATEGORY_ID", 0));
        assertEquals("Summer Breeze", ((TextView) detail.findViewById(R.id.categoryName)).getText().toString());
        assertEquals(ALL, names(loadedList(detail)));
        // Back: no collection interstitial is loaded, so the screen closes.
        detail.onBackPressed();
        assertTrue(detail.isFinishing());

        // Each chart button passes its own view id as KEY_CATEGORY_ID, and the detail title
        // repeats the button's text.
        for (int chart : new int[] {R.id.listTopNew, R.id.listTopDownloadWeekly, R.id.listTopNotification, R.id.listTrending}) {
            TextView button = categories.findViewById(chart);
            button.performClick();
            detail = openNext(categories);
            assertEquals(chart, detail.getIntent().getIntExtra("KEY_CATEGORY_ID", 0));
            assertEquals(button.getText().toString(), ((TextView) detail.findViewById(R.id.categoryName)).getText().toString());
            assertEquals(ALL, names(loadedList(detail)));
        }
    }

    @Test
    public void searchKeysOfTheChartsMatchTheChartButtons() {
        // With the top-downloads chart cut to 3, the two charts differ.
        RingtoneRepository.topLimit = 3;
        CategoryActivity categories = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        categories.findViewById(R.id.listTopDownloadWeekly).performClick();
        List<String> topDownloads = names(loadedList(openNext(categories)));
        categories.findViewById(R.id.listTopNew).performClick();
        List<String> topNew = names(loadedList(openNext(categories)));
        assertEquals(ALL.subList(0, 3), topDownloads);
        assertEquals(ALL, topNew);

        // The deep-link keys /top-downloads -> "topdown" and /top-news -> "topnew".
        assertEquals(topDownloads, searchFor("topdown"));
        assertEquals(topNew, searchFor("topnew"));
    }

    // ------------------------------------------------------------------ J16 requested list

    @Test
    public void requestListFromTheDrawerShowsRequestDates() {
        // The request-list entry in the drawer is checked once the start-up config has set full
        // data.
        awaitConfig();
        CategoryActivity categories = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        View menu = categories.findViewById(R.id.menuRequestList);
        assertTrue(menu.getVisibility() == View.VISIBLE);
        menu.performClick();
        CateDetailActivity detail = openNext(categories);
        // The detail screen is in request-list mode, with the top_request_list string as its
        // title.
        assertTrue(detail.getIntent().getBooleanExtra("KEY_REQUEST_LIST", false));
        assertEquals(categories.getString(R.string.top_request_list),
                ((TextView) detail.findViewById(R.id.categoryName)).getText().toString());
        RecyclerView list = loadedList(detail);
        assertEquals(ALL, names(list));
        // Measuring and laying out the list with a 1080 by 4000 pixel frame makes the RecyclerView
        // create its rows; without it getChildAt(0) would have no row to read.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        // Summer Breeze was created 2024-01-01T00:00Z.
        assertEquals("01/01/2024", ((TextView) list.getChildAt(0).findViewById(R.id.ringtone_time)).getText().toString());
    }

    // ------------------------------------------------------------------ J17 request form

    @Test
    public void requestFormPostsTheRequest() {
        // The name is entered with spaces around it, and the update radio button sets the request
        // type.
        RequestRingtoneActivity form = Robolectric.buildActivity(RequestRingtoneActivity.class).setup().get();
        ((TextView) form.findViewById(R.id.edt_name)).setText(" Lost Song ");
        ((TextView) form.findViewById(R.id.edt_siger)).setText("Some Singer");
        ((TextView) form.findViewById(R.id.edt_mail)).setText("fan@example.com");
        form.findViewById(R.id.radioButton_update).performClick();
        // Submit is found by its label text, since the test searches the whole window for it.
        withText(form.getWindow().getDecorView(), form.getString(R.string.submit)).performClick();

        // The form is cleared at once; the reply brings the thank-you toast and closes the screen.
        assertEquals("", ((TextView) form.findViewById(R.id.edt_name)).getText().toString());
        await("reply", form::isFinishing);
        assertEquals(form.getString(R.string.msg_after_request), ShadowToast.getTextOfLatestToast());
        assertEquals("fan@example.com", AppPreferences.getInstance().getUserEmail());
        // Scans every request post the server received and keeps the last one titled "Lost Song";
        // matching that exact title in the JSON shows the name was trimmed before posting.
        ReceivedPost post = null;
        for (ReceivedPost p : TestServer.get().receivedPosts(ReceivedPost.REQUEST)) {
            if (p.getBody().contains("\"title\":\"Lost Song\"")) {
                post = p;
            }
        }
        assertNotNull(post);
        assertTrue(post.getBody(), post.getBody().contains("\"singer\":\"Some Singer\"")
                && post.getBody().contains("\"email\":\"fan@example.com\"") && post.getBody().contains("\"type\":\"update\""));
    }

    @Test
    public void requestFormChecks() {
        // The number of request posts before the checks; the same number at the end shows that no
        // rejected submit reached the server.
        RequestRingtoneActivity form = Robolectric.buildActivity(RequestRingtoneActivity.class).setup().get();
        View submit = withText(form.getWindow().getDecorView(), form.getString(R.string.submit));
        TextView name = form.findViewById(R.id.edt_name);
        TextView mail = form.findViewById(R.id.edt_mail);
        int before = TestServer.get().receivedPosts(ReceivedPost.REQUEST).size();

        // Offline: a toast, nothing validated.
        ConnectivityManager cm = (ConnectivityManager) form.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so the connection can be restored after the offline
        // check.
        NetworkInfo online = cm.getActiveNetworkInfo();
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        name.setText("   ");
        mail.setText("not-an-email");
        // Both fields are invalid, yet only the offline toast appears and no error view shows, so
        // connectivity is checked before validation.
        submit.performClick();
        assertEquals(form.getString(R.string.internet_disconnected), ShadowToast.getTextOfLatestToast());
        assertFalse(shown(form, R.id.name_error) || shown(form, R.id.email_error));
        Shadows.shadowOf(cm).setActiveNetworkInfo(online);

        // Both checks fail together.
        submit.performClick();
        assertTrue(shown(form, R.id.name_error) && shown(form, R.id.email_error));

        // Invalid email alone.
        name.setText("Lost Song");
        submit.performClick();
        assertTrue(shown(form, R.id.email_error));
        assertFalse(shown(form, R.id.name_error));

        // Blank name alone.
        name.setText(" \t ");
        mail.setText("fan@example.com");
        submit.performClick();
        assertTrue(shown(form, R.id.name_error));
        assertFalse(shown(form, R.id.email_error));

        // None of the failed submits closes the form.
        assertFalse(form.isFinishing());
        assertEquals(before, TestServer.get().receivedPosts(ReceivedPost.REQUEST).size());
    }
}

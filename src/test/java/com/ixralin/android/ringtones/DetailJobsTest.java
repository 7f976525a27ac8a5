/*
 * Robolectric tests that drive the ringtone detail screen the way a list row opens it. open()
 * serializes the chosen ringtone to JSON in the intent and shares the whole list through the
 * static DetailActivity.ringtoneList. Each test then taps views, advances the main looper with
 * waitFor or tap, and checks the player singleton, stored files, preferences, toasts and started
 * screens. Screens the detail screen starts are rebuilt with startedBy so that their buttons can
 * be pressed. The player, the AppUtils caches, preferences and TestServer live for the whole
 * process, so setUp resets the caches, and tearDown settles pending work, ends the test and fails
 * it on any background error collected in crashes.
 */
package com.ixralin.android.ringtones;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.gson.Gson;
import com.ixralin.android.ringtones.data.AppUtils;
import com.ixralin.android.ringtones.data.RingtoneRepository;
import com.ixralin.android.ringtones.dialogs.DialogInviteAppCutWhenInterShowFail;
import com.ixralin.android.ringtones.dialogs.DialogRingtoneQuestion;
import com.ixralin.android.ringtones.dialogs.DialogWarnDownloadLimited;
import com.ixralin.android.ringtones.model.Ringtone;
import com.ixralin.android.ringtones.player.RingtoneController;
import com.ixralin.android.ringtones.prefs.AppPreferences;
import com.tp.inappbilling.billing.BillingManager;
import com.tp.inappbilling.ui.PurchaseVipDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 5: the ringtone detail screen (J6-J13), started as a list row starts it. */
@RunWith(RobolectricTestRunner.class)
public class DetailJobsTest {
    /**
     * The Robolectric application, used to build intents, read string resources and inspect the
     * broadcasts and activities it records.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the detail screen that open() built last, so that tests can drive its lifecycle
     * (pause, stop, destroy, recreate, resume).
     */
    private ActivityController<DetailActivity> controller;
    /**
     * Filled by the uncaught-exception handler that open() installs. It is copy-on-write because
     * that handler can run on any thread while tearDown reads the list on the test thread.
     */
    private final List<Throwable> crashes = new CopyOnWriteArrayList<>();

    /**
     * Calls TestServer.get() once before any test in the class runs and discards the result.
     */
    @BeforeClass
    public static void server() {
        TestServer.get();
    }

    /**
     * Runs before each test. Emptying AppUtils.localRingtones matters for open(), which marks a
     * ringtone online only when that list lacks it, so a download in one test cannot make a row
     * look local in the next.
     */
    @Before
    public void setUp() {
        TestServer.initWorkManager();
        TestServer.initMediaProvider();
        AppUtils.resetCache();
        AppUtils.localRingtones.clear();
    }

    @After
    public void tearDown() {
        // A download still running waits for its fetch's result on this looper: let it end here.
        TestServer.settle();
        // What ends with the process: the player and the ad state (no ad is ever served here, so
        // each screen's first ad round ends with the rewarded ad reported unavailable).
        TestServer.endTest();
        // Checked only after settle and endTest, so errors raised while pending work finishes are
        // caught too. The assertion message lists every recorded error.
        assertTrue(crashes.toString(), crashes.isEmpty());
    }

    /**
     * The same as the two-argument form, with a budget of 20 seconds of real time.
     */
    static boolean waitFor(BooleanSupplier done) {
        return waitFor(20000, done);
    }

    /** Advances the main looper (and the clock the player runs on) until done, for up to realMillis. */
    static boolean waitFor(long realMillis, BooleanSupplier done) {
        // The limit is wall-clock time, not looper time. Each pass advances the main looper by 20
        // ms and runs whatever becomes due, so a real-time budget can cover much longer stretches
        // of simulated playback.
        long end = System.currentTimeMillis() + realMillis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            // The condition is checked after each idle, so it sees what the work that just ran
            // did. The boolean result lets callers assert on it; with () -> false it just lets the
            // whole budget pass.
            if (done.getAsBoolean()) return true;
            // The 5 ms sleep gives background threads, such as a download or the player, real time
            // to post their results to the looper.
            try { Thread.sleep(5); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        return false;
    }

    /** As BaseRingtoneFragment's row click: the list goes to DetailActivity, the ringtone as JSON. */
    private DetailActivity open(Ringtone ringtone, List<Ringtone> list) {
        // This is the list the screen moves through with next and previous. It is assigned before
        // the activity is built.
        DetailActivity.ringtoneList = list;
        // Because setUp empties AppUtils.localRingtones, every ringtone starts online here unless
        // a test has put it in that list. A downloaded copy reopened through open() gets its flag
        // from this check, not from its stored record.
        ringtone.setOnline(!AppUtils.localRingtones.contains(ringtone));
        Intent intent = new Intent(app, DetailActivity.class)
                .putExtra("KeyRingtone", new Gson().toJson(ringtone)).putExtra("isPlay", false);
        // setup() carries the activity through create, start and resume before it returns, so the
        // preview has already been requested when open() returns.
        controller = Robolectric.buildActivity(DetailActivity.class, intent).setup();
        DetailActivity a = controller.get();
        // BaseActivity installs a handler that ends the process on a background error; record
        // such errors instead, and tearDown fails the test on them.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        return a;
    }

    private DetailActivity openRow(int index) {
        // Opens row index of the popular list, with that same list shared, and waits until the
        // player reports playing, so every caller starts from an active preview.
        List<Ringtone> list = RingtoneRepository.getPopularRingtones();
        DetailActivity a = open(list.get(index), list);
        assertTrue(waitFor(() -> RingtoneController.getInstance().isPlaying()));
        return a;
    }

    /** Builds the activity that the screen started last (the dialog activities). */
    private static Activity startedBy(Activity from) {
        // getNextStartedActivity removes the intent it returns, so each call consumes one started
        // screen. A null here fails the test at once.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            // The screen class is loaded by the name in the intent's component and built with that
            // same intent, so the dialog screen receives the extras the detail screen gave it.
            return Robolectric.buildActivity(c, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void tap(Activity a, int id) {
        // The set buttons are disabled for one second after a tap.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        a.findViewById(id).performClick();
        // Runs what the click posted at the current looper time, without moving the clock further.
        ShadowLooper.idleMainLooper();
    }

    private static void download(DetailActivity a) {
        tap(a, R.id.icon_set_download);
        // A download counts as finished once the delete icon becomes visible, and callers rely on
        // this as their only sign of completion.
        assertTrue(waitFor(() -> a.findViewById(R.id.icon_delete).getVisibility() == View.VISIBLE));
    }

    private static String toast() {
        // Returns the text of the most recent toast shown in this test, or null when no toast has
        // been shown.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void previewPlaysPausesAndMovesThroughTheList() {
        DetailActivity a = openRow(0);
        RingtoneController player = RingtoneController.getInstance();
        // Row 0 is expected to be the ringtone with id 101, with a track that lasts three seconds
        // on the player's clock.
        assertEquals(101, player.getRingtoneId());
        assertTrue(player.isReady());
        assertEquals("00:03", ((TextView) a.findViewById(R.id.maxTime)).getText().toString());
        // Each tap on the status icon toggles playback; the waits give the player time to report
        // its new state.
        a.findViewById(R.id.icon_playing_status).performClick();
        assertTrue(waitFor(() -> !player.isPlaying()));
        a.findViewById(R.id.icon_playing_status).performClick();
        assertTrue(waitFor(player::isPlaying));

        // Next moves to the following row (id 102) and enables the previous button, since there is
        // now a row before it.
        a.findViewById(R.id.icon_play_next).performClick();
        assertTrue(waitFor(() -> player.isPlaying() && player.getRingtoneId() == 102));
        assertEquals("Morning Piano", ((TextView) a.findViewById(R.id.text_name)).getText().toString());
        assertTrue(a.findViewById(R.id.icon_play_pre).isEnabled());
        // Each start keeps one progress loop, however many starts came before.
        Handler handler = ReflectionHelpers.getField(a, "progressHandler");
        Runnable progress = ReflectionHelpers.getField(a, "progressRunnable");
        int loops = 0;
        for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next")) {
            if (m.getTarget() == handler && m.getCallback() == progress) loops++;
        }
        // One loop after two starts (row 0, then next). A count of two would mean each start left
        // its own loop posted.
        assertEquals(1, loops);
        // At the end of the track the countdown plays the next one.
        assertTrue(waitFor(() -> player.getRingtoneId() == 103));
        assertEquals(2, DetailActivity.currentIndex);
    }

    @Test
    public void nextHintBeforeATrailingAdPlaceholderDoesNotCrash() {
        List<Ringtone> popular = RingtoneRepository.getPopularRingtones();
        // The test list has two real rows, then an item built with the native-ad key. Opening row
        // 1 makes that placeholder the item that follows the playing ringtone.
        List<Ringtone> list = new java.util.ArrayList<>(popular.subList(0, 2));
        list.add(Ringtone.newRingtone(AdConstants.NATIVE_AD_KEY, "", ""));
        DetailActivity a = open(list.get(1), list);
        // Near the end of the track the hint names what follows: here only the ad placeholder.
        assertTrue(waitFor(() -> a.findViewById(R.id.layout_next_ringtone).getVisibility() == View.VISIBLE));
        // The screen is closed inside the test, so tearDown also sees any error raised while it
        // shut down with the hint showing.
        controller.pause().stop().destroy();
    }

    @Test
    public void playerErrorRetriesOnceThenReportsTheError() {
        List<Ringtone> list = RingtoneRepository.getPopularRingtones();
        // A ringtone that is not in the list, with an id and path the test expects every load to
        // fail on.
        Ringtone missing = Ringtone.newRingtone("999", "Missing", "US/999.mp3");
        DetailActivity a = open(missing, list);
        RingtoneController player = RingtoneController.getInstance();
        // First the player must take the ringtone; the wait after it covers both the retry and the
        // final failure.
        assertTrue(waitFor(() -> player.getRingtoneId() == 999));
        // The first failure is retried online; the second one stops the player and hides the spinner.
        assertTrue(waitFor(() -> !player.isActive()));
        // The check is "not VISIBLE" rather than GONE, so an INVISIBLE spinner also passes.
        assertTrue(a.findViewById(R.id.progress_bar_waiting).getVisibility() != View.VISIBLE);
    }

    @Test
    public void downloadWritesTheFileAndMarksItDownloaded() {
        DetailActivity a = openRow(0);
        // Both counters start at 3. The assertions below check that one successful download leaves
        // showRewardAdsCount at 3 and counts one download for the day.
        AppPreferences.getInstance().put("reward_count", 3);
        AppPreferences.getInstance().put("showRewardAdsCount", 3);
        download(a);
        // Looked up through row 0 of the shared list, which is the ringtone that openRow(0)
        // opened.
        Ringtone stored = AppUtils.findDownloadedRingtone(DetailActivity.ringtoneList.get(0));
        assertNotNull(stored);
        // Requires real bytes on disk, not only a stored record.
        assertTrue(new File(stored.getFile()).length() > 0);
        assertFalse(stored.isOnline());
        assertEquals(app.getString(R.string.download_success), toast());
        assertEquals(View.GONE, a.findViewById(R.id.icon_set_download).getVisibility());
        // Read with a default of 0, so the check also proves that the counter was written by this
        // download.
        assertEquals(1, AppPreferences.getInstance().getInt("count_down_day", 0));
        // A success at the rewarded-ad limit keeps the count there, so the ad can still be offered.
        assertEquals(3, AppPreferences.getInstance().getInt("showRewardAdsCount", 0));
        assertTrue(AppPreferences.getInstance().canShowRewardAds());
    }

    @Test
    public void limitWarningShowsOnceThenTheCapNoticeDownloads() {
        DetailActivity a = openRow(1);
        // Setting the day's count to 50 makes the first tap open the limit warning instead of
        // downloading.
        AppPreferences.getInstance().put("count_down_day", 50);
        tap(a, R.id.icon_set_download);
        // Reading the warning's intent consumes it, so the null check after the second tap sees
        // only what that tap started.
        assertEquals(DialogWarnDownloadLimited.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Past the daily cap the next tap downloads the server's limit notice instead.
        TestServer.get().clearRequestLog();
        tap(a, R.id.icon_set_download);
        assertNull(shadowOf(a).getNextStartedActivity());
        // The request path joins the server's storage prefix with AppUtils.fallbackUrl. The file
        // saved from that response is then found stored under row 1.
        assertTrue(waitFor(() -> TestServer.get().requestLog().contains("GET /ringstorage/" + AppUtils.fallbackUrl)));
        assertTrue(waitFor(() -> AppUtils.findDownloadedRingtone(DetailActivity.ringtoneList.get(1)) != null));
    }

    @Test
    public void aDownloadedRingtonePlaysFromItsMediaRow() {
        DetailActivity a = openRow(0);
        download(a);
        // The first screen is destroyed before the stored copy is opened on a new screen with the
        // same list.
        controller.pause().stop().destroy();
        Ringtone stored = AppUtils.findDownloadedRingtone(DetailActivity.ringtoneList.get(0));
        open(stored, DetailActivity.ringtoneList);
        assertTrue(waitFor(() -> RingtoneController.getInstance().isReady()));
        // Reads the inner ExoPlayer through two private fields, both named player, to find which
        // media item was actually loaded.
        ExoPlayer exo = ReflectionHelpers.getField(ReflectionHelpers.getField(RingtoneController.getInstance(), "player"), "player");
        Uri played = exo.getCurrentMediaItem().localConfiguration.uri;
        // The item must be a MediaStore content URI, and exactly the one resolveContentUri gives
        // for the stored ringtone, rather than a file path or the online address.
        assertTrue(played.toString().startsWith("content://media/"));
        assertEquals(RingtoneController.resolveContentUri(app, stored), played);
    }

    @Test
    public void inviteWatchVideoWithNoAdDownloadsAFreeRingtone() {
        DetailActivity a = openRow(1);
        Ringtone ringtone = DetailActivity.ringtoneList.get(1);
        // As when a rewarded ad has loaded: a free ringtone then goes through the VIP dialog.
        a.onRewardedAdLoaded();
        tap(a, R.id.icon_set_download);
        // Closing the VIP dialog starts the invite screen. Pressing its yes button with no ad
        // served must still end in a stored ringtone.
        vipDialog(a).getView().findViewById(R.id.imgClose).performClick();
        // Lets the close post its work, so the invite's intent is recorded before startedBy reads
        // it.
        ShadowLooper.idleMainLooper();
        startedBy(a).findViewById(R.id.btn_yes).performClick();
        assertTrue(waitFor(() -> AppUtils.findDownloadedRingtone(ringtone) != null));
    }

    @Test
    public void rewardChoiceDownloadsWhenTheAdCannotShow() {
        DetailActivity a = openRow(1);
        Ringtone ringtone = DetailActivity.ringtoneList.get(1);
        // As when a rewarded ad has loaded: a free ringtone then goes through the VIP dialog.
        a.onRewardedAdLoaded();
        tap(a, R.id.icon_set_download);
        PurchaseVipDialog dialog = vipDialog(a);
        assertNotNull(dialog);
        // The reward button is pressed directly on the dialog's view. No ad can show, yet the wait
        // expects the download to land.
        dialog.getView().findViewById(R.id.btnReward).performClick();
        assertTrue(waitFor(() -> AppUtils.findDownloadedRingtone(ringtone) != null));
    }

    private static PurchaseVipDialog vipDialog(DetailActivity a) {
        // The VIP dialog is looked up among the support fragment manager's fragments. The first
        // instance is returned, or null when none is attached, which tests use to check that it
        // has gone.
        return (PurchaseVipDialog) a.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PurchaseVipDialog).findFirst().orElse(null);
    }

    @Test
    public void vipRingtoneDownloadsOnlyForAPayingUser() {
        DetailActivity a = openRow(2);
        Ringtone vip = DetailActivity.ringtoneList.get(2);
        // Row 2 must carry a non-zero VIP number, or the gate this test checks would not apply.
        assertTrue(vip.getVipNumber() != 0);
        tap(a, R.id.icon_set_download);
        PurchaseVipDialog dialog = vipDialog(a);
        assertNotNull(dialog);
        // Closing offers the rewarded invite; accepting it with no ad to show copies nothing and
        // does not run the gate a second time.
        dialog.getView().findViewById(R.id.imgClose).performClick();
        ShadowLooper.idleMainLooper();
        Activity invite = startedBy(a);
        invite.findViewById(R.id.btn_yes).performClick();
        // Only lets two seconds of real time pass; the false result is ignored, since nothing
        // should happen.
        waitFor(2000, () -> false);
        assertNull(vipDialog(a));
        assertNull(AppUtils.findDownloadedRingtone(vip));

        // Grants a one-month subscription that ends 24 hours (86400000 ms) from now on the test
        // server, then reloads it into the billing singleton before downloading.
        TestServer.get().grantSubscription(null, "com.tp.produce.one_month", System.currentTimeMillis() + 86400000L);
        try {
            BillingManager.getInstance().loadUserSubscription();
            assertTrue(waitFor(() -> BillingManager.getInstance().isSubscribed()));
            download(a);
            assertNotNull(AppUtils.findDownloadedRingtone(vip));
        } finally {
            TestServer.get().revokeSubscriptions();
            BillingManager.getInstance().loadUserSubscription();
            waitFor(() -> !BillingManager.getInstance().isSubscribed());
        }
    }

    @Test
    public void quizRefusesAWrongSumAndAnEmptyAnswer() {
        // Set before the screen opens; with this count, a download tap starts the sum question.
        AppPreferences.getInstance().put("daily_set_count", 11);
        DetailActivity a = openRow(0);
        Ringtone ringtone = DetailActivity.ringtoneList.get(0);
        // Three rounds on the same screen: empty, off by one, then the right sum. Only the last
        // round may store the ringtone.
        for (String answer : new String[] {"", "wrong", "correct"}) {
            tap(a, R.id.icon_set_download);
            Activity quiz = startedBy(a);
            // The question reads as a sum such as "3 + 4 =". Splitting on + and = gives "3 " and "
            // 4", so right is 7 and the wrong answer is 8.
            String[] sum = ((TextView) quiz.findViewById(R.id.question_txt)).getText().toString().split("[+=]");
            int right = Integer.parseInt(sum[0].trim()) + Integer.parseInt(sum[1].trim());
            ((EditText) quiz.findViewById(R.id.answer)).setText(answer.equals("wrong") ? String.valueOf(right + 1)
                    : answer.equals("correct") ? String.valueOf(right) : "");
            quiz.findViewById(R.id.answer_btn).performClick();
            if (answer.equals("correct")) {
                assertTrue(waitFor(() -> AppUtils.findDownloadedRingtone(ringtone) != null));
            } else {
                // Two seconds with nothing to wait for, so a download started by a wrong answer
                // would have had time to appear.
                waitFor(2000, () -> false);
                assertEquals(app.getString(R.string.answer_incorrect), toast());
                assertNull(AppUtils.findDownloadedRingtone(ringtone));
            }
        }
    }

    private long questionAnswers() {
        // Counts the UnlockItem broadcasts recorded since the last clear, which this test treats
        // as the number of answers the quiz sent.
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> "UnlockItem".equals(i.getAction())).count();
    }

    @Test
    public void quizSendsNoAnswerOnRotationAndOneDeclineOnBack() {
        AppPreferences.getInstance().put("daily_set_count", 11);
        DetailActivity a = openRow(0);
        tap(a, R.id.icon_set_download);
        ActivityController<DialogRingtoneQuestion> quiz =
                Robolectric.buildActivity(DialogRingtoneQuestion.class, shadowOf(a).getNextStartedActivity()).setup();
        // Drops broadcasts sent while opening, so only those sent after the rotation and back are
        // counted.
        shadowOf(app).clearBroadcastIntents();
        // A rotation is no answer: the recreated dialog keeps asking.
        quiz = quiz.recreate();
        ShadowLooper.idleMainLooper();
        assertEquals(0, questionAnswers());
        assertFalse(quiz.get().isFinishing());
        // Back, then a full teardown: exactly one UnlockItem broadcast is expected, so destroying
        // the dialog must not send a second answer.
        quiz.get().onBackPressed();
        quiz.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        assertEquals(1, questionAnswers());
    }

    @Test
    public void setAsRingtoneAsksForWriteSettingsThenChangesTheDefault() {
        DetailActivity a = openRow(0);
        download(a);
        ShadowAppOpsManager ops = shadowOf(app.getSystemService(AppOpsManager.class));
        // With MODE_ERRORED for WRITE_SETTINGS, the app has no access to change system settings.
        ops.setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        // Opens the setting menu, chooses the call ringtone, then confirms on the screen that
        // starts.
        tap(a, R.id.icon_setting);
        tap(a, R.id.icon_set_call);
        startedBy(a).findViewById(R.id.btn_yes).performClick();
        ShadowLooper.idleMainLooper();
        // Without write access: the explanation, then the system's write-settings screen.
        startedBy(a).findViewById(R.id.btn_yes).performClick();
        ShadowLooper.idleMainLooper();
        // Started for a result, the write-settings screen is expected here in place of any change
        // to the default.
        assertEquals("android.settings.action.MANAGE_WRITE_SETTINGS", shadowOf(a).getNextStartedActivityForResult().intent.getAction());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(a, RingtoneManager.TYPE_RINGTONE));

        // Granting access and then pausing and resuming the screen acts as the return from the
        // settings screen. The default ringtone is read right after.
        ops.setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        Uri set = RingtoneManager.getActualDefaultRingtoneUri(a, RingtoneManager.TYPE_RINGTONE);
        assertTrue(String.valueOf(set).startsWith("content://media/"));
        Activity success = startedBy(a);
        // The success screen learns which kind of sound was set from the confirm_setting_success
        // extra.
        assertEquals("ringtone", success.getIntent().getStringExtra("confirm_setting_success"));
        // "Test" previews the new ringtone on the fake call screen.
        success.findViewById(R.id.btn_yes).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, a.findViewById(R.id.fake_call).getVisibility());
    }

    /** The contacts provider stand-in: keeps what the app writes to a contact. */
    public static class ContactsStandIn extends ContentProvider {
        /**
         * Static, so the test can read what the app wrote. Rows are keyed by the full contact URI
         * string, and the last update for a URI wins.
         */
        static final Map<String, ContentValues> rows = new HashMap<>();
        @Override public boolean onCreate() { return true; }
        /**
         * Every query returns an empty cursor whose only column is _id.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return new MatrixCursor(new String[] {"_id"}); }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        /**
         * Only update keeps data: it stores the values under the URI and reports one row changed.
         */
        @Override public int update(Uri uri, ContentValues values, String s, String[] a) {
            rows.put(uri.toString(), values);
            return 1;
        }
    }

    @Test
    public void contactGetsTheCustomRingtone() {
        // Registers ContactsStandIn under the contacts authority, so the app's contact writes land
        // in its rows.
        Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
        // Both contact permissions are granted up front, so no permission request stops the flow.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.WRITE_CONTACTS);
        DetailActivity a = openRow(0);
        download(a);
        tap(a, R.id.icon_setting);
        tap(a, R.id.icon_set_contact);
        startedBy(a).findViewById(R.id.btn_yes).performClick();
        ShadowLooper.idleMainLooper();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri contact = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7");
        // Returns the contact URI ending in 7 as the pick result, as if the user had chosen that
        // contact.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(contact));
        ShadowLooper.idleMainLooper();
        ContentValues written = ContactsStandIn.rows.get(contact.toString());
        assertNotNull(written);
        // The contact gets a MediaStore URI, while the phone's default ringtone stays unset.
        assertTrue(written.getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE).startsWith("content://media/"));
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(a, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void favouriteAddsAndRemovesIt() {
        DetailActivity a = openRow(1);
        Ringtone ringtone = DetailActivity.ringtoneList.get(1);
        TextView label = a.findViewById(R.id.text_set_favorite);
        // Adding is done through the icon and removing through the label, so both views are
        // checked as working.
        a.findViewById(R.id.icon_set_favorite).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(AppUtils.isFavorite(a, ringtone));
        assertEquals(app.getString(R.string.remove_favorite), label.getText().toString());
        assertEquals(app.getString(R.string.favorite_added), toast());
        a.findViewById(R.id.text_set_favorite).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(AppUtils.isFavorite(a, ringtone));
        assertEquals(app.getString(R.string.add_favorite), label.getText().toString());
        assertEquals(app.getString(R.string.favorite_removed), toast());
    }

    @Test
    public void deleteRemovesTheFileAndCloses() {
        DetailActivity a = openRow(0);
        download(a);
        File file = new File(AppUtils.findDownloadedRingtone(DetailActivity.ringtoneList.get(0)).getFile());
        assertTrue(file.exists());
        tap(a, R.id.icon_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(file.exists());
        assertNull(AppUtils.findDownloadedRingtone(DetailActivity.ringtoneList.get(0)));
        assertEquals(app.getString(R.string.delete_msg), toast());
        // After deleting, the screen finishes itself.
        assertTrue(a.isFinishing());
    }

    @Test
    public void eachWayOfClosingLeavesTheHomePreviewPlaying() {
        // The home screen stays up for all three rounds, and each round opens its first row on a
        // new detail screen.
        ActivityController<MainActivity> home = CrossJobsHost.launchMain();
        for (String close : new String[] {"delete", "back", "rotate"}) {
            controller = CrossJobsHost.openFirstRow(home.get());
            DetailActivity a = controller.get();
            assertTrue(waitFor(() -> RingtoneController.getInstance().isPlaying()));
            if (close.equals("delete")) {
                // From the home list the first download goes through the VIP dialog's reward choice.
                tap(a, R.id.icon_set_download);
                vipDialog(a).getView().findViewById(R.id.btnReward).performClick();
                assertTrue(waitFor(() -> a.findViewById(R.id.icon_delete).getVisibility() == View.VISIBLE));
                tap(a, R.id.icon_delete);
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            } else if (close.equals("back")) {
                a.onBackPressed();
            } else {
                controller.recreate();
            }
            ShadowLooper.idleMainLooper();
            // After a finish() the system runs the screen on to destroyed.
            assertEquals(!close.equals("rotate"), a.isFinishing());
            controller.pause().stop().destroy();
            // Long enough for anything the closed screen left posted (the progress loop: 50 ms).
            waitFor(500, () -> false);
        }
        // A row that no test downloads (the lists' ringtones outlive a test in this JVM).
        RecyclerView list = home.get().findViewById(R.id.ring_recycleview);
        // Position 3 of the home list. Tapping its status icon must start a preview again after
        // all three ways of closing.
        list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.icon_list_ringtone_status).performClick();
        assertTrue(waitFor(() -> RingtoneController.getInstance().isPlaying()));
    }

    @Test
    public void backOnTheAdStylesNoShowTurnClosesTheScreen() {
        DetailActivity a = openRow(1);
        // Interstitials are switched on and the preferences cache is cleared before the random
        // style is checked.
        AppPreferences.getInstance().put("supportInter", true);
        AppPreferences.getInstance().clearCache();
        // The "random" ad style alternates on every check: make the next check the no-show turn.
        if (!AppPreferences.getInstance().checkRandomStyle()) {
            AppPreferences.getInstance().checkRandomStyle();
        }
        a.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(a.isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void leavingAfterASetAsksForARatingAndLeavingOtherwiseTriesTheInterstitial() {
        DetailActivity a = openRow(0);
        download(a);
        tap(a, R.id.icon_setting);
        tap(a, R.id.icon_set_alarm);
        startedBy(a).findViewById(R.id.btn_yes).performClick();
        ShadowLooper.idleMainLooper();
        // No on the success screen. The invite broadcast is then expected, and the detail screen
        // finishes.
        startedBy(a).findViewById(R.id.btn_no).performClick();
        ShadowLooper.idleMainLooper();
        Intent invite = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "ShowDialogInviteReceiver".equals(i.getAction())).findFirst().orElse(null);
        assertNotNull(invite);
        // alarm_101 joins the kind of sound set with row 0's id, 101.
        assertEquals("alarm_101", invite.getStringExtra("TypeFeedbackKey"));
        assertTrue(a.isFinishing());

        AppPreferences.getInstance().put("supportInter", true);
        AppPreferences.getInstance().clearCache();
        DetailActivity b = openRow(1);
        // The "random" ad style alternates on every check (the screen's banner checked it too).
        TestServer.nextStyleTurnShows();
        b.findViewById(R.id.back_detail).performClick();
        // The screen waits for the interstitial; none is served, so the invite takes its place.
        assertFalse(b.isFinishing());
        assertTrue(waitFor(b::isFinishing));
        assertEquals(DialogInviteAppCutWhenInterShowFail.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
        // The player is no longer active once the screen has closed.
        assertFalse(RingtoneController.getInstance().isActive());
    }
}

/*
 * Robolectric tests that drive the user's own screens end to end: the profile and its lists, the
 * drawer's share, mail, policy and more-apps links, resetting the system ringtone, the rating and
 * feedback dialogs, leaving home, and a hidden multi-finger switch. Each test builds real
 * activities, clicks their views and checks what they started, stored or posted. The content
 * server is shared by every test class, so each test clears its received posts first. Each test
 * gets a fresh WorkManager and a cleared AppUtils cache, and `TestServer.endTest` then puts back
 * the process state the test changed. Helpers pick an avatar, open the invite, rate by touch, tick
 * feedback rows and build touch events.
 */
package com.ixralin.android.ringtones;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.ixralin.android.ringtones.data.AppUtils;
import com.ixralin.android.ringtones.dialogs.DialogConfirmResetRingtone;
import com.ixralin.android.ringtones.dialogs.DialogPermissionConfirm;
import com.ixralin.android.ringtones.model.Ringtone;
import com.ixralin.android.ringtones.prefs.AppPreferences;
import com.ixralin.android.ringtones.ui.rate.BaseRatePopup;
import com.ixralin.android.ringtones.ui.rate.PopupFeedbackThankyou;
import com.ixralin.android.ringtones.ui.rate.PopupToRequestOrSearch;
import com.ixralin.android.ringtones.ui.rate.RatingBar;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import contentserver.ReceivedPost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Issue 7: the user's lists and profile, the drawer extras, resetting system sounds, the rating and
 * feedback flow, the exit flow from home and the four-finger switch (the update prompt is in
 * UserJobsUpdateTest), each run from its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class UserJobsTest {
    @BeforeClass
    public static void server() {
        // Starts the shared server once for the JVM. If its port is taken, it rewrites the server
        // setting to a free port, so this runs before any test builds a screen that reads that
        // setting.
        TestServer.get();
    }

    @Before
    public void setUp() {
        // Binds a new WorkManager to this test's application. Its work runs on the calling thread,
        // so anything the app enqueues is finished when the call returns.
        TestServer.initWorkManager();
        // The server keeps every post across tests, so clearing it here lets the feedback tests
        // read `get(0)` as their own post.
        TestServer.get().clearReceivedPosts();
        // The cache is cleared on both sides of a test, so neither an earlier class nor this test
        // leaves cached data for the next one.
        AppUtils.resetCache();
    }

    @After
    public void tearDown() {
        AppUtils.resetCache();
        // Releases the player, puts the runner's crash handler back, clears the ad and
        // list-position statics and drops the billing singletons.
        TestServer.endTest();
    }

    private static String text(Activity a, int id) {
        // The id must name a TextView in the activity's current layout. Otherwise the cast or the
        // call fails the test.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static AppPreferences prefs() {
        return AppPreferences.getInstance();
    }

    private static UserActivity pickAvatar(UserActivity a, String uri) {
        // The edit icon must ask for a document with ACTION_OPEN_DOCUMENT, which is asserted
        // before a result is fed back.
        a.findViewById(R.id.imageAvatarEdit).performClick();
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
        // Hands the activity the given uri as if the user had picked it. The shadow matches the
        // result to the request by its intent, so it arrives under the activity's own request
        // code.
        Shadows.shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse(uri)));
        return a;
    }

    @Test
    public void j18UserListsAndProfileEdit() {
        // The favorite is added before the screen is built, so the counts read on creation show 0
        // downloads and 1 favorite.
        AppUtils.toggleFavorite(RuntimeEnvironment.getApplication(), Ringtone.newRingtone("101", "Summer Breeze", "US/101.mp3"));
        UserActivity a = Robolectric.buildActivity(UserActivity.class).setup().get();
        assertEquals("0", text(a, R.id.count_download_user));
        assertEquals("1", text(a, R.id.count_favorite_user));
        // Before the favorites tab is chosen, the empty-list message shows. After the click the
        // empty container hides and the list holds the one favorite.
        assertEquals(a.getString(R.string.no_item_ring), text(a, R.id.msg_no_item));
        a.findViewById(R.id.favorite_user).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.noItemContainer).getVisibility());
        assertEquals(1, ((RecyclerView) a.findViewById(R.id.list_data_user)).getAdapter().getItemCount());

        // Tapping the avatar opens the edit panel, which must be visible before the pick and the
        // name edit.
        a.findViewById(R.id.avatar).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.container_edit).getVisibility());
        pickAvatar(a, "content://media/external/images/media/5");
        ((TextView) a.findViewById(R.id.name_edit)).setText("Anna");
        a.findViewById(R.id.saveAction).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.container_edit).getVisibility());
        // Save stores the picked uri as its string under AVATARUSER and the name under NAMEUSER,
        // and the header shows the new name.
        assertEquals("content://media/external/images/media/5", prefs().getStringOrEmpty("AVATARUSER"));
        // The stored avatar stays readable after a restart: its read grant is kept.
        assertEquals(Uri.parse("content://media/external/images/media/5"), a.getContentResolver().getPersistedUriPermissions().get(0).getUri());
        assertEquals("Anna", prefs().getStringOrEmpty("NAMEUSER"));
        assertEquals("Anna", text(a, R.id.name_user));
    }

    /** FAULTS 13: a picked avatar is stored only by Save; Back drops it, and an empty name keeps the old one. */
    @Test
    public void j18AvatarPickIsKeptOnlyBySave() {
        // A stored name gives the empty-name save below something to keep.
        prefs().put("NAMEUSER", "Anna");
        UserActivity a = Robolectric.buildActivity(UserActivity.class).setup().get();
        a.findViewById(R.id.avatar).performClick();
        pickAvatar(a, "content://media/external/images/media/9");
        // Picking alone stores nothing, so the pref is still empty until Save.
        assertEquals("", prefs().getStringOrEmpty("AVATARUSER"));
        a.onBackPressed();
        assertEquals(View.GONE, a.findViewById(R.id.container_edit).getVisibility());
        assertEquals("", prefs().getStringOrEmpty("AVATARUSER"));

        a.findViewById(R.id.avatar).performClick();
        ((TextView) a.findViewById(R.id.name_edit)).setText("");
        // The pick dropped by Back is not restored by this Save, and the empty name leaves "Anna"
        // in place.
        a.findViewById(R.id.saveAction).performClick();
        assertEquals("", prefs().getStringOrEmpty("AVATARUSER"));
        assertEquals("Anna", prefs().getStringOrEmpty("NAMEUSER"));
    }

    @Test
    public void j19DrawerExtras() {
        // `setup()` runs create, start and resume, so the drawer views can be clicked at once.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = Shadows.shadowOf(a);
        a.findViewById(R.id.menuShareApp).performClick();
        // Drawer links start a chooser, and the real intent is carried in its EXTRA_INTENT.
        Intent share = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=" + a.getPackageName()));
        a.findViewById(R.id.menuContactEmail).performClick();
        Intent mail = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(a.getString(R.string.email_contact), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // Only the end of the subject is fixed; the bracketed prefix before it varies.
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("] To support dept"));
        a.findViewById(R.id.menuPrivacyPolicy).performClick();
        assertEquals("https://privacy-policy.example/home", shadow.getNextStartedActivity().getDataString());

        // More apps: three of the server's entries in the drawer, the whole grid behind its title.
        View section = a.findViewById(R.id.view_more_app);
        // The section becomes visible only after the server's app list is loaded. `waitFor` keeps
        // the main looper running for up to 20 s until then.
        assertTrue(TestServer.waitFor(() -> section.getVisibility() == View.VISIBLE));
        assertEquals(3, ((AdapterView<?>) a.findViewById(R.id.rcvMoreAppMenu)).getAdapter().getCount());
        // Drains every activity started so far, so the next read is the one opened by the
        // more-apps title.
        while (shadow.getNextStartedActivity() != null) { }
        a.findViewById(R.id.menuMoreApp).performClick();
        Intent more = shadow.getNextStartedActivity();
        assertEquals(MoreAppActivity.class.getName(), more.getComponent().getClassName());
        // The activity is built from the captured intent, so any extras it carries arrive as they
        // would on a device.
        MoreAppActivity m = Robolectric.buildActivity(MoreAppActivity.class, more).setup().get();
        AdapterView<?> grid = m.findViewById(R.id.list_moreApp);
        // The grid has no adapter until the list is loaded, so its count is read only after this.
        assertTrue(TestServer.waitFor(() -> grid.getAdapter() != null));
        assertEquals(View.GONE, m.findViewById(R.id.progress_loading).getVisibility());
        assertEquals(3, grid.getAdapter().getCount());
        // Passing a null convertView makes a fresh row. Clicking it must open a store page.
        grid.getAdapter().getView(0, null, grid).performClick();
        assertTrue(Shadows.shadowOf(m).getNextStartedActivity().getDataString().startsWith("https://play.google.com/store/apps/details?id="));
    }

    @Test
    public void j20ResetRingtonesAfterWriteSettingsGrant() {
        Context app = RuntimeEnvironment.getApplication();
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // MODE_ERRORED makes the app see no write-settings access.
        Shadows.shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        // The current ringtone is 99 and the saved default is 7, so a reset shows up as the change
        // from 99 to 7.
        RingtoneManager.setActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE, Uri.parse("content://media/internal/audio/media/99"));
        prefs().put("defaultRingtoneURI", "content://media/internal/audio/media/7");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();

        a.findViewById(R.id.menuResetRingtone).performClick();
        Intent confirm = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(DialogConfirmResetRingtone.class.getName(), confirm.getComponent().getClassName());
        // The confirmation is its own activity, so it is built from the captured intent before its
        // yes button is pressed.
        Robolectric.buildActivity(DialogConfirmResetRingtone.class, confirm).setup().get().findViewById(R.id.btn_yes).performClick();
        // Delivers whatever the yes click posted to the main looper before the next start is read.
        ShadowLooper.idleMainLooper();
        // Without write-settings access the permission screen comes first and nothing changes.
        assertEquals(DialogPermissionConfirm.class.getName(), Shadows.shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("content://media/internal/audio/media/99", RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE).toString());

        Shadows.shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // Access is granted while home is in the background. On resume the app finishes the
        // waiting reset, and the ringtone becomes 7 with a success toast.
        c.pause().resume();
        assertEquals("content://media/internal/audio/media/7", RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE).toString());
        assertEquals(a.getString(R.string.reset_ringtone_success), ShadowToast.getTextOfLatestToast());
    }

    /** The invite that a set or download asks for, shown on the next resume of home. */
    private static Dialog openInvite(ActivityController<MainActivity> c) {
        // Sends the same broadcast a set or download sends. The invite is only marked as due here;
        // it shows on home's next resume.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("ShowDialogInviteReceiver").putExtra("TypeFeedbackKey", "ringtone_101"));
        ShadowLooper.idleMainLooper();
        c.pause().resume();
        // One second of app time covers the invite's delay, so the latest dialog is the invite.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return ShadowDialog.getLatestDialog();
    }

    private static Dialog rate(Dialog invite, int stars) {
        invite.findViewById(R.id.btn_like_invite).performClick();
        // Lets the like button's posted work run so the rating dialog is the latest.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Dialog rate = ShadowDialog.getLatestDialog();
        View send = rate.findViewById(R.id.btn_rate);
        // Send stays disabled until a star is chosen.
        assertFalse(send.isEnabled());
        RatingBar bar = rate.findViewById(R.id.ratingBar);
        // Aims at the middle of the chosen star. For example, with no padding and a width of 500,
        // each star is 100 wide, so 3 stars gives x = 100 × 2.5 = 250.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / 5f * (stars - 0.5f);
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 10, 0));
        // Indexed by stars − 1: 3 stars gives `rate_just_ok_status`, and 5 gives
        // `rate_very_like_status`.
        int[] status = {R.string.rate_hate_status, R.string.rate_dislike_status, R.string.rate_just_ok_status, R.string.rate_like_status, R.string.rate_very_like_status};
        assertEquals(bar.getContext().getString(status[stars - 1]), ((TextView) rate.findViewById(R.id.txt_rate_status)).getText().toString());
        assertTrue(send.isEnabled());
        send.performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Returns what Send opened: the feedback list for 3 or 4 stars, and the store prompt for
        // 5.
        return ShadowDialog.getLatestDialog();
    }

    /** Checks feedback rows by position (as in R.array.feedback_list). */
    private static void check(Dialog feedback, int... rows) {
        RecyclerView list = feedback.findViewById(R.id.list_feedback);
        for (int row : rows) {
            // `findViewHolderForAdapterPosition` returns null for a row that is not laid out, so
            // only rows that are bound on screen can be checked.
            list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.selected_feedback).performClick();
        }
    }

    /** The popup shown after feedback (the one with the action button). */
    private static View popup(Dialog d) {
        View v = d.findViewById(R.id.btn_popup_action);
        // Walks up from the action button to its enclosing popup, whose class tells which
        // follow-up was chosen.
        while (!(v instanceof BaseRatePopup)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Issue 20, find 25: leaving home within the invite's 500 ms delay shows no dialog on the closed screen. */
    @Test
    public void j21InviteDueWhenHomeClosesIsNotShown() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("ShowDialogInviteReceiver").putExtra("TypeFeedbackKey", "ringtone_101"));
        ShadowLooper.idleMainLooper();
        c.pause().resume();
        // Home finishes and is destroyed while the invite is still waiting.
        c.get().finish();
        c.pause().stop().destroy();
        // Runs past the delay, and no dialog may appear on the closed screen.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void j21RateThreeStarsSendsFeedback() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        Dialog feedback = rate(openInvite(c), 3);
        check(feedback, 2);
        feedback.findViewById(R.id.btn_send).performClick();
        // The feedback is posted in the background, so this waits until the server has received
        // it.
        assertTrue(TestServer.waitFor(() -> !TestServer.get().receivedPosts(ReceivedPost.FEEDBACK).isEmpty()));
        ReceivedPost post = TestServer.get().receivedPosts(ReceivedPost.FEEDBACK).get(0);
        // The star may arrive as "3.0", so the ".0" is stripped before comparing.
        assertEquals("3", post.field("star").replace(".0", ""));
        assertEquals("ringtone_101", post.field("type"));
        assertTrue(post.field("content").contains("Too many ads"));
        assertTrue(popup(ShadowDialog.getLatestDialog()) instanceof PopupFeedbackThankyou);
        // Sending 3-star feedback sets `rate_app_key`.
        assertTrue(prefs().getBooleanOrFalse("rate_app_key"));
    }

    @Test
    public void j21FourStarsWithoutContentOffersRequest() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        Dialog feedback = rate(openInvite(c), 4);
        check(feedback, 3);
        feedback.findViewById(R.id.btn_send).performClick();
        View popup = popup(ShadowDialog.getLatestDialog());
        assertTrue(popup instanceof PopupToRequestOrSearch);
        // With 4 stars and this row, `rate_app_key` stays false, and the popup's button opens the
        // request screen.
        assertFalse(prefs().getBooleanOrFalse("rate_app_key"));
        popup.findViewById(R.id.btn_popup_action).performClick();
        assertEquals(RequestRingtoneActivity.class.getName(), Shadows.shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
        // The feedback is still posted although a different popup was shown.
        assertTrue(TestServer.waitFor(() -> !TestServer.get().receivedPosts(ReceivedPost.FEEDBACK).isEmpty()));
    }

    @Test
    public void j21FiveStarsOpensStore() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        Dialog store = rate(openInvite(c), 5);
        // With 5 stars the dialog returned is the store prompt, and its rate button opens the
        // store page for this package.
        store.findViewById(R.id.btn_rate).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=" + c.get().getPackageName(),
                Shadows.shadowOf(c.get()).getNextStartedActivity().getDataString());
        assertTrue(prefs().getBooleanOrFalse("rate_app_key"));
    }

    @Test
    public void j23ExitFromHome() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        // The exit flow opens the page stored under `supportOpenWeb`.
        prefs().put("supportOpenWeb", "https://example.org/bye");
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        // `false` turns off the animation, so the drawer is fully open at once.
        drawer.openDrawer(GravityCompat.START, false);
        // With the drawer open, back only closes it.
        a.onBackPressed();
        View spinner = a.findViewById(R.id.progress_loading_home);
        assertEquals(View.GONE, spinner.getVisibility());
        drawer.closeDrawer(GravityCompat.START, false);

        a.onBackPressed();
        // The first Back with the drawer closed shows the spinner. Idling the looper then hides it
        // and finishes home.
        assertEquals(View.VISIBLE, spinner.getVisibility());
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, spinner.getVisibility());
        assertTrue(a.isFinishing());
        c.pause().stop().destroy();
        // The page start is recorded on the shadow, so it can be read after destroy.
        assertEquals("https://example.org/bye", Shadows.shadowOf(a).getNextStartedActivity().getDataString());
        // Leaving home leaves the app's network flag on.
        assertTrue(MainApplication.getInstance().isNetworkEnabled());
    }

    private static MotionEvent touch(int fingers) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
        for (int p = 0; p < fingers; p++) {
            props[p] = new MotionEvent.PointerProperties();
            props[p].id = p;
            coords[p] = new MotionEvent.PointerCoords();
            // The fingers are spread 20 px apart on one row. For 4 fingers, x is 10, 30, 50 and 70
            // at y 900.
            coords[p].x = 10 + p * 20;
            coords[p].y = 900;
        }
        // A MOVE event carrying `fingers` pointers, with no buttons or flags.
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, fingers, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
    }

    @Test
    public void j41FiveFourFingerTouchesSwitchDebugOn() {
        // The counter and property are static and shared by the JVM, so both are zeroed before
        // counting.
        AppUtils.touchCount = 0;
        System.clearProperty("atlc");
        try {
            UserActivity a = Robolectric.buildActivity(UserActivity.class).setup().get();
            for (int i = 0; i < 4; i++) {
                a.dispatchTouchEvent(touch(4));
            }
            // After four 4-finger touches, a 3-finger touch neither switches the mode on nor
            // resets the count. The next 4-finger touch is the fifth and switches it on.
            a.dispatchTouchEvent(touch(3));
            assertNull(System.getProperty("atlc"));
            a.dispatchTouchEvent(touch(4));
            assertEquals("true", System.getProperty("atlc"));
            assertTrue(AppUtils.atlcEnabled);
        } finally {
            // Restored in `finally`, so a failed assertion still leaves the static switch off for
            // later tests.
            AppUtils.touchCount = 0;
            AppUtils.atlcEnabled = false;
            System.clearProperty("atlc");
        }
    }
}

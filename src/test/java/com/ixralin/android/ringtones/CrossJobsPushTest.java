/*
 * Runs the start screen as a launch, a push open and a crash would. A push open is an intent with
 * a non-empty "idLastSent"; when the splash ends, it syncs the push tracker once and starts Main
 * and then a store view of the "openApp" package. The crash test calls the app's default
 * uncaught-exception handler with System.exit trapped. It then checks the relaunch intent for Main
 * and an RTC alarm that also targets Main.
 */
package com.ixralin.android.ringtones;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.installations.FirebaseInstallations;
import com.ixralin.android.ringtones.prefs.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;

import java.security.Permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** J36 (messaging token, push open) and J37 (crash restart), from the start screen. */
@RunWith(RobolectricTestRunner.class)
public class CrossJobsPushTest extends CrossJobsHost {
    /** Syncs of the push tracker (the foreground link syncs too: on resume and after a config load). */
    private static int pushSyncs() {
        // The tracker's sync count as the app stores it; 0 while the key has never been written.
        return RuntimeEnvironment.getApplication().getSharedPreferences("push_tracker", Context.MODE_PRIVATE)
                .getInt("sync_count", 0);
    }

    /** Runs the splash to its end; returns the tracker syncs its end made (the start's own are done first). */
    private static int syncsAtEnd(ActivityController<StartActivity> splash) {
        // Settling first lets the start's own syncs (on resume and after a config load) land
        // before the count is taken, so they are not counted.
        TestServer.settle();
        int before = pushSyncs();
        // 4.5 s run the splash timer out, as in launchMain; only syncs made in this window are
        // returned.
        TestServer.pass(4_500);
        assertTrue(splash.get().isFinishing());
        return pushSyncs() - before;
    }

    @Test
    public void startSavesTheMessagingToken() {
        Robolectric.buildActivity(StartActivity.class).setup();
        TestServer.settle();
        String saved = AppPreferences.getInstance().getStringOrEmpty("FcmToken");
        // The saved "FcmToken" must equal the token Firebase Installations hands out.
        assertEquals(FirebaseInstallations.getInstance().getToken(false).getResult().getToken(), saved);
    }

    @Test
    public void pushOpenSyncsAndOpensTheNamedApp() {
        Context app = RuntimeEnvironment.getApplication();
        ActivityController<StartActivity> push = Robolectric.buildActivity(StartActivity.class,
                new Intent(app, StartActivity.class).putExtra("idLastSent", "msg-7")
                        .putExtra("openApp", "com.example.partner")).setup();
        // Exactly one sync is made at the end for a push open with a non-empty id.
        assertEquals(1, syncsAtEnd(push));
        ShadowActivity shadow = Shadows.shadowOf(push.get());
        // The order is fixed: Main is started first, then the store view.
        Intent main = shadow.getNextStartedActivity();
        Intent store = shadow.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("id=com.example.partner"));

        // An empty id is no push open: nothing is synced, and only Main starts.
        ActivityController<StartActivity> plain = Robolectric.buildActivity(StartActivity.class,
                new Intent(app, StartActivity.class).putExtra("idLastSent", "")).setup();
        // With an empty id the end makes no sync.
        assertEquals(0, syncsAtEnd(plain));
        shadow = Shadows.shadowOf(plain.get());
        assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        // No store view follows Main when "openApp" is absent.
        assertNull(shadow.getNextStartedActivity());
    }

    /** Turns System.exit into an exception that carries the status, so the JVM lives on. */
    private static final class ExitTrap extends SecurityManager {
        /**
         * Every other permission check passes, so installing the trap blocks nothing but exit.
         */
        @Override public void checkPermission(Permission perm) { }
        @Override public void checkPermission(Permission perm, Object context) { }
        /**
         * The status goes into the message, so the test can check which code the handler exited
         * with.
         */
        @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
    }

    @Test
    @SuppressWarnings("removal")
    public void crashRelaunchesMainAndEndsTheProcess() {
        Robolectric.buildActivity(StartActivity.class).setup();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // The first start installs the app's handler as the process default.
        assertTrue(handler instanceof CrashRestartHandler);
        Robolectric.buildActivity(StartActivity.class).setup();
        assertSame("a second screen keeps the one handler", handler, Thread.getDefaultUncaughtExceptionHandler());
        // Clearing what was started before keeps the next read below from returning the screens
        // the test opened.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        // The trap must be in place before the handler runs, or its exit would end the test JVM.
        System.setSecurityManager(new ExitTrap());
        try {
            handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
            fail("the handler must end the process");
        } catch (SecurityException exit) {
            // The handler exits with status 2.
            assertEquals("exit 2", exit.getMessage());
        } finally {
            // Removed in finally so later tests run without the trap, even when an assertion
            // fails.
            System.setSecurityManager(null);
        }
        Intent relaunch = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
        assertEquals("true", relaunch.getStringExtra("restart"));
        // The relaunch clears the task, so Main starts as the only screen.
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // Beside the direct start, the handler schedules an RTC alarm whose pending intent also
        // opens Main.
        ShadowAlarmManager.ScheduledAlarm alarm = Shadows.shadowOf(alarms).getNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(AlarmManager.RTC, alarm.getType());
        assertEquals(MainActivity.class.getName(),
                Shadows.shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }
}

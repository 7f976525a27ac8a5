package com.ixralin.android.ringtones;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.ixralin.android.ringtones.adapter.RingtoneAdapter;
import com.ixralin.android.ringtones.data.AppUtils;
import com.ixralin.android.ringtones.data.NetworkChecker;
import com.ixralin.android.ringtones.data.ApiClient;
import com.ixralin.android.ringtones.fragments.HomeListFragment;
import com.ixralin.android.ringtones.model.ObjectHomePage;
import com.ixralin.android.ringtones.model.Ringtone;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part of a start (used with {@code @LazyApplication(LazyLoad.ON)}): a new process
 * (the app's static state as a fresh JVM has it, set before MainApplication is created), the
 * application from the manifest, and the start as a user makes it (time passes with
 * {@link TestServer#pass}: the app's AsyncTasks run on real threads).
 */
final class StartJobsHost {
    private StartJobsHost() {
    }

    /** The static state of the start and home-list path as a new process has it. */
    static void newProcess() {
        HomeListFragment.adapter = null;
        HomeListFragment.loadingFromCache = false;
        set(HomeListFragment.class, "hasPendingLoad", false);
        set(HomeListFragment.class, "lastScrollPosition", 0);
        ObjectHomePage.ringtonesDefault.clear();
        ObjectHomePage.ADD = "none";
        ObjectHomePage.FIRST = "default";
        ObjectHomePage.isRetryDefaultLoadDone = false;
        ObjectHomePage.isRingtoneLoadDone = false;
        ObjectHomePage.isLoadS3 = false;
        ObjectHomePage.isRetryDefaultFailed = false;
        set(MainActivity.class, "firstLaunch", true);
        set(MainActivity.class, "networkAvailable", false);
        set(MainActivity.class, "homeDialogShown", false);
        DetailActivity.currentIndex = 0;
        NetworkChecker.toastCount = 0;
        ApiClient.clearCaches();
        AppUtils.clearAppCache();
        AppUtils.commonInfo = null;
    }

    private static void set(Class<?> owner, String name, Object value) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Creates the application (MainApplication, as the manifest declares), which starts the app. */
    static MainApplication startProcess() {
        TestServer.initWorkManager();
        return (MainApplication) RuntimeEnvironment.getApplication();
    }

    /** The launcher intent the system starts the app with (MAIN/LAUNCHER from the manifest). */
    static Intent launcherIntent() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** The next activity the app asked the system to start, or null. */
    static Intent nextStarted() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the activity of {@code intent}, as the system does for an intent the app started. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> open(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The start as a user makes it: the launch intent's activity (the splash), 4 s, then the
     * activity the splash started, until its work is done. Returns that activity.
     */
    static ActivityController<? extends Activity> launch(Intent intent) {
        ActivityController<Activity> splash = open(intent);
        TestServer.pass(4_000);
        if (!splash.get().isFinishing()) {
            throw new AssertionError("the splash is still open after 4 s");
        }
        ActivityController<Activity> next = open(nextStarted());
        TestServer.pass(1_000);
        return next;
    }

    /** The requests of {@code log} that are among {@code requests}, in the order they came. */
    static List<String> inOrder(List<String> log, String... requests) {
        List<String> wanted = java.util.Arrays.asList(requests);
        List<String> seen = new ArrayList<>();
        for (String request : log) {
            if (wanted.contains(request)) {
                seen.add(request);
            }
        }
        return seen;
    }

    /** The home list's rows (ringtones, without the ad placeholders). */
    static List<Ringtone> homeRows(Activity main) {
        RecyclerView list = main.findViewById(R.id.ring_recycleview);
        List<Ringtone> rows = new ArrayList<>();
        if (list != null && list.getAdapter() instanceof RingtoneAdapter) {
            for (Ringtone ringtone : ((RingtoneAdapter) list.getAdapter()).getRingtones()) {
                if (!AdConstants.NATIVE_AD_KEY.equals(ringtone.getId())) {
                    rows.add(ringtone);
                }
            }
        }
        return rows;
    }
}

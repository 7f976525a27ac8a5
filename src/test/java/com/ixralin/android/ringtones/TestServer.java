package com.ixralin.android.ringtones;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.ixralin.android.ringtones.ads.AdHelper;
import com.ixralin.android.ringtones.player.RingtoneController;
import com.ixralin.android.ringtones.prefs.AppPreferences;
import com.tp.inappbilling.billing.BillingManager;
import com.tp.inappbilling.prefs.UserSession;
import com.tp.inappbilling.repository.SubscriptionRepository;
import com.tp.inappbilling.room.BillingDatabase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;

import androidx.work.impl.utils.SerialExecutor;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import contentserver.ContentServer;

/**
 * The host's part of a run: starts the content server stand-in once, at the address that the
 * `ringtones.server` setting names, and gives each test application a WorkManager that runs its
 * work on the calling thread (on a device, androidx.startup does this from the merged manifest).
 * All test classes run in one JVM: {@link #endTest} (called after every test) puts back what a
 * test leaves in the process. Helpers let app time pass with the app's background work kept up.
 */
public final class TestServer {
    private static ContentServer server;
    /** The JVM's handler as the runner has it (BaseActivity replaces it with CrashRestartHandler). */
    private static final Thread.UncaughtExceptionHandler RUNNER_HANDLER = runnerHandler();

    private TestServer() {
    }

    public static synchronized ContentServer get() {
        if (server == null) {
            URI base = URI.create(System.getProperty(ContentServer.SERVER_PROPERTY));
            try {
                server = ContentServer.start(base.getHost(), base.getPort());
            } catch (java.io.UncheckedIOException portTaken) {
                // Another test run on this machine has the port: take a free one and point the setting at it.
                server = ContentServer.start(base.getHost(), 0);
                System.setProperty(ContentServer.SERVER_PROPERTY, server.getBaseUrl());
            }
        }
        return server;
    }

    public static void initWorkManager() {
        Context context = RuntimeEnvironment.getApplication();
        Executor direct = Runnable::run;
        SerialExecutor background = new SerialExecutor(direct);
        TaskExecutor tasks = new TaskExecutor() {
            @Override public void postToMainThread(Runnable runnable) { runnable.run(); }
            @Override public Executor getMainThreadExecutor() { return direct; }
            @Override public void executeOnBackgroundThread(Runnable runnable) { background.execute(runnable); }
            @Override public SerialExecutor getBackgroundExecutor() { return background; }
        };
        Configuration configuration = new Configuration.Builder().setExecutor(direct).setTaskExecutor(direct).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(context, configuration, tasks, true));
    }

    /** Registers the media provider stand-in for this test (a device has the platform's). */
    public static void initMediaProvider() {
        Robolectric.setupContentProvider(MediaStandIn.class, MediaStore.AUTHORITY);
    }

    /**
     * The platform's media provider, which Robolectric lacks: one table for every volume and
     * collection. An insert gets the next id and a DATA path from RELATIVE_PATH and DISPLAY_NAME
     * under the external storage directory; a query answers a "column=?" selection; a row's file
     * opens for reading and writing.
     */
    public static class MediaStandIn extends ContentProvider {
        private final List<ContentValues> rows = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }

        @Override
        public synchronized Uri insert(Uri uri, ContentValues values) {
            ContentValues row = new ContentValues(values);
            File dir = new File(Environment.getExternalStorageDirectory(), values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
            dir.mkdirs();
            row.put(MediaStore.MediaColumns.DATA, new File(dir, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)).getPath());
            row.put(MediaStore.MediaColumns._ID, rows.size() + 1);
            rows.add(row);
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String[] columns = projection != null ? projection
                    : new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME};
            String column = selection == null ? null : selection.substring(0, selection.indexOf('=')).trim();
            MatrixCursor cursor = new MatrixCursor(columns);
            for (ContentValues row : rows) {
                if (column == null || String.valueOf(row.get(column)).equals(args[0])) {
                    Object[] values = new Object[columns.length];
                    for (int i = 0; i < columns.length; i++) {
                        values[i] = row.get(columns[i]);
                    }
                    cursor.addRow(values);
                }
            }
            return cursor;
        }

        @Override
        public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            File file = new File(rows.get((int) ContentUris.parseId(uri) - 1).getAsString(MediaStore.MediaColumns.DATA));
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }
    }

    private static Thread.UncaughtExceptionHandler runnerHandler() {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        boolean app = handler != null && handler.getClass().getName().equals(CrashRestartHandler.class.getName());
        return app ? null : handler;
    }

    /**
     * After every test: the player released while this test's loopers still run (its threads live
     * on, and a later release can hang on a paused clock), the runner's uncaught-exception handler
     * back (CrashRestartHandler would end the whole run on a later background error), the ad state
     * and the detail screen's list position cleared, and the purchase module's singletons dropped.
     */
    public static void endTest() {
        RingtoneController.getInstance().release();
        Thread.setDefaultUncaughtExceptionHandler(RUNNER_HANDLER);
        AdHelper.destroyAds();
        AdHelper.interstitialCount = 0;
        AdHelper.rewardedRetryCount = 0;
        DetailActivity.currentIndex = 0;
        newProcessSingletons();
    }

    /**
     * BillingManager and its database, repository and session are process singletons holding the
     * application they were made with: drop them, so that the next application makes its own, as
     * a new process would.
     */
    public static void newProcessSingletons() {
        for (Class<?> c : new Class<?>[]{BillingManager.class, SubscriptionRepository.class, UserSession.class}) {
            try {
                Field f = c.getDeclaredField("instance");
                f.setAccessible(true);
                f.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        BillingDatabase.setInstance(null);
    }

    /** The config's "random" ad style alternates on every check: make the next check the showing turn. */
    public static void nextStyleTurnShows() {
        if (AppPreferences.getInstance().checkRandomStyle()) {
            AppPreferences.getInstance().checkRandomStyle();
        }
    }

    /** Runs the main looper until the app's background tasks and the messages due now are done. */
    public static void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 30_000;
        for (int quiet = 0; quiet < 5 && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            boolean idle = pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
                    && ShadowLooper.shadowMainLooper().isIdle();
            quiet = idle ? quiet + 1 : 0;
            sleep(20);
        }
    }

    /** Lets {@code millis} of app time pass, the background tasks kept up with. */
    public static void pass(long millis) {
        settle();
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
        settle();
    }

    /** Runs the main looper (the clock stands) until the condition holds, for up to 20 s. */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            sleep(20);
        }
        return condition.getAsBoolean();
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}

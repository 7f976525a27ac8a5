/*
 * Handles each uncaught exception by recording it to Firebase Crashlytics and starting
 * MainActivity in a cleared new task with a "restart" extra. It then schedules the same intent
 * again through AlarmManager 800 ms later and exits the process with status 2.
 */
package com.ixralin.android.ringtones;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class CrashRestartHandler implements Thread.UncaughtExceptionHandler {

    public CrashRestartHandler(Thread.UncaughtExceptionHandler defaultHandler) {

    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {

        try {
            FirebaseCrashlytics.getInstance().recordException(exception);

            // Restart the app shortly after the crash
            Application app = MainApplication.getInstance();
            if (app != null) {
                Context ctx = app.getApplicationContext();
                Intent intent = new Intent(ctx, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("restart", "true");
                app.getApplicationContext().startActivity(intent);
                // From API 31 a PendingIntent must declare its mutability, so IMMUTABLE is used
                // there. Older versions use ONE_SHOT instead.
                PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 0, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_ONE_SHOT);
                AlarmManager mgr = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
                // RTC uses wall-clock time and does not wake the device, so the alarm fires 800 ms
                // after now, or later if the device is asleep.
                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 800, pendingIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs in finally, so the process ends even when recording or restarting throws, and
            // nothing is passed on to another handler.
            System.exit(2);
        }
    }

}

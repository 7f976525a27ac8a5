package com.ixralin.android.ringtones.notification.worker;

import android.app.Notification;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.ixralin.android.ringtones.R;
import com.ixralin.android.ringtones.data.AppUtils;

/**
 * Base of the local notification workers: a run posts the notification the subclass builds, then
 * lets the subclass enqueue its next run. Subclasses override buildNotification and one of the
 * two scheduling hooks.
 */
public abstract class BaseNotifyWorker extends Worker {

    public BaseNotifyWorker(@NonNull Context context, @NonNull WorkerParameters workerParameters) {
        super(context, workerParameters);
    }

    /**
     * Returns the notification to post, or null when there is nothing to show on this run.
     * An unknown "activity_name" throws ClassNotFoundException.
     */
    @Nullable
    public abstract NotificationCompat.Builder buildNotification() throws ClassNotFoundException;

    /**
     * Enqueues the next run; the default schedules nothing.
     */
    public void scheduleNext() {
    }

    /**
     * Same role as scheduleNext, under the name some workers use; the default schedules nothing.
     */
    public void scheduleWork() {
    }

    @NonNull
    @Override
    public Result doWork() {
        NotificationCompat.Builder builder;
        try {
            builder = buildNotification();
        } catch (ClassNotFoundException e) {
            // The target activity can never be opened, so the chain stops here.
            AppUtils.logError(e);
            return Result.failure();
        }
        if (builder != null) {
            Notification notification = builder.build();
            // Some workers set no small icon, and a notification without one is rejected.
            if (notification.icon == 0) {
                builder.setSmallIcon(R.drawable.ic_notify);
                notification = builder.build();
            }
            // The work id keeps each run's notification apart (D1 and D2 reminders both show).
            NotificationManagerCompat.from(getApplicationContext())
                    .notify(getId().hashCode(), notification);
        }
        // The next run is scheduled whether or not this one had something to show, so a weekly
        // chain goes on through the weeks without a notification.
        scheduleNext();
        scheduleWork();
        return Result.success();
    }
}

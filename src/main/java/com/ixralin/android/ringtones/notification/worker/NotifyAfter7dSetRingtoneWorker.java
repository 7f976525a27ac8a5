/*
 * Builds a one-off notification that opens the activity named by the "activity_name" input value,
 * and records a "setting" receive event with the event tracker and, when one exists, the monitor.
 * scheduleNext does nothing, so this worker enqueues no follow-up request. The Companion method
 * works out a target date-time on the next occurrence of a given weekday, keeping the hour within
 * 8 to 21.
 */
package com.ixralin.android.ringtones.notification.worker;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.work.WorkerParameters;

import com.ixralin.android.ringtones.R;
import com.ixralin.android.ringtones.monitor.TpMonitor;
import com.ixralin.android.ringtones.tracking.EventTracker;
import com.ixralin.android.ringtones.data.AppUtils;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;

public final class NotifyAfter7dSetRingtoneWorker extends BaseNotifyWorker {
    /**
     * Holds the context passed to the constructor. It is used for the string resources, the
     * intent, the PendingIntent and the builder.
     */
    private Context context;

    public NotifyAfter7dSetRingtoneWorker(@NonNull Context context, @NonNull WorkerParameters workerParameters) {
        super(context, workerParameters);
        this.context = context;
    }

    @Override
    public void scheduleNext() {
        //do nothing
    }

    @Nullable
    @Override
    public NotificationCompat.Builder buildNotification() throws ClassNotFoundException {
        // A missing activity name returns null before any event is logged, so nothing is tracked
        // for a run that shows nothing.
        String activityName = getInputData().getString("activity_name");
        if (activityName == null) return null;
        String title = context.getString(R.string.title_noti_7d_after_setting_ringtone);
        String des = context.getString(R.string.des_noti_7d_after_setting_ringtone);
        // Class.forName throws ClassNotFoundException when the stored name does not resolve, and
        // that exception leaves this method.
        Intent intent = new Intent(context, Class.forName(activityName));
        intent.putExtra("notify_tracking_tag", "notify_after_7d_setting_ringtone");
        // The request code is the hash of the current-millis string, so separate runs get
        // different codes and therefore separate PendingIntents. Below Android 12 (S) the flags
        // are 0; from S on, FLAG_IMMUTABLE is passed because S requires a mutability flag.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                String.valueOf(System.currentTimeMillis()).hashCode(), intent,
                Build.VERSION.SDK_INT < Build.VERSION_CODES.S ? 0 : PendingIntent.FLAG_IMMUTABLE);
        EventTracker.getInstance().logEvent("e3_noti_receive_setting");
        TpMonitor monitor = TpMonitor.getInstance();
        // getInstance can return null here, so the report is skipped when no monitor exists.
        if (monitor != null) {
            monitor.reportNotificationReceive("setting");
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "d1v2ringtonev1_notify_channel")
                .setSmallIcon(R.drawable.ic_notify)
                .setContentTitle(title)
                .setContentText(des)
                .setContentIntent(pendingIntent);
        return builder;
    }

    /**
     * Object show time of next schedule notify
     */
    public static final Companion Companion = new Companion();
    public final static class Companion {
        private Companion() {
        }

        /**
         * Calculates the next schedule on the upcoming {@code dayOfWeek} at {@code h}:{@code m}.
         * An hour of 22 or later moves the target to 8:00 of the following day; an hour of 7 or
         * earlier moves it to 8:00.
         */
        public static LocalDateTime nextScheduledTime(@NonNull DayOfWeek dayOfWeek, int h, int m) {
            LocalDateTime timeTarget;
            if (8 <= h && 21 >= h) {
                // TemporalAdjusters.next is strictly after today, so a run on a Monday with MONDAY
                // targets the Monday seven days ahead. For example, h=10 and m=30 give that day at
                // 10:30; h=23 gives the Tuesday after it at 8:00; h=5 gives that Monday at 8:00,
                // and m is ignored.
                timeTarget = LocalDate.now().with(TemporalAdjusters.next(dayOfWeek)).atTime(h, m);
            } else if (h >= 22) {
                // 8:00 on the day after the upcoming dayOfWeek
                timeTarget = LocalDate.now()
                        .with(TemporalAdjusters.next(dayOfWeek))
                        .atTime(8, 0)
                        .plusDays(1);
            } else if (h <= 7) {
                // upcoming schedule is at dayOfWeek 8:00 (default)
                timeTarget = LocalDate.now().with(TemporalAdjusters.next(dayOfWeek)).atTime(8, 0);
            } else {
                // Not reached: the branches above cover every hour.
                timeTarget = LocalDate.now().with(TemporalAdjusters.next(dayOfWeek)).atTime(h, m);
            }
            AppUtils.logDebug("ScheduleNotify after 7day setting ringtones success target " + timeTarget.format(DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss")));
            return timeTarget;
        }
    }
}

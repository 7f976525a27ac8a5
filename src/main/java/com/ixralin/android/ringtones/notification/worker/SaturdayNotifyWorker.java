/*
 * Shows a weekly notification that opens the named activity with the "#newringtone" action.
 * scheduleNext then enqueues the same worker for the next Saturday at 9:00, so each run schedules
 * the one after it. The Companion method finds the next occurrence of a weekday at a given hour
 * and minute, and can optionally pick today.
 */
package com.ixralin.android.ringtones.notification.worker;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.ixralin.android.ringtones.R;
import com.ixralin.android.ringtones.monitor.TpMonitor;
import com.ixralin.android.ringtones.tracking.EventTracker;
import com.ixralin.android.ringtones.data.AppUtils;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;

import java.util.concurrent.TimeUnit;

public final class SaturdayNotifyWorker extends BaseNotifyWorker {

    private Context context;

    public SaturdayNotifyWorker(@NonNull Context context, @NonNull WorkerParameters workerParameters) {
        super(context, workerParameters);
        this.context = context;
    }

    @Nullable
    @Override
    public NotificationCompat.Builder buildNotification() throws ClassNotFoundException {
        // A missing activity name yields no notification, and no receive event is logged.
        String activityName = getInputData().getString("activity_name");
        if (activityName == null) return null;
        String title = context.getString(R.string.title_noti_saturday);
        String des = context.getString(R.string.des_noti_saturday);
        Intent intent = new Intent(context, Class.forName(activityName));
        intent.putExtra("local_notify_action", "#newringtone");
        intent.putExtra("notify_tracking_tag", "notify_saturday");
        // The request code is hashed from the current millis so each week's PendingIntent is
        // distinct. FLAG_IMMUTABLE is passed only from Android 12 (S) on.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                String.valueOf(System.currentTimeMillis()).hashCode(), intent,
                Build.VERSION.SDK_INT < Build.VERSION_CODES.S ? 0 : PendingIntent.FLAG_IMMUTABLE);
        EventTracker.getInstance().logEvent("e3_noti_receive_saturday");
        TpMonitor.getInstance().reportNotificationReceive("saturday");
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "d1v2ringtonev1_notify_channel")
                .setContentTitle(title)
                .setContentText(des)
                .setContentIntent(pendingIntent);
        return builder;
    }

    @Override
    public void scheduleNext() {
        // Only the activity name is carried into the next run's input.
        Data data = new Data.Builder()
                .putString("activity_name", getInputData().getString("activity_name"))
                .build();
        // With includeToday false the target is always the next Saturday strictly after today,
        // seven days ahead when run on a Saturday.
        LocalDateTime timeTarget = SaturdayNotifyWorker.Companion.nextSaturdayTime(DayOfWeek.SATURDAY, 9, 0, false);
        WorkManager workManager = WorkManager.getInstance(context);
        OneTimeWorkRequest.Builder requestBuilder = new OneTimeWorkRequest.Builder(SaturdayNotifyWorker.class);
        // Tags are copied forward, and a "time#" tag is rewritten to hold the new Saturday target
        // so it always names the next firing time.
        for (String tag : getTags()) {
            if (tag.startsWith("time#")) {
                tag = timeTarget.format(DateTimeFormatter.ofPattern("'time#'dd-MM-yyyy HH:mm"));
            }
            requestBuilder.addTag(tag);
        }
        // For example, a run on a Saturday at 9:00:05 targets the following Saturday at 9:00,
        // which is a delay of 604795 seconds.
        requestBuilder.setInitialDelay(Duration.between(LocalDateTime.now(), timeTarget).getSeconds(), TimeUnit.SECONDS)
                .setInputData(data);
        OneTimeWorkRequest request = requestBuilder.build();
        workManager.enqueue(request);
    }

    public static final Companion Companion = new Companion();
    public static final class Companion {
        private Companion() { }

        /**
         * The target is today only when today is dayOfWeek, includeToday is true, and the current
         * time is at or before h:m. For example, with h=9 and m=0, 8:59 gives today at 9:00;
         * exactly 9:00 gives today at 9:00 with no delay left; 9:01 gives the same weekday next
         * week.
         */
        public static LocalDateTime nextSaturdayTime(@NonNull DayOfWeek dayOfWeek, int h, int m, boolean includeToday) {
            LocalDateTime timeTarget;
            LocalDateTime currentTime = LocalDateTime.now();
            // Today is used only when it is dayOfWeek and includeToday is true.
            if (currentTime.getDayOfWeek() == dayOfWeek && includeToday) {
                // When the hour is earlier than h, today is chosen whatever the minute.
                if (currentTime.getHour() <= h) {
                    if (currentTime.getHour() == h && currentTime.getMinute() > m) {
                        //upcoming schedule is after 7day
                        timeTarget = LocalDate.now().with(TemporalAdjusters.next(dayOfWeek))
                                .atTime(h, m);
                    } else { //schedule is today
                        timeTarget = LocalDate.now().atTime(h, m);
                    }
                } else { //upcoming schedule is after 7day
                    timeTarget = LocalDate.now()
                            .with(TemporalAdjusters.next(dayOfWeek))
                            .atTime(h, m);
                }
            } else {
                timeTarget = LocalDate.now().with(TemporalAdjusters.next(dayOfWeek))
                        .atTime(h, m);
            }
            AppUtils.logDebug("ScheduleNotify SATURDAY target " + timeTarget.format(DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss")));
            return timeTarget;
        }
    }
}

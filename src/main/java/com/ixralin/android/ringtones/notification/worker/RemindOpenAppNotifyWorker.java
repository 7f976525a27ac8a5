/*
 * Runs a short chain of reminder notifications. Each run shows the entry from the raw notification
 * data that "interval_index" selects, then scheduleNext enqueues another run of this worker with
 * the index increased by one. The input values "activity_name", "intervals" and "interval_index"
 * are read by both methods and copied into the next request. The chain stops once the new index
 * passes 1, so a chain that starts at index 0 schedules a single follow-up.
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
import com.ixralin.android.ringtones.notify.model.NotifyContent;
import com.ixralin.android.ringtones.notify.model.NotifyData;
import com.ixralin.android.ringtones.notify.util.NotifyLoader;
import com.ixralin.android.ringtones.monitor.TpMonitor;
import com.ixralin.android.ringtones.tracking.EventTracker;
import com.ixralin.android.ringtones.data.AppUtils;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import java.util.List;
import java.util.concurrent.TimeUnit;

public final class RemindOpenAppNotifyWorker extends BaseNotifyWorker {
    private Context context;

    public RemindOpenAppNotifyWorker(@NonNull Context context, @NonNull WorkerParameters workerParameters) {
        super(context, workerParameters);
        this.context = context;
    }

    @Override
    public NotificationCompat.Builder buildNotification() throws ClassNotFoundException {
        String activityName = getInputData().getString("activity_name");
        if (activityName == null) return null;
        // The index defaults to 0 when the input lacks it, which is the first run of a chain.
        int index = getInputData().getInt("interval_index", 0);
        List<NotifyData> notifyData = NotifyLoader.INSTANCE.loadNotifyData(context, R.raw.notification);
        if (notifyData == null) return null;
        // The index is capped at 4, and getOrNull returns null beyond the list's end. For example,
        // index 2 with two loaded entries gives null, and no notification is built.
        NotifyData notify = CollectionsKt.getOrNull(notifyData, Math.min(index, 4));
        if (notify == null) return null;
        @Nullable
        String tag = null;
        @Nullable
        String suffix = null;
        // Only indexes 0 and 1 set a suffix and tag; every other index leaves both null.
        switch (index) {
            case 0:
                suffix = "D1";
                tag = "notify_d1";
                break;
            case 1:
                suffix = "D2";
                tag = "notify_d2";
                break;
        }
        EventTracker.getInstance().logEvent("e3_noti_receive_" + suffix);
        TpMonitor monitor = TpMonitor.getInstance();
        if (monitor != null) {
            monitor.reportNotificationReceive(suffix);
        }

        // Only the first content entry supplies the title and text.
        NotifyContent notifyContent = notify.getNotifyContent().get(0);
        Intent intent = new Intent(getApplicationContext(), Class.forName(activityName));
        // CLEAR_TOP with SINGLE_TOP brings an existing instance of the activity forward instead of
        // stacking a new one. NEW_TASK lets the start come from outside an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                      | Intent.FLAG_ACTIVITY_SINGLE_TOP
                      | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("notificationIntentKey", true);
        intent.putExtra("notify_tracking_tag", tag);
        // A click action that contains "#openapp" (case-sensitive) is not forwarded, so the app
        // just opens. Any other non-null action reaches the activity as "local_notify_action".
        if (notify.getClickAction() != null && !StringsKt.contains(notify.getClickAction(), "#openapp", false)) {
            intent.putExtra("local_notify_action", notify.getClickAction());
        }
        // The request code is the current millis cast to int, so it differs between runs.
        // FLAG_UPDATE_CURRENT below S replaces the extras of a matching PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(),
                (int)System.currentTimeMillis(),
                intent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "d1v2ringtonev1_notify_channel")
                .setSmallIcon(R.drawable.ic_notify)
                .setContentTitle(notifyContent.getTitle())
                .setContentText(notifyContent.getContent())
                .setStyle(new NotificationCompat.BigTextStyle())
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        return builder;
    }

    @Override
    public void scheduleNext() {
        // Without an intervals array no further request is made.
        long[] intervals = getInputData().getLongArray("intervals");
        if (intervals == null) return;
        int newIndex = getInputData().getInt("interval_index", 0) + 1;
        // The index is capped at the last element so the lookup stays in range. For example,
        // intervals {1,3,7} and current index 0 give newIndex 1 and nextInterval 3.
        long nextInterval = intervals[Math.min(newIndex, intervals.length - 1)];
        // The check comes after the lookup, so a stopping run reads an interval it never uses.
        if (newIndex > 1) {
            AppUtils.logDebug("Stop ScheduleNotify open app target index = " + newIndex);
            return; //stop notify
        }
        // The interval counts days from now, and NotifyLoader.nextNotifyTime then sets the final
        // target.
        LocalDateTime timeTarget = LocalDateTime.now().plusDays(nextInterval);
        timeTarget = NotifyLoader.INSTANCE.nextNotifyTime(timeTarget);
        Data data = new Data.Builder()
                .putString("activity_name", getInputData().getString("activity_name"))
                .putLongArray("intervals", intervals)
                .putInt("interval_index", newIndex)
                .build();
        AppUtils.logDebug("ScheduleNotify openapp target " + timeTarget.format(DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss")));
        WorkManager workManager = WorkManager.getInstance(context);
        // The delay is the whole seconds between now and the target.
        OneTimeWorkRequest.Builder requestBuilder = new OneTimeWorkRequest.Builder(RemindOpenAppNotifyWorker.class)
                .setInitialDelay(Duration.between(LocalDateTime.now(), timeTarget).getSeconds(), TimeUnit.SECONDS)
                .setInputData(data);
        // The current request's tags are copied to the next one. A tag beginning "time#" is
        // replaced by 'time#' plus the new target as day-month-year hour:minute, so it names the
        // next firing time.
        for (String tag : getTags()) {
            if (tag.startsWith("time#")) {
                tag = timeTarget.format(DateTimeFormatter.ofPattern("'time#'dd-MM-yyyy HH:mm"));
            }
            requestBuilder.addTag(tag);
        }
        workManager.enqueue(requestBuilder.build());
    }
}

/*
 * Shows a fixed reminder built from string resources that reopens the given activity as a launcher
 * start would, and logs its receipt. The helper computes a time ten minutes from now, moved into
 * the 08:00 to 21:59 window. Unlike the sale-off and Noel workers, scheduleWork enqueues nothing,
 * so this worker never chains a next run.
 */
package com.ixralin.android.ringtones.notification.worker;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.work.WorkerParameters;

import com.ixralin.android.ringtones.R;
import com.ixralin.android.ringtones.data.AppUtils;
import com.ixralin.android.ringtones.monitor.TpMonitor;
import com.ixralin.android.ringtones.tracking.EventTracker;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;

public final class NotifyAfter10mWorker extends BaseNotifyWorker {
	private Context appContext;
	
    public NotifyAfter10mWorker(Context context, WorkerParameters workerParameters) {
        super(context, workerParameters);
		appContext = context;
    }

	/**
	 * Static helper instance with no fields; its result depends only on the clock.
	 */
	public static final After10mHelper companion = new After10mHelper();
	
	public static final class After10mHelper {
		private After10mHelper() {
			
		}
		
		/**
		 * Computes now plus ten minutes, moved into the 08:00–21:59 window. For example, 14:55
		 * gives 15:05, 21:50, 21:55 or 23:55 gives tomorrow 08:00, and 03:10 or 07:49 gives today
		 * 08:00.
		 */
		public final LocalDateTime computeNext10mTime() {
			LocalDateTime currentTime = LocalDateTime.now();
			
			LocalDateTime timeTarget;
			int hour = currentTime.getHour();
			int min = currentTime.getMinute();
			// This is negative when the ten minutes stay within the current hour. At 14:55 it is
			// 5, giving hour 15 and minute 5; at 14:30 it is -20, so the target becomes 14:40.
			int minuteInNextHour = min + 10 - 60;
			int targetHour;
			int targetMinute;
			
			// targetHour reaches 24 at 23:50 or later, and that case falls into the 22-or-later
			// branch.
			if (minuteInNextHour >= 0) {
				targetHour = hour + 1;
				targetMinute = minuteInNextHour;
			} else {
				targetHour = hour;
				targetMinute = min + 10;
			}
			
			if (targetMinute == 60) {
				targetMinute = 0;
			}
			
			if (8 <= targetHour && 21 >= targetHour) {
				timeTarget = LocalDate.now().atTime(targetHour, targetMinute);
				
			} else if (targetHour >= 22) {
				timeTarget = LocalDate.now()
					.with(TemporalAdjusters.next(currentTime.getDayOfWeek().plus(1L)))
					.atTime(8, 0);
				
			} else if (targetHour <= 7) {
				timeTarget = LocalDate.now()
					.atTime(8, 0);
			} else {
				timeTarget = null;
			}
			
			if (timeTarget != null) {
				AppUtils.logDebug("ScheduleNotify NotifyAfter10mWorker target " + timeTarget.format(DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss")));
			}
			
			return timeTarget;
		}
	}
	
	@Override
	public NotificationCompat.Builder buildNotification() throws ClassNotFoundException {
		String activityName = getInputData().getString("activity_name");
		if (activityName == null) return null;
		
		String title = appContext.getString(R.string.title_noti_10m);
		String des = appContext.getString(R.string.des_noti_10m);
		
		Intent intent = new Intent(appContext, Class.forName(activityName));
        // ACTION_MAIN with CATEGORY_LAUNCHER and CLEAR_TOP make a tap start the activity as the
        // launcher would, clearing any activities above it in its task.
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("notify_tracking_tag", "notify_after_10m");
		
		// From API level S FLAG_IMMUTABLE is required; older versions pass no flags. The
		// time-based request code differs between calls.
		PendingIntent pendingIntent = PendingIntent.getActivity(appContext,
				String.valueOf(System.currentTimeMillis()).hashCode(),
				intent,
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0);
				
		// Receipt is logged with a fixed "10m" suffix and reported to the monitor each time a
		// builder is made.
		EventTracker.getInstance().logEvent("e3_noti_receive_10m");
		TpMonitor.getInstance().reportNotificationReceive("10m");
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, "d1v2ringtonev1_notify_channel");
		builder.setSmallIcon(R.drawable.ic_notify)
        .setContentTitle(title)
		.setContentText(des)
		.setContentIntent(pendingIntent);

		return builder;
	}

	@Override
	public void scheduleWork() {
		// Do nothing here
	}
}

/*
 * Shows one of four Noel notifications, chosen by which fixed date today matches, and chains its
 * own next run to the following date in the list. The helper loads the bundled Noel JSON and pairs
 * today's position in noelDates with the entry at the same position, so the list order and the
 * resource order must match. buildNotification turns that position into a tag, noel1 to noel4,
 * used for the intent extras, the analytics event and the monitor report. scheduleWork ends the
 * chain once no listed date lies after today.
 */
package com.ixralin.android.ringtones.notification.worker;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ixralin.android.ringtones.R;
import com.ixralin.android.ringtones.data.AppUtils;
import com.ixralin.android.ringtones.monitor.TpMonitor;
import com.ixralin.android.ringtones.notify.model.NotifyContent;
import com.ixralin.android.ringtones.notify.util.NotifyLoader;
import com.ixralin.android.ringtones.tracking.EventTracker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.io.TextStreamsKt;

public final class NoelNotifyWorker extends BaseNotifyWorker {
	private Context appContext;
	
    public NoelNotifyWorker(Context context, WorkerParameters workerParameters) {
        super(context, workerParameters);
		appContext = context;
    }
	
	/**
	 * Static helper instance with no fields; its methods read only noelDates, the clock and the
	 * given context.
	 */
	public static final NoelHelper companion = new NoelHelper();
	
	public static final class NoelHelper {
		private NoelHelper() {
			
		}

		public final List<LocalDate> getDates() {
			return noelDates;
		}

		/**
		 * Returns the first date strictly after today at the current hour and minute, passed
		 * through nextNotifyTime. It returns null once the last date is reached.
		 */
		public final LocalDateTime findNextNoelTime() {
			//Check if there's any left date from now (e.g. from Dec 11, 16, 20, 24)
			LocalDateTime targetTime = null;
			LocalDate today = LocalDate.now();
			LocalDateTime currentTime = LocalDateTime.now();

			// The bound 3 covers exactly the four entries of noelDates, so it must change if dates
			// are added or removed. The first date strictly after today wins because the list is
			// ascending.
			for (int index = 0; index <= 3; index++) {
				LocalDate date = getDates().get(index);
				if (today.isBefore(date)) {
					targetTime = date.atTime(currentTime.getHour(), currentTime.getMinute());
					break;
				}
			}
			
			// Past the last date no target exists, and the caller gets null.
			if (targetTime == null) return null;
			
			targetTime = NotifyLoader.INSTANCE.nextNotifyTime(targetTime);
			
			AppUtils.logDebug("ScheduleNotify NOEL target " + targetTime.format(DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss")));

			return targetTime;
		}

		/**
		 * Returns today's position in noelDates together with the JSON entry at that position. It
		 * returns null when today is none of the dates, the resource can't be read or parsed, or
		 * the JSON has too few entries. Example: on the third date the position is 2, which gives
		 * the third entry; on any other day the position stays -1 and getOrNull returns null.
		 */
		public final Pair<Integer, NotifyContent> findNoelEntry(Context context) {
			LocalDate today = LocalDate.now();

			// Position of today in the date list, -1 when today is none of them
			int index = -1;
			int position = 0;
			for (LocalDate date : getDates()) {
				if (date.isEqual(today)) {
					index = position;
					break;
				}
				position++;
			}

			try {
				String input;
				try (BufferedReader reader = new BufferedReader(
						new InputStreamReader(context.getResources().openRawResource(R.raw.notification_noel), StandardCharsets.UTF_8),
						8192)) {
					input = TextStreamsKt.readText(reader);
				}
				// NoelEntryListType carries the generic list type so Gson builds NotifyContent
				// elements.
				List<NotifyContent> noelEntries = new Gson().fromJson(input, new NoelEntryListType().getType());
				NotifyContent noelEntry = null;
				if (noelEntries != null) {
					noelEntry = CollectionsKt.getOrNull(noelEntries, index);
				}
				
				if (noelEntry != null) {
					return new Pair<>(index, noelEntry);
				} else {
					return null;
				}
			} catch (JsonSyntaxException | IOException ex) {
				return null;
			}
		}
	}
	
	/**
	 * Four fixed dates in ascending order; position i selects the i-th JSON entry and the tag
	 * noel(i+1).
	 */
	private static final List<LocalDate> noelDates = CollectionsKt.listOf(
		LocalDate.of(2022, 12, 11), 
		LocalDate.of(2022, 12, 16), 
		LocalDate.of(2022, 12, 20), 
		LocalDate.of(2022, 12, 24)
	);

	@Override
	public NotificationCompat.Builder buildNotification() throws ClassNotFoundException {
		
		String activityName = getInputData().getString("activity_name");
		if (activityName == null) return null;
		
		Pair<Integer, NotifyContent> noelEntry = companion.findNoelEntry(appContext);
		String title;
		String des;
		String noelEntryTag;
		if (noelEntry != null) {
			NotifyContent noelContent = noelEntry.getSecond();
			title = noelContent.getTitle();
			des = noelContent.getContent();
			int index = noelEntry.getFirst();
			
			noelEntryTag = "noel4";
			// Position 3, the last date, falls through to the default "noel4"; positions 0 to 2
			// map to noel1 to noel3.
			switch (index) {
				case 0: noelEntryTag = "noel1"; break; 
				case 1: noelEntryTag = "noel2"; break;
				case 2: noelEntryTag = "noel3";
			}
		} else {
			return null;
		}
		
		Intent intent = new Intent(appContext, Class.forName(activityName));
		intent.putExtra("notify_tracking_tag", noelEntryTag);
		intent.putExtra("local_notify_action", noelEntryTag);
		PendingIntent pendingIntent;
		// From API level S an explicit mutability flag is required. The request code comes from
		// the current time, so it differs between calls.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			pendingIntent = PendingIntent.getActivity(appContext,
				String.valueOf(System.currentTimeMillis()).hashCode(),
				intent,
				PendingIntent.FLAG_IMMUTABLE);
		} else {
			pendingIntent = PendingIntent.getActivity(appContext,
				String.valueOf(System.currentTimeMillis()).hashCode(),
				intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		}
		
		// Receipt is logged here, during building, with the tag as the event suffix. The monitor
		// report is skipped when no monitor instance exists.
		EventTracker.getInstance().logEvent("e3_noti_receive_" + noelEntryTag);
		TpMonitor monitor = TpMonitor.getInstance();
		if (monitor != null) {
			monitor.reportNotificationReceive(noelEntryTag);
		}
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, "d1v2ringtonev1_notify_channel");
		builder.setContentTitle(title);
		builder.setContentText(des);
		builder.setContentIntent(pendingIntent);
		
		return builder;
	}

	@Override
	public void scheduleWork() {
		
		Data inputData = new Data.Builder()
			.putString("activity_name", getInputData().getString("activity_name"))
			.build();

		LocalDateTime targetTime = companion.findNextNoelTime();
		
		// Only a date still ahead in the list yields a new request; otherwise this run is the last
		// in the chain.
		if (targetTime != null) {
			WorkManager workManager = WorkManager.getInstance(appContext);
			OneTimeWorkRequest.Builder requestBuilder = new OneTimeWorkRequest.Builder(NoelNotifyWorker.class);
			for (String tag : getTags()) {
				// The time tag is replaced by one holding the new target time
				if (tag.startsWith("time#")) {
					tag = targetTime.format(DateTimeFormatter.ofPattern("'time#'dd-MM-yyyy HH:mm"));
				}
				requestBuilder.addTag(tag);
			}
			// The delay is counted in whole seconds from now to the target, and getSeconds drops
			// any fraction.
			requestBuilder.setInitialDelay(Duration.between(LocalDateTime.now(), targetTime).getSeconds(), TimeUnit.SECONDS);
			requestBuilder.setInputData(inputData);
			workManager.enqueue(requestBuilder.build());
		}
	}
}

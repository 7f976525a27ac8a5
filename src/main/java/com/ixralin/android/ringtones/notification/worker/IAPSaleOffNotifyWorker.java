/*
 * Builds a sale-off notification from a random entry in a bundled JSON resource, and on each
 * scheduling call enqueues its own next run for the coming Sunday. The static companion helper
 * does the steps that need no worker: loading and parsing the resource, picking an entry, and
 * computing a weekday target time. buildNotification returns null, meaning no builder, when the
 * sale is inactive, the "activity_name" input is missing or no entry can be loaded. scheduleWork
 * passes "activity_name" as the next request's only input and copies this worker's tags, so the
 * chain keeps its tags from run to run.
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
import com.ixralin.android.ringtones.notify.model.NotifyContent;
import com.tp.inappbilling.billing.SaleOffUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.collections.CollectionsKt;
import kotlin.io.TextStreamsKt;
import kotlin.random.Random;

public final class IAPSaleOffNotifyWorker extends BaseNotifyWorker {
	/**
	 * Context from the constructor, used for resources, intents, the sale-off check and
	 * WorkManager.
	 */
	private Context appContext;
	
    public IAPSaleOffNotifyWorker(Context context, WorkerParameters workerParameters) {
        super(context, workerParameters);
		appContext = context;
    }
	
	/**
	 * Static helper instance with no fields, so its methods can be called without a worker and
	 * depend only on their arguments and the clock.
	 */
	public static final SaleOffHelper companion = new SaleOffHelper();
	
	public static final class SaleOffHelper {
		/**
		 * The private constructor means the companion field holds the only instance created in
		 * this code.
		 */
		private SaleOffHelper() {
		}
		
		/**
		 * Picks a random notify entry from the loaded file.
		 */
		public final NotifyContent findSaleOffEntry(Context context) {
			List<NotifyContent> saleOffEntries = loadSaleOffEntries(context);
			// A null list from loading gives a null entry, which buildNotification treats as
			// nothing to show.
			return (saleOffEntries != null) ? CollectionsKt.random(saleOffEntries, Random.Default) : null;
		}
		
		/**
		 * Reads the whole raw resource as UTF-8 and parses it as a list. An IOException or malformed JSON
		 * yields null.
		 */
		public final List<NotifyContent> loadSaleOffEntries(Context context) {
			String input;
			try {
				try (BufferedReader reader = new BufferedReader(
						new InputStreamReader(context.getResources().openRawResource(R.raw.notification_sale_off), StandardCharsets.UTF_8),
						8192)) {
					input = TextStreamsKt.readText(reader);
				}
				// The TypeToken subclass keeps the generic list type at runtime, so Gson builds
				// NotifyContent elements; a resource holding JSON null gives a null list.
				return new Gson().fromJson(input, new SaleOffEntryListType().getType());
			}
			catch (JsonSyntaxException | IOException ex) {
				return null;
			} 
		}
		
		/**
		 * Returns the next occurrence of dayOfWeek at the current hour and minute;
		 * TemporalAdjusters.next is strictly after today, so on that weekday itself it lands seven
		 * days later. The hour is checked only when today is that day and shouldRepeat is true:
		 * before 08:00 the result is today at 08:00, from 08:00 to 21:59 it is next week at the
		 * same time, and from 22:00 it is the day after next week's day at 08:00. Example:
		 * Wednesday 14:30 with SUNDAY gives the coming Sunday at 14:30.
		 */
		public final LocalDateTime computeTargetTime(DayOfWeek dayOfWeek, boolean shouldRepeat) {
			LocalDateTime currentTime = LocalDateTime.now();
			
			final LocalDateTime timeTarget;
			if (currentTime.getDayOfWeek() == dayOfWeek && shouldRepeat) {
				if (currentTime.getHour() < 8) {
					timeTarget = LocalDate.now().atTime(8, 0);
				} else if (currentTime.getHour() < 22) {
					timeTarget = LocalDate.now()
						.with(TemporalAdjusters.next(dayOfWeek))
						.atTime(currentTime.getHour(), currentTime.getMinute());
				} else {
					timeTarget = LocalDate.now()
						.with(TemporalAdjusters.next(dayOfWeek))
						.plusDays(1)
						.atTime(8, 0);
				}
			} else {
				timeTarget = LocalDate.now()
					.with(TemporalAdjusters.next(dayOfWeek))
					.atTime(currentTime.getHour(), currentTime.getMinute());
			}
			
			AppUtils.logDebug("ScheduleNotify sale off target " + timeTarget.format(DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss")));
			
			return timeTarget;
		}
	}

	@Override
	public NotificationCompat.Builder buildNotification() throws ClassNotFoundException {
		
		// This check comes first, so neither the activity name nor the resource is read while no
		// sale is active.
		if (!SaleOffUtils.isSaleOffActive(appContext)){
			return null;
		}

		String activityName = getInputData().getString("activity_name");
		if (activityName == null) return null;
		
		NotifyContent notifyContent = companion.findSaleOffEntry(appContext);
		String title;
		String des;
		if (notifyContent != null) {
			title = notifyContent.getTitle();
			des = notifyContent.getContent();
		} else {
			return null;
		}
		
		// Class.forName throws ClassNotFoundException for an unknown name, and the method passes
		// that exception on to its caller.
		Intent intent = new Intent(appContext, Class.forName(activityName));
		intent.putExtra("notify_tracking_tag", "sale_off");
		intent.putExtra("local_notify_action", "sale_off");
		PendingIntent pendingIntent;
		// From API level S a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is used
		// there. The request code is a hash of the current time, so it differs between calls.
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
		
		// The second argument is the notification channel id, the same one the other workers in
		// this package use.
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

		// With shouldRepeat false the target is always the next Sunday strictly after today at the
		// current hour and minute, so one to seven days ahead.
		LocalDateTime timeTarget = companion.computeTargetTime(DayOfWeek.SUNDAY, false);

		WorkManager workManager = WorkManager.getInstance(appContext);
		OneTimeWorkRequest.Builder requestBuilder = new OneTimeWorkRequest.Builder(IAPSaleOffNotifyWorker.class);
		for (String tag : getTags()) {
			// The time tag is replaced by one holding the new target time
			if (tag.startsWith("time#")) {
				tag = timeTarget.format(DateTimeFormatter.ofPattern("'time#'dd-MM-yyyy HH:mm"));
			}
			requestBuilder.addTag(tag);
		}
		// The delay comes from a second now() taken just after the one inside computeTargetTime;
		// because the target is at least a day ahead, the delay stays positive.
		requestBuilder.setInitialDelay(Duration.between(LocalDateTime.now(), timeTarget).getSeconds(), TimeUnit.SECONDS);
		requestBuilder.setInputData(inputData);
		workManager.enqueue(requestBuilder.build());
	}

}

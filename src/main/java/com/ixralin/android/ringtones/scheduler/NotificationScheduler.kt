/*
 * Schedules and cancels local notifications as one-time WorkManager requests, each delayed until a
 * target time computed by helpers on the matching worker's companion. Public entry points launch
 * coroutines on the main dispatcher. They query ENQUEUED work by tag, cancel older copies, then
 * build and enqueue a new request. The private builders put the activity class name into input
 * data as "activity_name", set the delay from now to the target, and add a "time#" tag formatted
 * from the target. Tags are the only shared state: scheduleNotify adds "local_notify" and
 * VERSION_TAG, and scheduleNotifySaleOff cancels enqueued "local_notify" work that lacks the
 * current VERSION_TAG.
 */
package com.ixralin.android.ringtones.scheduler

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkQuery
import androidx.work.await
import com.ixralin.android.ringtones.R
import com.ixralin.android.ringtones.logger.log
import com.ixralin.android.ringtones.notification.worker.IAPSaleOffNotifyWorker
import com.ixralin.android.ringtones.notification.worker.NoelNotifyWorker
import com.ixralin.android.ringtones.notification.worker.NotifyAfter10mWorker
import com.ixralin.android.ringtones.notification.worker.NotifyAfter7dSetRingtoneWorker
import com.ixralin.android.ringtones.notification.worker.RemindOpenAppNotifyWorker
import com.ixralin.android.ringtones.notification.worker.SaturdayNotifyWorker
import com.ixralin.android.ringtones.notification.worker.BaseNotifyWorker
import com.ixralin.android.ringtones.prefs.AppPreferences
import com.ixralin.android.ringtones.notify.util.NotifyLoader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.time.DayOfWeek
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.concurrent.TimeUnit

object NotificationScheduler {
    /**
     * Added to every request enqueued through scheduleNotify; changing this value makes
     * scheduleNotifySaleOff cancel previously enqueued local notifications on its next run, since
     * their tags no longer contain it.
     */
    private const val VERSION_TAG = "v1.2.1"

    @JvmStatic
    fun cancelNotify10mAfterUsingApp(context: Context) {
        // The query and cancel run in a launched coroutine, so this returns before any
        // cancellation happens; cancelAllWorkByTag is called once per matching enqueued item, and
        // repeated calls cancel the same set.
        CoroutineScope(Dispatchers.Main).launch {
            // 1. Check if there is a work enqueued with the tag
            val query = WorkQuery.Builder
                .fromTags(listOf("notify_after_10m"))
                .addStates(listOf(WorkInfo.State.ENQUEUED))
                .build()
            // await suspends the coroutine without blocking the main thread until WorkManager
            // returns the matching WorkInfo list, which is empty when nothing is enqueued.
            val pendingWorks = WorkManager.getInstance(context).getWorkInfos(query).await()

            pendingWorks.forEach { workinfo ->

                if (workinfo.tags.contains("notify_after_10m")) {
                    log("cancel ScheduleNotify NotifyAfter10m already enqueued " + workinfo.tags)
                    // 2. Cancel all previous instances with the same tag
                    WorkManager.getInstance(context)
                        .cancelAllWorkByTag("notify_after_10m")
                }
            }
        }
    }

    @JvmStatic
    fun cancelRemindOpenApp(context: Context){
        log("cancel ScheduleNotify NOTIFY_REMIND_OPEN_APP already enqueued")
        WorkManager.getInstance(context).cancelAllWorkByTag("notify_remind_open_app")
    }

    @JvmStatic
    fun cancelLocalNotify(context: Context){
        log("cancel ScheduleNotify already enqueued")
        WorkManager.getInstance(context).cancelAllWorkByTag("local_notify")
    }

    /**
     * Channels exist only on API 26 and above, so older devices skip this entirely; creating a
     * channel with an id that already exists does not add a second channel, so callers may invoke
     * this on every scheduling pass.
     */
    fun createNotificationChannel(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                "d1v2ringtonev1_notify_channel",
                context.getString(R.string.app_name),
                NotificationManager.IMPORTANCE_DEFAULT
            ).apply {
                description = context.getString(R.string.app_name)
            }
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }

    /**
     * Unlike the other builders this returns a finished request, because
     * scheduleNotify10mAfterUsingApp enqueues it directly as unique work without adding tags. It
     * returns null when computeNext10mTime yields no target.
     */
    private fun buildNotify10mRequest(clazz: Class<out Activity>): OneTimeWorkRequest? {
        val inputData = Data.Builder()
            .putString("activity_name", clazz.name)
            .build()

        val targetTime = NotifyAfter10mWorker.companion.computeNext10mTime() ?: return null
        val now = LocalDateTime.now()
        // Duration.seconds drops the sub-second part, so a target 600.4 seconds away gives an
        // initial delay of 600 seconds.
        val delay = java.time.Duration.between(now, targetTime)

        // Build the work request
        return OneTimeWorkRequest.Builder(NotifyAfter10mWorker::class.java)
            .setInitialDelay(
                delay.seconds,
                TimeUnit.SECONDS
            )
            .addTag("notify_after_10m")
            .setInputData(inputData)
            .build()
    }

    /**
     * Returns a builder rather than a request so scheduleNotify can add VERSION_TAG and
     * "local_notify" before building; null when findNextNoelTime finds no target.
     */
    private fun buildNoelRequest(clazz: Class<out Activity>): OneTimeWorkRequest.Builder? {
        val targetTime = NoelNotifyWorker.companion.findNextNoelTime() ?: return null
        val inputData = Data.Builder()
            .putString("activity_name", clazz.name)
            .build()

        val now = LocalDateTime.now()
        val delay = java.time.Duration.between(now, targetTime)

        return OneTimeWorkRequest.Builder(NoelNotifyWorker::class.java)
            .setInitialDelay(
                delay.seconds,
                TimeUnit.SECONDS
            )
            .addTag(targetTime.format(DateTimeFormatter.ofPattern("'time#'dd-MM-yyyy HH:mm")))
            .setInputData(inputData)
    }

    /**
     * Same shape as buildNoelRequest, but the target comes from computeTargetTime called with
     * Sunday and true, and a null result makes the whole builder null.
     */
    private fun buildSaleOffRequest(clazz: Class<out Activity>): OneTimeWorkRequest.Builder? {
        val inputData = Data.Builder()
            .putString("activity_name", clazz.name)
            .build()

        val targetTime = IAPSaleOffNotifyWorker.companion.computeTargetTime(
            DayOfWeek.SUNDAY, true) ?: return null

        val now = LocalDateTime.now()
        val delay = java.time.Duration.between(now, targetTime)

        return OneTimeWorkRequest.Builder(IAPSaleOffNotifyWorker::class.java)
            .setInitialDelay(
                delay.seconds,
                TimeUnit.SECONDS
            )
            .addTag(targetTime.format(DateTimeFormatter.ofPattern("'time#'dd-MM-yyyy HH:mm")))
            .setInputData(inputData)
    }

    /**
     * The non-null return type means the Saturday case in scheduleNotify always gets a builder;
     * the target comes from nextSaturdayTime called with Saturday, 9, 0 and true.
     */
    private fun buildSaturdayRequest(clazz: Class<out Activity>): OneTimeWorkRequest.Builder {
        val inputData = Data.Builder()
            .putString("activity_name", clazz.name)
            .build()

        val targetTime = SaturdayNotifyWorker.Companion.nextSaturdayTime(DayOfWeek.SATURDAY, 9, 0, true)

        val now = LocalDateTime.now()
        val delay = java.time.Duration.between(now, targetTime)

        return OneTimeWorkRequest.Builder(SaturdayNotifyWorker::class.java)
            .setInitialDelay(
                delay.seconds,
                TimeUnit.SECONDS
            )
            .addTag(targetTime.format(DateTimeFormatter.ofPattern("'time#'dd-MM-yyyy HH:mm")))
            .setInputData(inputData)
    }

    /**
     * Chooses a builder by comparing workerClazz with four known worker classes. Any other class
     * leaves requestBuilder null, so the call only cancels existing work tagged with that class
     * name and enqueues nothing.
     */
    @JvmStatic
    fun <T : BaseNotifyWorker> scheduleNotify(context: Context,
                       clazz: Class<out Activity>,
                       workerClazz: Class<T>
    ) {
        CoroutineScope(Dispatchers.Main).launch {
            log("ScheduleNotify scheduling " + workerClazz.toString())
            val workManager = WorkManager.getInstance(context)
            var requestBuilder: OneTimeWorkRequest.Builder? = null

            if (workerClazz == RemindOpenAppNotifyWorker::class.java) {
                // The open-app reminder has no duplicate check here: any existing work of this
                // worker is cancelled below and replaced. Only the first interval, 1 day, sets the
                // initial delay.
                requestBuilder = buildOpenAppRequest(clazz, longArrayOf(1,1))
            }else if (workerClazz == SaturdayNotifyWorker::class.java){
                // WorkManager automatically tags each request with its worker's class name, so
                // querying by workerClazz.name finds enqueued requests of this worker whichever
                // caller created them.
                val query = WorkQuery.Builder
                    .fromTags(listOf(workerClazz.name))
                    .addStates(listOf(WorkInfo.State.ENQUEUED))
                    .build()
                val enqueuedSaturdayWorks = workManager.getWorkInfos(query).await()
                for (info in enqueuedSaturdayWorks) {
                    if (info.tags.contains(workerClazz.name)) {
                        log("ScheduleNotify Saturday already enqueued " + info.tags)

                        // return@launch ends only this coroutine, so the cancel and enqueue below
                        // are skipped and the existing Saturday request keeps its original delay.
                        return@launch // don't recreate
                    }
                }

                requestBuilder = buildSaturdayRequest(clazz)
            }else if (workerClazz == IAPSaleOffNotifyWorker::class.java) {
                val query = WorkQuery.Builder
                    .fromTags(listOf(workerClazz.name))
                    .addStates(listOf(WorkInfo.State.ENQUEUED))
                    .build()
                val enqueuedSaleOffWorks = workManager.getWorkInfos(query).await()

                for (info in enqueuedSaleOffWorks) {
                    if (info.tags.contains(workerClazz.name)) {
                        log("ScheduleNotify SaleOff already enqueued " + info.tags)

                        return@launch // don't recreate
                    }
                }
                // A null builder still reaches the cancel below, so when no sale-off target exists
                // any non-enqueued work of this worker is cleared and nothing replaces it.
                requestBuilder = buildSaleOffRequest(clazz)
            }else if (workerClazz == NoelNotifyWorker::class.java) {
                val query = WorkQuery.Builder
                    .fromTags(listOf(workerClazz.name))
                    .addStates(listOf(WorkInfo.State.ENQUEUED))
                    .build()
                val enqueuedNoelWorks = workManager.getWorkInfos(query).await()

                for (info in enqueuedNoelWorks) {
                    if (info.tags.contains(workerClazz.name)) {
                        log("ScheduleNotify NOEL already enqueued " + info.tags)

                        return@launch // don't recreate
                    }
                }
                // Same duplicate check as the Saturday and sale-off branches; a null result from
                // buildNoelRequest leaves nothing scheduled after the cancel.
                requestBuilder = buildNoelRequest(clazz)
            }

            // clear it before re-create
            workManager.cancelAllWorkByTag(workerClazz.name).result.await()

            // The cancel is awaited first so the new request, which also carries the worker class
            // tag, is not caught by that cancellation.
            if (requestBuilder != null) {
                requestBuilder.addTag(VERSION_TAG)
                // This tag lets cancelLocalNotify and the version sweep in scheduleNotifySaleOff
                // find requests made here.
                requestBuilder.addTag("local_notify")
                val enqueue = WorkManager.getInstance(context)
                    .enqueue(requestBuilder.build())
                enqueue.result.await() // make sure the schedule has been successfully queued
            }
        }
    }

    /**
     * Passing enqueue as false turns this into a cancel-only call. The notification preference is
     * checked inside the coroutine, so turning it off cancels pending work even when enqueue is
     * true.
     */
    @JvmStatic
    fun scheduleNotify10mAfterUsingApp(context: Context,
                                       clazz: Class<out Activity>,
                                       enqueue: Boolean
    ) {
        CoroutineScope(Dispatchers.Main).launch {
            if (AppPreferences.getInstance().isOnNotify() == false) {
                WorkManager.getInstance(context).cancelAllWorkByTag("notify_after_10m")
                return@launch
            }

            // 1. Check if there is a work enqueued with the tag
            val query = WorkQuery.Builder
                .fromTags(listOf("notify_after_10m"))
                .addStates(listOf(WorkInfo.State.ENQUEUED))
                .build()
            val pendingWorks = WorkManager.getInstance(context).getWorkInfos(query).await()

            pendingWorks.forEach { workinfo ->

                if (workinfo.tags.contains("notify_after_10m")) {
                    log("cancel ScheduleNotify NotifyAfter10m already enqueued " + workinfo.tags)
                    // 2. Cancel all previous instances with the same tag
                    WorkManager.getInstance(context)
                        .cancelAllWorkByTag("notify_after_10m")
                }
            }

            // Reached after existing work was cancelled, so false leaves no 10-minute notification
            // pending.
            if (enqueue != true)
                return@launch

            // A null request means computeNext10mTime gave no target, so nothing is enqueued and
            // the earlier cancellation stands.
            val workRequest = buildNotify10mRequest(clazz)
                ?: return@launch

            // REPLACE under the unique name "notify_after_10m" also cancels any unfinished unique
            // work with that name, on top of the tag-based cancel above.
            WorkManager.getInstance(context)
                .enqueueUniqueWork(
                    "notify_after_10m",
                    ExistingWorkPolicy.REPLACE,
                    workRequest
                ).result.await()
            log("ScheduleNotify scheduled NotifyAfter10mWorker")
        }
    }

    /**
     * The target is derived from the current day of week, hour and minute; the delay uses a second
     * now() read taken slightly later, so it can be a fraction of a second shorter than target
     * minus the first reading.
     */
    private fun buildSetRingtoneRequest(clazz: Class<out Activity>): OneTimeWorkRequest.Builder {
        val inputData = Data.Builder()
            .putString("activity_name", clazz.name)
            .build()

        val now = LocalDateTime.now()
        val targetTime = NotifyAfter7dSetRingtoneWorker.Companion.nextScheduledTime(now.dayOfWeek, now.hour, now.minute)
        val delay = java.time.Duration.between(LocalDateTime.now(), targetTime)

        // Build the work request
        return OneTimeWorkRequest.Builder(NotifyAfter7dSetRingtoneWorker::class.java)
            .setInitialDelay(
                delay.seconds,
                TimeUnit.SECONDS
            )
            .addTag("notify_after_7d_setting_ringtone")
            .addTag(targetTime.format(DateTimeFormatter.ofPattern("'time#'dd-MM-yyyy HH:mm")))
            .setInputData(inputData)
    }

    /**
     * Requests made here get neither "local_notify" nor VERSION_TAG, so cancelLocalNotify and the
     * version sweep in scheduleNotifySaleOff leave them alone; only the preference check or this
     * method's own tag cancels them.
     */
    @JvmStatic
    fun scheduleNotify7dAfterSettingRingtone(context: Context,
                                       clazz: Class<out Activity>
    ) {
        CoroutineScope(Dispatchers.Main).launch {
            if (AppPreferences.getInstance().isOnNotify() == false) {
                WorkManager.getInstance(context).cancelAllWorkByTag("notify_after_7d_setting_ringtone")
                return@launch
            }

            val workManager = WorkManager.getInstance(context)

            // 1. Check if there is a work enqueued with the tag
            val query = WorkQuery.Builder
                .fromTags(listOf("notify_after_7d_setting_ringtone"))
                .addStates(listOf(WorkInfo.State.ENQUEUED))
                .build()
            val pendingWorks = workManager.getWorkInfos(query).await()

            pendingWorks.forEach { workinfo ->

                if (workinfo.tags.contains("notify_after_7d_setting_ringtone")) {
                    log("cancel ScheduleNotify NotifyAfter7Day Setting ringtone already enqueued " + workinfo.tags)
                    // 2. Cancel all previous instances with the same tag
                    WorkManager.getInstance(context)
                        .cancelAllWorkByTag("notify_after_7d_setting_ringtone")
                }
            }

            val requestBuilder = buildSetRingtoneRequest(clazz)
            // The builder already carries this tag; tags form a set, so adding it again leaves one
            // entry.
            requestBuilder.addTag("notify_after_7d_setting_ringtone")

            // 3. Enqueue the new request
            WorkManager.getInstance(context)
                .enqueue(requestBuilder.build()).result.await() // make sure the schedule has been successfully queued

            // Logged after the enqueue result has been awaited, so it appears only once
            // WorkManager accepted the request.
            log("ScheduleNotify scheduled NotifyAfter7Day Setting ringtone ")
        }
    }

    /**
     * The preference check and channel creation run synchronously on the caller's thread; only the
     * version sweep and the three scheduling calls happen in the coroutine.
     */
    @JvmStatic
    fun scheduleNotifySaleOff(context: Context,
                         clazz: Class<out Activity>,
    ) {
        if (AppPreferences.getInstance().isOnNotify() == false) {
            // Cancels all "local_notify" work, which covers the Saturday, sale-off, Noel and
            // open-app requests made by scheduleNotify but not the 10-minute or 7-day ones.
            NotificationScheduler.cancelLocalNotify(context)
            return
        }
        NotificationScheduler.createNotificationChannel(context)

        CoroutineScope(Dispatchers.Main).launch {
            val workManager = WorkManager.getInstance(context)
            val enqueuedWorks = workManager.getWorkInfos(
                WorkQuery.Builder
                    .fromTags(listOf("local_notify"))
                    .addStates(listOf(WorkInfo.State.ENQUEUED))
                    .build()
            ).await()

            // Cancel local notifications scheduled by other versions
            for (info in enqueuedWorks) {
                log("ScheduleNotify running: " + info.tags)
                // Every "local_notify" request enqueued by this object carries VERSION_TAG, so
                // only requests tagged under a different version string are cancelled here, one by
                // id.
                if (!info.tags.contains(VERSION_TAG)) {
                    WorkManager.getInstance(context).cancelWorkById(info.id).result.await()
                    log("ScheduleNotify cancelled " + info.tags)
                }
            }

            // Each scheduleNotify call launches its own coroutine, so these three proceed
            // independently and this coroutine does not wait for them.
            NotificationScheduler.scheduleNotify(context, clazz, SaturdayNotifyWorker::class.java)
            NotificationScheduler.scheduleNotify(context, clazz, IAPSaleOffNotifyWorker::class.java)
            NotificationScheduler.scheduleNotify(context, clazz, NoelNotifyWorker::class.java)
        }
    }

    /**
     * Like scheduleNotifySaleOff, a disabled preference cancels all "local_notify" work, not just
     * the open-app reminder, and returns before creating the channel.
     */
    @JvmStatic
    fun scheduleNotifyWhenOpenApp(context: Context,
                               clazz: Class<out Activity>,
    ) {
        if (AppPreferences.getInstance().isOnNotify() == false) {
            NotificationScheduler.cancelLocalNotify(context)
            return
        }
        log("ScheduleNotify scheduleNotifyWhenOpenApp")
        NotificationScheduler.createNotificationChannel(context)

        CoroutineScope(Dispatchers.Main).launch {

            // 1. Check if there is a work enqueued with the tag
            val query = WorkQuery.Builder
                .fromTags(listOf("notify_remind_open_app"))
                .addStates(listOf(WorkInfo.State.ENQUEUED))
                .build()
            val pendingWorks = WorkManager.getInstance(context).getWorkInfos(query).await()

            pendingWorks.forEach { workinfo ->

                if (workinfo.tags.contains("notify_remind_open_app")) {
                    log("cancel ScheduleNotify NotifyAfter10m already enqueued " + workinfo.tags)
                    // 2. Cancel all previous instances with the same tag
                    WorkManager.getInstance(context)
                        .cancelAllWorkByTag("notify_remind_open_app")
                }
            }

            // scheduleNotify cancels remaining work of this worker class again, then enqueues the
            // request from buildOpenAppRequest with the version and "local_notify" tags.
            NotificationScheduler.scheduleNotify(context, clazz, RemindOpenAppNotifyWorker::class.java)
        }
    }

    /**
     * Builds the open-app reminder request for the first interval; the intervals and
     * the current interval index are passed on as input data.
     **/
    private fun buildOpenAppRequest(clazz: Class<out Activity>,
                            intervals: LongArray,
                            ): OneTimeWorkRequest.Builder {
        val now = LocalDateTime.now()
        // Only intervals[0] is read here, so an empty array throws; with the [1, 1] passed by
        // scheduleNotify, intervalEnd is exactly one day from now.
        val intervalEnd = now.plusDays(intervals[0])
        // The actual fire time is whatever nextNotifyTime returns for that moment, not intervalEnd
        // itself.
        val target = NotifyLoader.INSTANCE.nextNotifyTime(intervalEnd)
        log("ScheduleNotify openapp target " + target.format(DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss")))

        val inputData = Data.Builder()
            .putString("activity_name", clazz.name)
            .putLongArray("intervals", intervals)
            .putInt("interval_index", 0)
            .build()

        // Measured from the same now used for intervalEnd, so no second clock reading shifts the
        // delay.
        val delay = java.time.Duration.between(now, target)

        return OneTimeWorkRequest.Builder(RemindOpenAppNotifyWorker::class.java)
            .setInitialDelay(
                delay.seconds,
                TimeUnit.SECONDS
            )
            .addTag(target.format(DateTimeFormatter.ofPattern("'time#'dd-MM-yyyy HH:mm")))
            .addTag("notify_remind_open_app")
            .setInputData(inputData)
    }
}

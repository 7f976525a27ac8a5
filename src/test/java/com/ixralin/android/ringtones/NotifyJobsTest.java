package com.ixralin.android.ringtones;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.google.gson.Gson;
import com.ixralin.android.ringtones.data.RingtoneRepository;
import com.ixralin.android.ringtones.dialogs.DialogSettingRingtoneSuccess;
import com.ixralin.android.ringtones.model.Ringtone;
import com.ixralin.android.ringtones.notification.worker.IAPSaleOffNotifyWorker;
import com.ixralin.android.ringtones.notification.worker.NoelNotifyWorker;
import com.ixralin.android.ringtones.notification.worker.NotifyAfter10mWorker;
import com.ixralin.android.ringtones.notification.worker.NotifyAfter7dSetRingtoneWorker;
import com.ixralin.android.ringtones.notification.worker.SaturdayNotifyWorker;
import com.ixralin.android.ringtones.notify.util.NotifyLoader;
import com.tp.inappbilling.prefs.UserSession;
import com.tp.inappbilling.ui.IAPActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The scheduled local notifications (JOBS.md §D): each is scheduled by the screen code that
 * schedules it, its delayed work is run by id through WorkManager, and the posted notification
 * and its tap are checked.
 */
@RunWith(RobolectricTestRunner.class)
public class NotifyJobsTest {
    private static final String CHANNEL = "d1v2ringtonev1_notify_channel";
    private TimeZone zone;

    @BeforeClass
    public static void server() {
        TestServer.get();
    }

    @Before
    public void workManager() {
        zone = TimeZone.getDefault();
        TestServer.initWorkManager();
        // The start-up config writes the sale switches: let it finish before a test sets them.
        TestServer.settle();
    }

    @After
    public void restore() {
        TimeZone.setDefault(zone);
        // The purchase module's session is a process singleton: endTest drops it, so no sale
        // state is left to later tests.
        TestServer.endTest();
    }

    /** Moves the default time zone so that the local clock (LocalDateTime.now()) reads h:m. */
    private static LocalDateTime localTime(int h, int m) throws InterruptedException {
        while (LocalTime.now(ZoneOffset.UTC).getSecond() > 50) Thread.sleep(500);
        LocalTime utc = LocalTime.now(ZoneOffset.UTC);
        int diff = h * 60 + m - (utc.getHour() * 60 + utc.getMinute());
        if (diff > 18 * 60) diff -= 24 * 60;
        if (diff < -18 * 60) diff += 24 * 60;
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds(diff * 60)));
        LocalDateTime now = LocalDateTime.now();
        assertEquals(h * 60 + m, now.getHour() * 60 + now.getMinute());
        return now;
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void idle() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static List<WorkInfo> queued(String tag) throws Exception {
        List<WorkInfo> result = new ArrayList<>();
        for (WorkInfo info : WorkManager.getInstance(app()).getWorkInfosByTag(tag).get()) {
            if (info.getState() == WorkInfo.State.ENQUEUED) result.add(info);
        }
        return result;
    }

    /** The one queued request under tag. */
    private static WorkInfo single(String tag) throws Exception {
        List<WorkInfo> infos = queued(tag);
        assertEquals(tag + ": " + infos, 1, infos.size());
        return infos.get(0);
    }

    private static WorkInfo singleUnique(String name) throws Exception {
        List<WorkInfo> infos = new ArrayList<>();
        for (WorkInfo info : WorkManager.getInstance(app()).getWorkInfosForUniqueWork(name).get()) {
            if (info.getState() == WorkInfo.State.ENQUEUED) infos.add(info);
        }
        assertEquals(name + ": " + infos, 1, infos.size());
        return infos.get(0);
    }

    private static String timeTag(WorkInfo info) {
        for (String tag : info.getTags()) {
            if (tag.startsWith("time#")) return tag;
        }
        return null;
    }

    private static String timeTag(LocalDateTime time) {
        return time.format(DateTimeFormatter.ofPattern("'time#'dd-MM-yyyy HH:mm"));
    }

    /** Runs queued work now, as WorkManager does once its delay is over; returns what it posted. */
    private static List<Notification> run(WorkInfo info) throws Exception {
        List<Notification> before = posted();
        WorkManagerImpl.getInstance(app()).startWork(info.getId().toString());
        idle();
        assertEquals(WorkInfo.State.SUCCEEDED, WorkManager.getInstance(app()).getWorkInfoById(info.getId()).get().getState());
        List<Notification> after = posted();
        after.removeAll(before);
        return after;
    }

    private static List<Notification> posted() {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        return new ArrayList<>(Shadows.shadowOf(manager).getAllNotifications());
    }

    /** Checks the channel and texts, taps the notification and returns the activity it started. */
    private static Intent tap(List<Notification> notifications, String title, String text) throws Exception {
        assertEquals(1, notifications.size());
        Notification notification = notifications.get(0);
        assertEquals(CHANNEL, notification.getChannelId());
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(manager.getNotificationChannel(CHANNEL));
        assertTrue(notification.icon != 0);
        if (title != null) {
            assertEquals(title, String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
            assertEquals(text, String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
        }
        notification.contentIntent.send();
        idle();
        Intent started = Shadows.shadowOf(app()).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    /** J29: leaving a screen queues the D1 reminder (night hours moved to 08:00); D1 chains D2, D2 ends. */
    @Test
    public void remindOpenAppD1ThenD2() throws Exception {
        LocalDateTime now = localTime(23, 0);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        main.pause();
        idle();
        WorkInfo d1 = single("notify_remind_open_app");
        assertEquals(timeTag(now.toLocalDate().plusDays(2).atTime(8, 0)), timeTag(d1));
        assertTrue(d1.getTags().containsAll(Arrays.asList("local_notify", "v1.2.1")));
        // Coming back cancels it; leaving again queues a fresh one.
        main.resume();
        idle();
        assertEquals(WorkInfo.State.CANCELLED, WorkManager.getInstance(app()).getWorkInfoById(d1.getId()).get().getState());
        main.pause();
        idle();
        d1 = single("notify_remind_open_app");

        Intent open = tap(run(d1), "New ringtones are waiting", "Fresh ringtones were added today. Tap to listen.");
        assertEquals("notify_d1", open.getStringExtra("notify_tracking_tag"));
        assertNull(open.getStringExtra("local_notify_action"));

        WorkInfo d2 = single("notify_remind_open_app");
        assertNotEquals(d1.getId(), d2.getId());
        open = tap(run(d2), "Relax with piano ringtones", "Tap to hear the most loved piano ringtones.");
        assertEquals("notify_d2", open.getStringExtra("notify_tracking_tag"));
        assertEquals("piano", open.getStringExtra("local_notify_action"));
        assertTrue(queued("notify_remind_open_app").isEmpty());
    }

    /** J30: leaving a screen at 21:50 still queues the reminder (for 08:00); it posts once. */
    @Test
    public void tenMinutesAfterUse() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        localTime(21, 50);
        main.pause();
        idle();
        WorkInfo first = single("notify_after_10m");
        main.resume();
        idle();
        assertTrue(queued("notify_after_10m").isEmpty());
        main.pause();
        idle();
        WorkInfo work = single("notify_after_10m");
        assertNotEquals(first.getId(), work.getId());

        Intent open = tap(run(work), app().getString(R.string.title_noti_10m), app().getString(R.string.des_noti_10m));
        assertEquals("notify_after_10m", open.getStringExtra("notify_tracking_tag"));
        assertEquals(Intent.ACTION_MAIN, open.getAction());
        assertTrue(queued("notify_after_10m").isEmpty());
    }

    /** J31: the set-success dialog on the detail screen queues the 7-day reminder; it posts once. */
    @Test
    public void sevenDaysAfterSettingRingtone() throws Exception {
        List<Ringtone> list = RingtoneRepository.getPopularRingtones();
        DetailActivity.ringtoneList = list;
        Intent detail = new Intent(app(), DetailActivity.class)
                .putExtra("KeyRingtone", new Gson().toJson(list.get(0))).putExtra("isPlay", false);
        Robolectric.buildActivity(DetailActivity.class, detail).setup();
        idle();
        Intent success = new Intent(app(), DialogSettingRingtoneSuccess.class).putExtra("confirm_setting_success", "ringtone");
        DialogSettingRingtoneSuccess dialog = Robolectric.buildActivity(DialogSettingRingtoneSuccess.class, success).setup().get();
        LocalDateTime now = localTime(22, 0);
        dialog.findViewById(R.id.btn_no).performClick();
        idle();
        WorkInfo work = single("notify_after_7d_setting_ringtone");
        // 22:00 is a night hour: 08:00 on the day after the same weekday next week.
        assertEquals(timeTag(now.toLocalDate().plusDays(8).atTime(8, 0)), timeTag(work));

        Intent open = tap(run(work), app().getString(R.string.title_noti_7d_after_setting_ringtone),
                app().getString(R.string.des_noti_7d_after_setting_ringtone));
        assertEquals("notify_after_7d_setting_ringtone", open.getStringExtra("notify_tracking_tag"));
        assertTrue(queued("notify_after_7d_setting_ringtone").isEmpty());
    }

    /**
     * J32-J34: the home screen queues the Saturday and Sunday sale-off notices (once, dropping
     * requests of older versions) and no Christmas notice outside its dates; each weekly run posts
     * and queues the next week, the sale-off one only while a sale may start.
     */
    @Test
    public void weeklySaturdaySaleOffAndNoel() throws Exception {
        LocalDateTime now = localTime(12, 0);
        OneTimeWorkRequest old = new OneTimeWorkRequest.Builder(SaturdayNotifyWorker.class)
                .setInitialDelay(1, TimeUnit.DAYS).addTag("local_notify").addTag("v1.0").build();
        WorkManager.getInstance(app()).enqueue(old);
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertEquals(WorkInfo.State.CANCELLED, WorkManager.getInstance(app()).getWorkInfoById(old.getId()).get().getState());
        WorkInfo saturday = single(SaturdayNotifyWorker.class.getName());
        assertEquals(timeTag(now.toLocalDate().with(TemporalAdjusters.next(DayOfWeek.SATURDAY)).atTime(9, 0)), timeTag(saturday));
        WorkInfo saleOff = single(IAPSaleOffNotifyWorker.class.getName());
        // Next Sunday at the time of scheduling (12:00, or 12:01 if the minute turned meanwhile).
        String sunday = timeTag(now.toLocalDate().with(TemporalAdjusters.next(DayOfWeek.SUNDAY)).atTime(12, 0));
        assertTrue(timeTag(saleOff), timeTag(saleOff).startsWith(sunday.substring(0, sunday.length() - 2)));
        // The Christmas dates (2022) are past: nothing is queued for them.
        assertTrue(queued(NoelNotifyWorker.class.getName()).isEmpty());
        // A second home screen keeps the queued notices.
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertEquals(saturday.getId(), single(SaturdayNotifyWorker.class.getName()).getId());
        assertEquals(saleOff.getId(), single(IAPSaleOffNotifyWorker.class.getName()).getId());

        Intent open = tap(run(saturday), app().getString(R.string.title_noti_saturday), app().getString(R.string.des_noti_saturday));
        assertEquals("notify_saturday", open.getStringExtra("notify_tracking_tag"));
        assertEquals("#newringtone", open.getStringExtra("local_notify_action"));
        assertNotEquals(saturday.getId(), single(SaturdayNotifyWorker.class.getName()).getId());

        // No sale switched on: nothing is posted, the next Sunday is queued all the same.
        assertTrue(run(saleOff).isEmpty());
        WorkInfo nextSaleOff = single(IAPSaleOffNotifyWorker.class.getName());
        UserSession session = UserSession.getInstance(app());
        session.setSaleOff(true);
        List<Notification> sale = run(nextSaleOff);
        assertTrue(sale.size() == 1 && String.valueOf(sale.get(0).extras.getCharSequence(Notification.EXTRA_TITLE))
                .matches("VIP sale is on|Limited time offer|Enjoy ringtones without ads"));
        open = tap(sale, null, null);
        assertEquals("sale_off", open.getStringExtra("notify_tracking_tag"));
        assertEquals("sale_off", open.getStringExtra("local_notify_action"));
        single(IAPSaleOffNotifyWorker.class.getName());

        // J35: the tap goes through the start screen to home, which starts the 6-hour sale
        // countdown; its worker ends the countdown once the 6 hours are over.
        Robolectric.buildActivity(StartActivity.class, open).setup();
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        Intent home = Shadows.shadowOf(app()).getNextStartedActivity();
        assertEquals("sale_off", home.getStringExtra("onSearchKey"));
        Robolectric.buildActivity(MainActivity.class, home).setup();
        idle();
        assertEquals(Boolean.TRUE, session.getCountdownRunning());
        WorkInfo countdown = singleUnique("sale_off_countdown");
        session.setCountdownStartTime(System.currentTimeMillis() - TimeUnit.HOURS.toMillis(7));
        run(countdown);
        assertEquals(Boolean.FALSE, session.getCountdownRunning());
    }

    /**
     * J35: closing a purchase page that the user opened queues the in-app sale alert; its run
     * shows the promo banner on the open screen.
     */
    @Test
    public void saleAlertAfterClosingPurchasePage() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        TestServer.settle();
        // The sale switch of the config (the stand-in's config has it off).
        UserSession session = UserSession.getInstance(app());
        session.setSaleOff(true);
        // Play billing is not connected here, so the page is opened as openIapPage opens it.
        Intent iap = IAPActivity.Companion.createIntent(app(), true, false);
        Robolectric.buildActivity(IAPActivity.class, iap).setup().pause().stop().destroy();
        idle();
        WorkInfo alert = singleUnique("sale_off_in_app");
        assertNull(main.get().findViewById(com.tp.inappbilling.R.id.promoMessage));
        run(alert);
        assertTrue(main.get().findViewById(com.tp.inappbilling.R.id.promoMessage).isShown());
        assertEquals(Boolean.FALSE, session.isSaleOffScheduled());
    }

    /**
     * Issue 20, find 24: a running sale countdown ticks on home (each resume resumes it), and a
     * home screen that is left no longer ticks.
     */
    @Test
    public void saleCountdownStopsWithItsScreen() {
        UserSession session = UserSession.getInstance(app());
        session.setVipNotified(true);
        session.setCountdownRunning(true);
        session.setCountdownStartTime(System.currentTimeMillis());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        TextView countdown = main.get().findViewById(R.id.tvSaleOffCountdown);
        assertTrue(countdown.getText().toString(), countdown.getText().toString().startsWith("05:59:"));
        main.get().finish();
        main.pause().stop().destroy();
        countdown.setText("");
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("", countdown.getText().toString());
    }

    /** The night-hour and weekday rules of the workers' time helpers. */
    @Test
    public void timeHelpersNightHoursAndWeekdays() throws Exception {
        LocalDate today = localTime(21, 50).toLocalDate();
        assertEquals(today.plusDays(1).atTime(8, 0), NotifyAfter10mWorker.companion.computeNext10mTime());
        today = localTime(7, 49).toLocalDate();
        assertEquals(today.atTime(8, 0), NotifyAfter10mWorker.companion.computeNext10mTime());
        today = localTime(14, 55).toLocalDate();
        assertEquals(today.atTime(15, 5), NotifyAfter10mWorker.companion.computeNext10mTime());

        DayOfWeek day = today.getDayOfWeek();
        assertEquals(today.plusDays(7).atTime(8, 0), NotifyAfter7dSetRingtoneWorker.Companion.nextScheduledTime(day, 7, 59));
        assertEquals(today.plusDays(7).atTime(21, 59), NotifyAfter7dSetRingtoneWorker.Companion.nextScheduledTime(day, 21, 59));
        assertEquals(today.plusDays(2).atTime(14, 30), NotifyAfter7dSetRingtoneWorker.Companion.nextScheduledTime(day.plus(2), 14, 30));
        assertEquals(today.atTime(21, 59), NotifyLoader.INSTANCE.nextNotifyTime(today.atTime(21, 59)));
        assertEquals(today.atTime(8, 0), NotifyLoader.INSTANCE.nextNotifyTime(today.atTime(7, 59)));

        // On the weekday itself: the scheduler's first Saturday is today until 9:00, the worker's
        // next one a week on; the Sunday sale-off moves night hours to 08:00.
        today = localTime(8, 30).toLocalDate();
        day = today.getDayOfWeek();
        assertEquals(today.atTime(9, 0), SaturdayNotifyWorker.Companion.nextSaturdayTime(day, 9, 0, true));
        assertEquals(today.plusDays(7).atTime(9, 0), SaturdayNotifyWorker.Companion.nextSaturdayTime(day, 9, 0, false));
        assertEquals(today.plusDays(7).atTime(8, 30), IAPSaleOffNotifyWorker.companion.computeTargetTime(day, true));
        today = localTime(9, 5).toLocalDate();
        assertEquals(today.plusDays(7).atTime(9, 0), SaturdayNotifyWorker.Companion.nextSaturdayTime(today.getDayOfWeek(), 9, 0, true));
        today = localTime(7, 30).toLocalDate();
        assertEquals(today.atTime(8, 0), IAPSaleOffNotifyWorker.companion.computeTargetTime(today.getDayOfWeek(), true));
        today = localTime(22, 30).toLocalDate();
        assertEquals(today.plusDays(8).atTime(8, 0), IAPSaleOffNotifyWorker.companion.computeTargetTime(today.getDayOfWeek(), true));
    }
}

/*
 * Runs a sale-off timer kept in UserSession as a start time and a running flag. The offer counts
 * as active only when the sale flag is on and either 24 hours have passed since the last start or
 * no start exists. startSaleOffCountdown records the start, sets the running flag and queues
 * SaleOffWorker for 6 hours later. getCountdownEndTime and consumeExpiredCountdown read the same
 * 6-hour window. scheduleSaleOffAlert queues an in-app notify worker while the offer is active.
 */
package com.tp.inappbilling.billing;

import android.content.Context;
import android.widget.TextView;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.android.billingclient.api.SkuDetails;
import com.tp.inappbilling.prefs.UserSession;
import com.tp.inappbilling.worker.SaleOffInAppNotifyWorker;
import com.tp.inappbilling.worker.SaleOffWorker;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kotlin.math.MathKt;

import timber.log.Timber;

/**
 * Utility functions for the sale-off feature.
 */

public final class SaleOffUtils {

    static {
        // Number of days in each billing period code.
        Map<String, Integer> periodDays = new HashMap<String, Integer>();
        periodDays.put("P1W", 7);
        periodDays.put("P2W", 14);
        periodDays.put("P3W", 21);
        periodDays.put("P4W", 28);
        periodDays.put("P7D", 7);
        periodDays.put("P6D", 6);
        periodDays.put("P5D", 5);
        periodDays.put("P4D", 4);
        periodDays.put("P3D", 3);
        periodDays.put("P2D", 2);
        periodDays.put("P1D", 1);
    }

    /**
     * Computes (1 - sale / year) * 100 from the micro prices of the two yearly SKUs. Example: 600
     * against 1000 gives 40. Returns null if the map or either SKU is missing.
     */
    public static final Integer calculateDiscountPercent(HashMap<String, SkuDetails> skuDetailsMap) {
        if (skuDetailsMap != null) {
            SkuDetails yearDetails = skuDetailsMap.get("com.tp.produce.one_year");
            if (yearDetails != null) {
                SkuDetails saleDetails = skuDetailsMap.get("com.tp.produce.sale.one_year");
                if (saleDetails != null) {
                    // A sale price above the yearly price gives a negative result, e.g. 1200
                    // against 1000 gives -20; a zero yearly price yields NaN or infinity, and
                    // roundToInt throws on NaN.
                    return MathKt.roundToInt((1 - (((double) saleDetails.getPriceAmountMicros()) * 1.0d) / ((double) yearDetails.getPriceAmountMicros())) * 100);
                }
            }
        }
        return null;
    }

    public static final Long getCountdownEndTime(Context context) {
        Long startTime;
        if (Boolean.TRUE.equals(UserSession.Companion.getInstance(context).getCountdownRunning()) && (startTime = UserSession.Companion.getInstance(context).getCountdownStartTime()) != null) {
            // 21600000 ms is 6 hours after the recorded start.
            return Long.valueOf(startTime + 21600000L);
        }
        return null;
    }

    public static final boolean isCountdownExpired(Context context) {
        Long startTime = UserSession.Companion.getInstance(context).getCountdownStartTime();
        // A missing start counts as time 0, so it reads as expired.
        return System.currentTimeMillis() - (startTime != null ? startTime : 0L) > 86400000L;
    }

    public static final boolean consumeExpiredCountdown(Context context) {
        Long startTime = UserSession.Companion.getInstance(context).getCountdownStartTime();
        boolean expired = true;
        // With no start recorded it returns true and leaves the running flag untouched; otherwise,
        // once past the 6-hour mark, it clears the flag.
        if (startTime != null) {
            expired = System.currentTimeMillis() - startTime > 21600000L;
            if (expired) {
                UserSession.Companion.getInstance(context).setCountdownRunning(Boolean.FALSE);
            }
        }
        return expired;
    }

    public static final boolean isSaleOffActive(Context context) {
        // Starting the countdown resets the start time, so this stays false for the next 24 hours.
        return Boolean.TRUE.equals(UserSession.Companion.getInstance(context).getSaleOffEnabled()) && isCountdownExpired(context);
    }

    public static final void scheduleSaleOffAlert(Context context) {
        if (!isSaleOffActive(context)) {
            return;
        }
        Timber.d("SaleOff scheduled alert");
        OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(SaleOffInAppNotifyWorker.class);
        // The notify worker fires 40 seconds later; KEEP drops this request if one with the same
        // name is still pending.
        builder.setInitialDelay(40000L, TimeUnit.MILLISECONDS);
        OneTimeWorkRequest workRequest = builder.build();
        WorkManager.getInstance(context).enqueueUniqueWork("sale_off_in_app", ExistingWorkPolicy.KEEP, workRequest);
    }

    public static final void formatCountdown(TextView textView, long millis) {
        // Hours are not wrapped at 24: 3723000 ms gives 01:02:03 and 90000000 ms gives 25:00:00.
        String format = String.format("%02d:%02d:%02d", Arrays.copyOf(new Object[]{Long.valueOf(TimeUnit.MILLISECONDS.toHours(millis)), Long.valueOf(TimeUnit.MILLISECONDS.toMinutes(millis) % 60), Long.valueOf(TimeUnit.MILLISECONDS.toSeconds(millis) % 60)}, 3));
        textView.setText(format);
    }

    public static final boolean startSaleOffCountdown(Context context) {
        if (!isSaleOffActive(context)) {
            return false;
        }
        // Only an explicit false starts the timer; a null flag returns false without starting it.
        if (Boolean.FALSE.equals(UserSession.Companion.getInstance(context).getCountdownRunning())) {
            UserSession.Companion.getInstance(context).setCountdownRunning(Boolean.TRUE);
            UserSession.Companion.getInstance(context).setCountdownStartTime(System.currentTimeMillis());
            OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(SaleOffWorker.class);
            builder.setInitialDelay((long) 21600000, TimeUnit.MILLISECONDS);
            WorkRequest request = builder.build();
            OneTimeWorkRequest workRequest = (OneTimeWorkRequest) request;
            // REPLACE cancels any pending countdown worker and queues this one in its place.
            WorkManager.getInstance(context).enqueueUniqueWork("sale_off_countdown", ExistingWorkPolicy.REPLACE, workRequest);
            return true;
        }
        return false;
    }
}

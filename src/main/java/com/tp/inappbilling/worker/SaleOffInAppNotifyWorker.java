package com.tp.inappbilling.worker;

import android.content.Context;
import android.content.Intent;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.tp.inappbilling.billing.SaleOffUtils;
import com.tp.inappbilling.prefs.UserSession;

/**
 * Runs 40 s after a purchase page the user opened was closed (SaleOffUtils.scheduleSaleOffAlert).
 * If a sale may still start, it marks the sale alert pending and broadcasts "sale_off_in_app" to
 * the app: a resumed screen shows the promo overlay for it and clears the flag; with no screen
 * resumed the flag stays, and the next screen sends the alert again.
 */
public final class SaleOffInAppNotifyWorker extends Worker {
    public static final String ACTION_SALE_OFF_IN_APP = "sale_off_in_app";

    public SaleOffInAppNotifyWorker(Context context, WorkerParameters workerParameters) {
        super(context, workerParameters);
    }

    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        if (!SaleOffUtils.isSaleOffActive(context)) {
            return Result.success();
        }
        UserSession.getInstance(context).setSaleOffPending(Boolean.TRUE);
        Intent intent = new Intent(ACTION_SALE_OFF_IN_APP);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
        return Result.success();
    }
}

package com.tp.inappbilling.worker;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.tp.inappbilling.billing.SaleOffUtils;

/**
 * Runs when the 6-hour sale countdown started by SaleOffUtils.startSaleOffCountdown is over. It
 * ends the countdown, so the sale price and the countdown are no longer shown; a countdown that a
 * later start renewed is left running.
 */
public final class SaleOffWorker extends Worker {

    public SaleOffWorker(Context context, WorkerParameters workerParameters) {
        super(context, workerParameters);
    }

    @Override
    public Result doWork() {
        SaleOffUtils.consumeExpiredCountdown(getApplicationContext());
        return Result.success();
    }
}

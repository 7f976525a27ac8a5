/*
 * Treats a Play Billing result as successful only when its response code is 0,
 * BillingResponseCode.OK.
 */
package com.tp.inappbilling.billing;

import com.android.billingclient.api.BillingResult;

public final class BillingResultKt {
    public static final boolean isSuccess(BillingResult result) {
        return result.getResponseCode() == 0;
    }
}

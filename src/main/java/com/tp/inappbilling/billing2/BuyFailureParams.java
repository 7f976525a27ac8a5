package com.tp.inappbilling.billing2;

import j.s;
import j.y.c.l_2;
import j.y.d.m_2;

/**
 * Adds an error_code entry to the parameters of a buy-failure event.
 */
final class BuyFailureParams extends m_2 implements l_2 {
    final Integer $errorCode;

    BuyFailureParams(Integer errorCode) {
        super(1);
        this.$errorCode = errorCode;
    }

    public final void putErrorCode(com.google.firebase.analytics.ktx.b params) {
        String key = "error_code";
        Integer errorCode = this.$errorCode;
        // A null error code is logged as 0, so a code of 0 looks the same as a missing one.
        params.b(key, errorCode != null ? errorCode.intValue() : 0L);
    }

    @Override
    public Object b(Object params) {
        putErrorCode((com.google.firebase.analytics.ktx.b) params);
        return s.a;
    }
}

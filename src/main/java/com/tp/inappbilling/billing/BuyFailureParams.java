/*
 * A one-argument Kotlin function object that FirebaseEventLogger.logBuyFailure passes to logEvent;
 * when invoked, it writes the stored error code into the event's parameters.
 */
package com.tp.inappbilling.billing;

import com.google.firebase.analytics.ktx.ParametersBuilder;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class BuyFailureParams extends Lambda implements Function1 {
    final Integer errorCode;

    BuyFailureParams(Integer errorCode) {
        super(1);
        this.errorCode = errorCode;
    }

    public final void putErrorCode(ParametersBuilder params) {
        // Both branches widen to long, so the long overload of param is used and a null code is
        // logged as 0.
        params.param("error_code", errorCode != null ? errorCode.intValue() : 0L);
    }

    @Override
    public Object invoke(Object params) {
        putErrorCode((ParametersBuilder) params);
        return Unit.INSTANCE;
    }
}

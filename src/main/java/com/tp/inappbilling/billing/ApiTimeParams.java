/*
 * A Kotlin function object built by FirebaseEventLogger.logApiLoadTime; when logEvent invokes it,
 * it adds the API label, the elapsed milliseconds and the host to the event parameters.
 */
package com.tp.inappbilling.billing;

import com.google.firebase.analytics.ktx.ParametersBuilder;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class ApiTimeParams extends Lambda implements Function1 {
    final String apiType;
    final String host;
    final long timeMs;

    /**
     * Arguments come in the order apiType, timeMs, host, which differs from the field order above.
     */
    ApiTimeParams(String apiType, long timeMs, String host) {
        super(1);
        this.apiType = apiType;
        this.timeMs = timeMs;
        this.host = host;
    }

    public final void putApiTimeParams(ParametersBuilder params) {
        params.param("api_type", apiType);
        params.param("time", timeMs);
        params.param("domain", host);
    }

    @Override
    public Object invoke(Object params) {
        putApiTimeParams((ParametersBuilder) params);
        return Unit.INSTANCE;
    }
}

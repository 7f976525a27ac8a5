package com.tp.inappbilling.billing2;

import j.s;
import j.y.c.l_2;
import j.y.d.m_2;

final class ApiTimeParams extends m_2 implements l_2 {
    final String $apiType;
    final String $host;
    final long $timeMs;

    ApiTimeParams(String apiType, long timeMs, String host) {
        super(1);
        this.$apiType = apiType;
        this.$timeMs = timeMs;
        this.$host = host;
    }

    /**
     * Adds api_type, time in milliseconds and domain. A null apiType or host is passed on as it
     * is.
     */
    public final void putApiTimeParams(com.google.firebase.analytics.ktx.b params) {
        params.c("api_type", this.$apiType);
        String key = "time";
        params.b(key, this.$timeMs);
        params.c("domain", this.$host);
    }

    @Override
    public Object b(Object params) {
        putApiTimeParams((com.google.firebase.analytics.ktx.b) params);
        return s.a;
    }
}

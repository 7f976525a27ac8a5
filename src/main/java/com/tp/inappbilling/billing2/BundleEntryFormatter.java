package com.tp.inappbilling.billing2;

import j.y.c.l_2;
import j.y.d.m_2;

final class BundleEntryFormatter extends m_2<CharSequence> implements l_2<String, CharSequence> {
    final com.google.firebase.analytics.ktx.b bundle;

    BundleEntryFormatter(com.google.firebase.analytics.ktx.b bundle) {
        super(1);
        this.bundle = bundle;
    }

    @Override
    public final CharSequence b(String key) {
        // Formats one entry for the debug log line, for example value=1.
        return key + "=" + this.bundle.a().get(key);
    }
}

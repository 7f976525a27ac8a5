/*
 * Formats each parameter key as key=value from the wrapped builder's bundle, and serves as the
 * element formatter when FirebaseEventLogger joins the keys into its debug log line.
 */
package com.tp.inappbilling.billing;

import com.google.firebase.analytics.ktx.ParametersBuilder;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class BundleEntryFormatter extends Lambda<CharSequence> implements Function1<String, CharSequence> {
    final ParametersBuilder bundle;

    BundleEntryFormatter(ParametersBuilder bundle) {
        // The 1 is the lambda's arity, since invoke takes one key.
        super(1);
        this.bundle = bundle;
    }

    @Override
    public final CharSequence invoke(String key) {
        // Formats one entry for the debug log line, for example value=1.
        return key + "=" + this.bundle.getBundle().get(key);
    }
}

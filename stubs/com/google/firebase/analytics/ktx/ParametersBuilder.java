// Stand-in for firebase-analytics-ktx, which no registry serves here.
package com.google.firebase.analytics.ktx;

import android.os.Bundle;

/**
 * Stand-in for the Kotlin extensions of Firebase Analytics (firebase-analytics-ktx), which no
 * registry serves here: builds the parameter bundle of an event.
 */
public final class ParametersBuilder {

    private final Bundle bundle = new Bundle();

    public Bundle getBundle() {
        return bundle;
    }

    public void param(String key, String value) {
        bundle.putString(key, value);
    }

    public void param(String key, long value) {
        bundle.putLong(key, value);
    }
}

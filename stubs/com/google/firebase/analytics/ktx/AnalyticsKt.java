// Stand-in for firebase-analytics-ktx, which no registry serves here.
package com.google.firebase.analytics.ktx;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.ktx.Firebase;

/**
 * Stand-in for the Kotlin extensions of Firebase Analytics (firebase-analytics-ktx), which no
 * registry serves here: {@code Firebase.analytics}, as Java sees it.
 */
public final class AnalyticsKt {

    private AnalyticsKt() {
    }

    public static FirebaseAnalytics getAnalytics(Firebase firebase) {
        return FirebaseAnalytics.getInstance(FirebaseApp.getInstance().getApplicationContext());
    }
}

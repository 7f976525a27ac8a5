package com.ixralin.android.ringtones.tracking;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.analytics.ktx.AnalyticsKt;
import com.google.firebase.ktx.Firebase;
import com.ixralin.android.ringtones.MainApplication;
import com.ixralin.android.ringtones.data.AppUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends the app's analytics events to Firebase Analytics. Every event carries a "value" (1 unless
 * given) and the default parameters set through setDefaultParam. Nothing waits on a result, and a
 * failure to send is only logged.
 */
public class EventTracker {
    /**
     * Firebase refuses event names longer than this.
     */
    private static final int MAX_NAME_LENGTH = 40;

    private static EventTracker instance;

    private final Context context;
    private final Map<String, String> defaultParams = new LinkedHashMap<>();
    private FirebaseAnalytics analytics;

    private EventTracker(Context context) {
        this.context = context;
    }

    /**
     * Creates the tracker for the application. Called once from MainApplication.onCreate; a later
     * call replaces the tracker and its default parameters.
     */
    public static synchronized void initialize(Context context) {
        instance = new EventTracker(context == null ? null : context.getApplicationContext());
    }

    /**
     * Never null: before initialize runs, a tracker on the current application is created.
     */
    public static synchronized EventTracker getInstance() {
        if (instance == null) {
            MainApplication app = MainApplication.getInstance();
            instance = new EventTracker(app == null ? null : app.getApplicationContext());
        }
        return instance;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Adds a parameter sent with every later event; a null value removes it.
     */
    public synchronized void setDefaultParam(String key, String value) {
        if (value == null) {
            defaultParams.remove(key);
        } else {
            defaultParams.put(key, value);
        }
    }

    public void logEvent(String event) {
        logEventValue(event, 1);
    }

    /**
     * An event name used by the rating and search screens; sent like logEvent.
     */
    public void trackEvent(String event) {
        logEventValue(event, 1);
    }

    public void logEventValue(String event, int value) {
        Bundle params = new Bundle();
        params.putLong("value", value);
        send(event, params);
    }

    public void logEventWithValue(String event, int value) {
        logEventValue(event, value);
    }

    public void sendEvent(String event, int value) {
        logEventValue(event, value);
    }

    /**
     * Ad revenue collected since the last report (see AppPreferences.addTroasCache), in the given
     * currency.
     */
    public void logTroasEvent(float revenue, String currency) {
        Bundle params = new Bundle();
        params.putDouble("value", revenue);
        params.putString("currency", currency);
        send("Total_Ads_Revenue_001", params);
    }

    /**
     * Records that a screen was shown, with the activity class as screen class.
     */
    public void trackScreen(Activity activity, String screenName) {
        Bundle params = new Bundle();
        params.putString("screen_name", screenName);
        params.putString("screen_class", activity == null ? "" : activity.getClass().getSimpleName());
        send("screen_view", params);
    }

    private void send(String event, Bundle params) {
        if (event == null || event.isEmpty()) {
            return;
        }
        String name = event.length() > MAX_NAME_LENGTH ? event.substring(0, MAX_NAME_LENGTH) : event;
        synchronized (this) {
            for (Map.Entry<String, String> entry : defaultParams.entrySet()) {
                if (!params.containsKey(entry.getKey())) {
                    params.putString(entry.getKey(), entry.getValue());
                }
            }
        }
        try {
            FirebaseAnalytics firebase = getAnalytics();
            if (firebase != null) {
                firebase.logEvent(name, params);
            }
            AppUtils.logDebug("EventTracker " + name + " " + params);
        } catch (RuntimeException e) {
            AppUtils.logError(e, "EventTracker", "logEvent " + name);
        }
    }

    private synchronized FirebaseAnalytics getAnalytics() {
        if (analytics == null) {
            analytics = AnalyticsKt.getAnalytics(Firebase.INSTANCE);
        }
        return analytics;
    }
}

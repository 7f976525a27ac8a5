package com.ixralin.android.ringtones.tracking;

import com.ixralin.android.ringtones.MainApplication;
import com.ixralin.android.ringtones.prefs.AppPreferences;

/**
 * Starts the analytics session of a process: the country and app version become default
 * parameters of every event, and the start is logged once.
 */
public class TrackerInitializer {
    private static boolean started = false;

    /**
     * Runs once per process, after EventTracker.initialize and the preferences exist.
     */
    public static synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        EventTracker tracker = EventTracker.getInstance();
        AppPreferences preferences = AppPreferences.getInstance();
        if (preferences != null) {
            tracker.setDefaultParam("country", preferences.getSettingCountry());
        }
        tracker.setDefaultParam("app_version", MainApplication.version);
        tracker.logEvent("e0_app_start");
    }
}

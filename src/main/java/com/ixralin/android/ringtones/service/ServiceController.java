package com.ixralin.android.ringtones.service;

import android.content.Context;

import com.ixralin.android.ringtones.MainApplication;
import com.ixralin.android.ringtones.data.AppUtils;
import com.ixralin.android.ringtones.data2.ServerConfig;
import com.ixralin.android.ringtones.prefs.AppPreferences;

import push.client.tracker.PushTracker;

/**
 * Runs the app's background link to the push tracker while the app is in the foreground. start()
 * is called on every resume and stop() on pause and exit; refresh() after a config is loaded, so
 * the tracker uses the notification server of the new config.
 */
public class ServiceController {
    private static ServiceController instance;

    private boolean running = false;
    private long startTime = 0L;
    private String notifyServer = "";

    private ServiceController() {
    }

    public static synchronized ServiceController getInstance() {
        if (instance == null) {
            instance = new ServiceController();
        }
        return instance;
    }

    public synchronized boolean isRunning() {
        return running;
    }

    public synchronized String getNotifyServer() {
        return notifyServer;
    }

    /**
     * Starts the link once; calls while it runs do nothing.
     */
    public synchronized void start() {
        if (running) {
            return;
        }
        running = true;
        startTime = System.currentTimeMillis();
        sync();
    }

    /**
     * Stops the link and keeps the length of the foreground time in the preferences.
     */
    public synchronized void stop() {
        if (!running) {
            return;
        }
        running = false;
        long used = System.currentTimeMillis() - startTime;
        AppPreferences preferences = AppPreferences.getInstance();
        if (preferences != null && used > 0) {
            preferences.put("service_used_time", preferences.getLong("service_used_time", 0L) + used);
        }
    }

    /**
     * Takes the notification server of the current config and syncs the tracker with it if the
     * link runs.
     */
    public synchronized void refresh() {
        AppPreferences preferences = AppPreferences.getInstance();
        String server = preferences == null ? "" : preferences.getStringOrEmpty("notify_domain");
        if (server.isEmpty()) {
            server = ServerConfig.commentTemplate;
        }
        notifyServer = server;
        if (running) {
            sync();
        }
    }

    private void sync() {
        MainApplication app = MainApplication.getInstance();
        if (app == null) {
            return;
        }
        Context context = app.getApplicationContext();
        try {
            PushTracker.sync(context);
        } catch (RuntimeException e) {
            AppUtils.logError(e, "ServiceController", "sync");
        }
    }
}

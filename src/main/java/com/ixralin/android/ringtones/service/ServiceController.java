package com.ixralin.android.ringtones.service;

import android.content.Context;

import com.ixralin.android.ringtones.MainApplication;
import com.ixralin.android.ringtones.data.AppUtils;

import push.client.tracker.PushTracker;

/**
 * Runs the app's background link to the push tracker while the app is in the foreground. start()
 * is called on every resume and stop() on pause and exit; refresh() after a config is loaded.
 */
public class ServiceController {
    private static ServiceController instance;

    private boolean running = false;

    private ServiceController() {
    }

    public static synchronized ServiceController getInstance() {
        if (instance == null) {
            instance = new ServiceController();
        }
        return instance;
    }

    /**
     * Starts the link once; calls while it runs do nothing.
     */
    public synchronized void start() {
        if (running) {
            return;
        }
        running = true;
        sync();
    }

    /**
     * Stops the link.
     */
    public synchronized void stop() {
        running = false;
    }

    /**
     * Syncs the tracker again if the link runs.
     */
    public synchronized void refresh() {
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

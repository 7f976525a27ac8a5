/*
 * Sends analytics events to the Adjust SDK through one shared AnalyticsManager held in static
 * fields. initialize stores the Application and, on the first call only, creates the instance and
 * starts Adjust with a production config. getSharedInstance returns that instance; if none exists
 * yet, it first runs the same setup with the last stored Application. trackEvent wraps an event
 * token in an AdjustEvent, and AdjustLifecycleCallbacks reports activity resume and pause so
 * Adjust can track sessions. Call initialize with the Application before getSharedInstance.
 */
package com.tp.inappbilling.analytics;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;

// Singleton wrapper around the Adjust SDK.
public final class AnalyticsManager {

    public AnalyticsManager(Application application) {
    }

    /**
     * Shared by the outer class and InstanceHolder; null until the first initialize, and set only
     * once after that.
     */
    private static AnalyticsManager oInstance;
    private static Application app;

    public static AnalyticsManager getSharedInstance() {
        return holder.getInstance();
    }

    public static void initialize(Application application) {
        holder.initialize(application);
    }

    /**
     * The string is the event token handed to AdjustEvent; nothing here checks it.
     */
    public void trackEvent(String event) {
        Adjust.trackEvent(new AdjustEvent(event));
    }

    public static final InstanceHolder holder = new InstanceHolder();

    public static final class InstanceHolder {
        private InstanceHolder() {
        }

        public AnalyticsManager getInstance() {
            if(oInstance == null) {
                initialize(app);
            }
            return oInstance;
        }

        public void initialize(Application application) {
            // Overwritten on every call, although Adjust is configured only with the Application
            // from the first call.
            app = application;
            if(oInstance == null) {
                oInstance = new AnalyticsManager(application);
                // Initialise the Adjust SDK
                String appToken = "YOUR_ADJUST_APP_TOKEN";
                String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
                AdjustConfig config = new AdjustConfig(app, appToken, environment);

                Adjust.onCreate(config);
            }
        }
    }

    // Forwards activity resume/pause to Adjust for session tracking.
    public static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}

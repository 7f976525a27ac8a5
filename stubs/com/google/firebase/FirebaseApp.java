// Stand-in for FirebaseApp (firebase-common), used by the Firebase stand-ins here for the application context.
package com.google.firebase;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * Stand-in for FirebaseApp (firebase-common), which the Firebase stand-ins here use for the
 * application context, as the real SDK does. The real FirebaseApp is set up by a manifest
 * ContentProvider and google-services resources; this one finds the running Application itself
 * (android.app.ActivityThread.currentApplication(), which Robolectric also provides). The app does
 * not call it directly.
 */
public final class FirebaseApp {

    private static volatile FirebaseApp instance;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public static FirebaseApp getInstance() {
        FirebaseApp app = instance;
        if (app == null || app.applicationContext == null) {
            synchronized (FirebaseApp.class) {
                app = instance;
                if (app == null || app.applicationContext == null) {
                    app = new FirebaseApp(findApplication());
                    instance = app;
                }
            }
        }
        return app;
    }

    /** The application context, or null when no Application is running yet. */
    public Context getApplicationContext() {
        return applicationContext;
    }

    private static Context findApplication() {
        try {
            Method currentApplication = Class.forName("android.app.ActivityThread").getMethod("currentApplication");
            Object application = currentApplication.invoke(null);
            if (application instanceof Context) {
                return (Context) application;
            }
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            // No Application is reachable: callers get a null context.
        }
        return null;
    }
}

// Stand-in for Firebase Cloud Messaging (served, but needs FirebaseApp/google-services: see below).
package com.google.firebase.messaging;

/**
 * Stand-in for Firebase Cloud Messaging. The registry serves firebase-messaging 22.0.0, but it
 * needs an initialised FirebaseApp (google-services resources and the init provider in the
 * manifest) and Play services, so under Robolectric and without a network it throws instead of
 * running; this plain stand-in keeps the auto-init setting and receives no messages.
 */
public final class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private volatile boolean autoInitEnabled = true;

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public boolean isAutoInitEnabled() {
        return autoInitEnabled;
    }

    public void setAutoInitEnabled(boolean enable) {
        autoInitEnabled = enable;
    }
}

// Stand-in for Firebase Cloud Messaging (served, but needs FirebaseApp/google-services: see below).
package com.google.firebase.messaging;

/**
 * Stand-in for Firebase Cloud Messaging. The registry serves firebase-messaging 22.0.0, but it
 * needs an initialised FirebaseApp (google-services resources and the init provider in the
 * manifest) and Play services, so under Robolectric and without a network it throws instead of
 * running; this plain stand-in takes the auto-init setting and receives no messages.
 */
public final class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void setAutoInitEnabled(boolean enable) {
    }
}

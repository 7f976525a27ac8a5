// Stand-in for firebase-common-ktx, which no registry serves here.
package com.google.firebase.ktx;

/**
 * Stand-in for the Kotlin extensions of firebase-common (firebase-common-ktx), which no registry
 * serves here: the {@code Firebase} object that the ktx extension properties hang off.
 */
public final class Firebase {

    public static final Firebase INSTANCE = new Firebase();

    private Firebase() {
    }
}

// Stand-in for Firebase Installations (served, but needs FirebaseApp/google-services: see FirebaseInstallations).
package com.google.firebase.installations;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/**
 * Stand-in for Firebase Installations. The registry serves firebase-installations 17.0.0, but it
 * needs an initialised FirebaseApp (google-services resources) and the Firebase backend to issue a
 * token, so under Robolectric and without a network it fails instead of running. This plain
 * stand-in issues a local token over the real Task of play-services-tasks: one random token, kept
 * for an hour or until a refresh is forced.
 */
public final class FirebaseInstallations {

    private static final long TOKEN_LIFETIME_SECONDS = 60L * 60L;
    private static final FirebaseInstallations INSTANCE = new FirebaseInstallations();

    private InstallationTokenResult current;

    private FirebaseInstallations() {
    }

    public static FirebaseInstallations getInstance() {
        return INSTANCE;
    }

    public synchronized Task<InstallationTokenResult> getToken(boolean forceRefresh) {
        long now = System.currentTimeMillis() / 1000L;
        if (forceRefresh || current == null || current.getTokenExpirationTimestamp() <= now) {
            String token = UUID.randomUUID().toString().replace("-", "");
            current = new InstallationTokenResult(token, now + TOKEN_LIFETIME_SECONDS);
        }
        return Tasks.forResult(current);
    }
}

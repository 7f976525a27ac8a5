// Stand-in for Firebase Installations (served, but needs FirebaseApp/google-services: see FirebaseInstallations).
package com.google.firebase.installations;

/**
 * Stand-in for Firebase Installations (see {@link FirebaseInstallations}): an installation auth
 * token with its expiry (in epoch seconds).
 */
public final class InstallationTokenResult {

    private final String token;
    private final long tokenExpirationTimestamp;

    InstallationTokenResult(String token, long tokenExpirationTimestamp) {
        this.token = token;
        this.tokenExpirationTimestamp = tokenExpirationTimestamp;
    }

    public String getToken() {
        return token;
    }

    public long getTokenExpirationTimestamp() {
        return tokenExpirationTimestamp;
    }
}

// Stand-in for Firebase Installations (served, but needs FirebaseApp/google-services: see FirebaseInstallations).
package com.google.firebase.installations;

/**
 * Stand-in for Firebase Installations (see {@link FirebaseInstallations}): an installation auth
 * token with its creation time and expiry (both in epoch seconds).
 */
public final class InstallationTokenResult {

    private final String token;
    private final long tokenCreationTimestamp;
    private final long tokenExpirationTimestamp;

    InstallationTokenResult(String token, long tokenCreationTimestamp, long tokenExpirationTimestamp) {
        this.token = token;
        this.tokenCreationTimestamp = tokenCreationTimestamp;
        this.tokenExpirationTimestamp = tokenExpirationTimestamp;
    }

    public String getToken() {
        return token;
    }

    public long getTokenCreationTimestamp() {
        return tokenCreationTimestamp;
    }

    public long getTokenExpirationTimestamp() {
        return tokenExpirationTimestamp;
    }
}

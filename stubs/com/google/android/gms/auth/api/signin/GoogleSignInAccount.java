// Stand-in for Google Sign-In (play-services-auth), which no registry serves here.
package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for Google Sign-In (play-services-auth), which no registry serves here: a signed-in
 * account. The stand-in never signs anyone in, so no instance is created.
 */
public class GoogleSignInAccount {

    private final String displayName;
    private final String email;
    private final String idToken;

    GoogleSignInAccount(String displayName, String email, String idToken) {
        this.displayName = displayName;
        this.email = email;
        this.idToken = idToken;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public String getIdToken() {
        return idToken;
    }
}

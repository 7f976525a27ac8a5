// Stand-in for Google Sign-In (play-services-auth), which no registry serves here.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Google Sign-In (play-services-auth), which no registry serves here: the client of
 * one activity. Its sign-in intent is the Play services sign-in action; signing out completes at
 * once (no account is ever signed in).
 */
public class GoogleSignInClient {

    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    static final String GMS_PACKAGE = "com.google.android.gms";

    private final Activity activity;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent(ACTION_SIGN_IN);
        intent.setPackage(GMS_PACKAGE);
        return intent;
    }

    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}

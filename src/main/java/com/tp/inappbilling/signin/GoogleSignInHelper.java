package com.tp.inappbilling.signin;

import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.d.c;
import androidx.appcompat.app.e_2;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.tp.inappbilling.billing2.BillingConfig;

import g.c.a.e.i.i_2;

import social.login.core.auth.base.helper.BaseSignInHelper;

/**
 * Helper to do Google login and logout.
 */
public final class GoogleSignInHelper extends BaseSignInHelper {
    /**
     * Null until createSignInClient runs with a non-null activity. startSignIn and signOut read it
     * without a check, so they must run after it.
     */
    private com.google.android.gms.auth.api.signin.b signInClient;
    private androidx.activity.result.b<Intent> signInLauncher;

    public GoogleSignInHelper(e_2 activity, String appId) {
        super(activity);

        androidx.activity.result.b<Intent> launcher = activity.B(new c(), new androidx.activity.result.a<ActivityResult>() {

            @Override
            public final void a(ActivityResult activityResult) {
                // -1 is Activity.RESULT_OK
                if (activityResult.e() == -1) {
                    i_2<GoogleSignInAccount> task = com.google.android.gms.auth.api.signin.a.d(activityResult.d());
                    handleSignInTask(task);
                } else {
                    SignInCallback callback = getCallback();
                    if (callback != null) {
                        callback.onSignInFailure(null);
                    }
                }
            }
        });
        signInLauncher = launcher;
    }

    /**
     * Success needs both the task check and a non-null account. Any other outcome reports a
     * failure and then signs out.
     */
    private final void handleSignInTask(i_2<GoogleSignInAccount> task) {
        try {
            GoogleSignInAccount account = task.m(com.google.android.gms.common.api.b.class);
            if (task.p() && account != null) {
                SignInCallback callback = getCallback();
                if (callback != null) {
                    callback.onSignInSuccess();
                }
            } else {
                SignInCallback callback = getCallback();
                if (callback != null) {
                    callback.onSignInFailure(task.k());
                }
                signOut();
            }
        } catch (Exception ex) {
            SignInCallback callback = getCallback();
            if (callback != null) {
                callback.onSignInFailure(ex);
            }
            p.a.a.c(ex);
        }
    }

    @Override
    public void createSignInClient() {
        e_2 activity = getActivity();
        // Without an activity no client is built and signInClient keeps its previous value.
        if (activity != null) {
            GoogleSignInOptions.a builder = new GoogleSignInOptions.a(GoogleSignInOptions.k);
            builder.b();
            builder.d(BillingConfig.INSTANCE.getClientId());
            com.google.android.gms.auth.api.signin.b client = com.google.android.gms.auth.api.signin.a.a(activity, builder.a());
            signInClient = client;
        }
    }

    @Override
    public void startSignIn() {
        e_2 activity = getActivity();
        if (activity != null) {
            Object lastAccount = com.google.android.gms.auth.api.signin.a.c(activity);
            // A remembered account is signed out before the intent is launched, so each start
            // begins from a signed-out request.
            if (lastAccount != null) {
                signOut();
            }

            com.google.android.gms.auth.api.signin.b client = this.signInClient;
            Intent signInIntent = client.r();
            signInLauncher.a(signInIntent);
        }
    }

    @Override
    public void signOut() {
        com.google.android.gms.auth.api.signin.b client = this.signInClient;
        client.t();
    }
}

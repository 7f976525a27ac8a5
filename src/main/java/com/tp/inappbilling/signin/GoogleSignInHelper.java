/*
 * Runs Google Sign-In for a BaseSignInHelper. createSignInClient builds a client that asks for the
 * email and an ID token for BillingConfig's client id. startSignIn signs out any cached account
 * and launches the sign-in screen through the launcher registered in the constructor. The result
 * goes to handleSignInTask, which reports success or failure to the callback from getCallback.
 * createSignInClient must run before startSignIn or signOut, because signInClient is set only
 * there.
 */
package com.tp.inappbilling.signin;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.tp.inappbilling.billing.BillingConfig;

import social.login.core.auth.base.helper.BaseSignInHelper;

import timber.log.Timber;

/**
 * Helper to do Google login and logout.
 */
public final class GoogleSignInHelper extends BaseSignInHelper {
    private GoogleSignInClient signInClient;
    private ActivityResultLauncher<Intent> signInLauncher;

    public GoogleSignInHelper(AppCompatActivity activity, String appId) {
        super(activity);

        // registerForActivityResult must be called before the activity reaches STARTED, so this
        // helper has to be constructed early, for example during onCreate.
        signInLauncher = activity.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {

            @Override
            public final void onActivityResult(ActivityResult activityResult) {
                // Any other result code, such as RESULT_CANCELED, reports failure with a null
                // throwable.
                if (activityResult.getResultCode() == Activity.RESULT_OK) {
                    Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(activityResult.getData());
                    handleSignInTask(task);
                } else {
                    SignInCallback callback = getCallback();
                    if (callback != null) {
                        callback.onSignInFailure(null);
                    }
                }
            }
        });
    }

    private final void handleSignInTask(Task<GoogleSignInAccount> task) {
        try {
            // getResult throws when the task failed, which sends control to the catch block; the
            // else branch is reached only for a successful task with a null account.
            GoogleSignInAccount account = task.getResult(ApiException.class);
            if (task.isSuccessful() && account != null) {
                SignInCallback callback = getCallback();
                if (callback != null) {
                    callback.onSignInSuccess();
                }
            } else {
                SignInCallback callback = getCallback();
                if (callback != null) {
                    callback.onSignInFailure(task.getException());
                }
                signOut();
            }
        } catch (Exception ex) {
            // Any exception from the try block, including one thrown by the success callback, is
            // reported as a failure; unlike the else branch, no sign-out follows.
            SignInCallback callback = getCallback();
            if (callback != null) {
                callback.onSignInFailure(ex);
            }
            Timber.e(ex);
        }
    }

    @Override
    public void createSignInClient() {
        AppCompatActivity activity = getActivity();
        if (activity != null) {
            GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
            builder.requestEmail();
            builder.requestIdToken(BillingConfig.INSTANCE.getClientId());
            signInClient = GoogleSignIn.getClient(activity, builder.build());
        }
    }

    @Override
    public void startSignIn() {
        AppCompatActivity activity = getActivity();
        if (activity != null) {
            GoogleSignInAccount lastAccount = GoogleSignIn.getLastSignedInAccount(activity);
            if (lastAccount != null) {
                // signOut returns without waiting, so the launch below does not wait for it to
                // finish.
                signOut();
            }

            Intent signInIntent = signInClient.getSignInIntent();
            signInLauncher.launch(signInIntent);
        }
    }

    @Override
    public void signOut() {
        // signInClient stays null until createSignInClient has run with a live activity; before
        // that, this call throws NullPointerException.
        signInClient.signOut();
    }
}

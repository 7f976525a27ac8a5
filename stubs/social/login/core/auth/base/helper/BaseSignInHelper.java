// Stand-in for the maker's social login library social.login.core, which no registry serves here.
package social.login.core.auth.base.helper;

import androidx.appcompat.app.AppCompatActivity;

import com.tp.inappbilling.signin.SignInCallback;

/**
 * Stand-in for the maker's social login library (social.login.core.auth.base.helper), which no
 * registry serves here: the base of a provider's sign-in helper. It holds the activity and the
 * result callback (the purchase module's {@link SignInCallback}, which the subclasses and the app
 * use) until {@link #release()}; the provider helper builds its client, starts the sign-in and
 * signs out.
 */
public abstract class BaseSignInHelper {

    private AppCompatActivity activity;
    private SignInCallback callback;

    public BaseSignInHelper(AppCompatActivity activity) {
        this.activity = activity;
    }

    /** The activity, or null after {@link #release()}. */
    public AppCompatActivity getActivity() {
        return activity;
    }

    /** The callback, or null when none is set or after {@link #release()}. */
    public SignInCallback getCallback() {
        return callback;
    }

    public void setSignInCallback(SignInCallback callback) {
        this.callback = callback;
    }

    /** Drops the activity and the callback, so no result is delivered to a destroyed screen. */
    public void release() {
        activity = null;
        callback = null;
    }

    public abstract void createSignInClient();

    public abstract void startSignIn();

    public abstract void signOut();
}

package com.tp.inappbilling.signin;

/**
 * Callback to report the result of a sign-in.
 */
public interface SignInCallback {

	/**
	 * Triggered after the client signed in successfully.
	 *
	 * @throws InterruptedException if the handling thread is interrupted
	 */
    void onSignInSuccess() throws InterruptedException;

	/**
	 * Triggered after the client failed to sign in.
	 *
	 * @param error The throwable raised during sign-in, or null.
	 */
    void onSignInFailure(Throwable error);
}

// Stand-in for the Google Mobile Ads SDK (play-services-ads), which no registry serves here.
package com.google.android.gms.ads.initialization;

/**
 * Stand-in for the Google Mobile Ads SDK, which no registry serves here: the status handed to
 * {@link OnInitializationCompleteListener} (the app reads none of its members).
 */
public interface InitializationStatus {
}

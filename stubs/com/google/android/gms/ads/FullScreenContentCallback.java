// Stand-in for the Google Mobile Ads SDK (play-services-ads), which no registry serves here.
package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK, which no registry serves here: events of a shown
 * full-screen ad. The methods do nothing unless overridden (no ad is ever shown by the stand-in).
 */
public class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }

    public void onAdImpression() {
    }
}

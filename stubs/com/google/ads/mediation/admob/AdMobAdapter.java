// Stand-in for the AdMob mediation adapter of the Google Mobile Ads SDK, which no registry serves here.
package com.google.ads.mediation.admob;

/**
 * Stand-in for the AdMob mediation adapter of the Google Mobile Ads SDK, which no registry serves
 * here: the app only uses the class as the key of its network extras bundle.
 */
public final class AdMobAdapter {

    private AdMobAdapter() {
    }
}

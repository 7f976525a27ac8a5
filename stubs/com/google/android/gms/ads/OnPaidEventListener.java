// Stand-in for the Google Mobile Ads SDK (play-services-ads), which no registry serves here.
package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK, which no registry serves here: revenue callback of an ad.
 */
public interface OnPaidEventListener {
    void onPaidEvent(AdValue adValue);
}

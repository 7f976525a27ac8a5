/*
 * Handles the full-screen events of one interstitial, reaching its InterstitialAdManager and
 * activity through the load callback that loaded it. Dismissal only broadcasts the close of the
 * collection detail screen, while a show or failed show clears the loading flag and requests the
 * next ad.
 */
package com.ixralin.android.ringtones.ads;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.ixralin.android.ringtones.tracking.EventTracker;
import com.ixralin.android.ringtones.monitor.TpMonitor;

class InterstitialContentCallback extends FullScreenContentCallback {
    final InterstitialLoadCallback loadCallback;

    InterstitialContentCallback(InterstitialLoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        super.onAdDismissedFullScreenContent();
        // No reload here, since the replacement was already requested when the ad was shown.
        loadCallback.adManager.broadcastClose();
    }


    @Override
    public void onAdFailedToShowFullScreenContent(AdError error) {
        super.onAdFailedToShowFullScreenContent(error);
        // Cleared before reloadAd, because loadAd returns early while isLoading is true and no
        // replacement would be requested.
        loadCallback.adManager.isLoading = false;
        loadCallback.adManager.reloadAd(loadCallback.activity);
        EventTracker.getInstance().logEvent("e1_inter_load_success_show_fail");
        TpMonitor.getInstance().reportAds("inter", "loadsuccessshowfail", error.getCode());
    }

    @Override
    public void onAdShowedFullScreenContent() {
        super.onAdShowedFullScreenContent();
        loadCallback.adManager.isLoading = false;
        DetailInterstitialManager.getInstance(loadCallback.activity).startCooldown();
        loadCallback.adManager.reloadAd(loadCallback.activity);
        EventTracker.getInstance().logEvent("e1_inter_showed");
        TpMonitor.getInstance().reportAds("inter","success", 9999);
    }
}

/*
 * Receives the result of one interstitial request from InterstitialAdManager.loadAd, storing a
 * loaded ad in the manager or clearing its loading flag on failure.
 */
package com.ixralin.android.ringtones.ads;

import android.app.Activity;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.ixralin.android.ringtones.data.AppUtils;

class InterstitialLoadCallback extends AdManagerInterstitialAdLoadCallback {

    final InterstitialAdManager adManager;
    final Activity activity;

    InterstitialLoadCallback(InterstitialAdManager adManager, Activity activity) {
        this.adManager = adManager;
        this.activity = activity;
    }

    @Override
    public void onAdLoaded(AdManagerInterstitialAd interstitialAd) {
        super.onAdLoaded(interstitialAd);
        AppUtils.log("Interstitial onAdLoaded ");
        // isLoading stays true while this ad is held, so loadAd requests nothing until it is shown
        // or fails to show.
        adManager.interstitialAd = interstitialAd;
        interstitialAd.setFullScreenContentCallback(new InterstitialContentCallback(this));
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        super.onAdFailedToLoad(loadAdError);
        // No retry follows; a later tryShowAd with no ad held calls loadAd again.
        adManager.isLoading = false;
    }
}

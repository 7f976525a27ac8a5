package com.ixralin.android.ringtones.ads;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.ixralin.android.ringtones.CateDetailActivity;
import com.ixralin.android.ringtones.MainApplication;
import com.ixralin.android.ringtones.R;
import com.ixralin.android.ringtones.data.AppUtils;
import com.ixralin.android.ringtones.data.NetworkChecker;
import com.ixralin.android.ringtones.prefs.AppPreferences;
import com.tp.inappbilling.billing.BillingManager;

/**
 * Use getInstance(); the public constructor skips the stored configuration.
 */
public class InterstitialAdManager {

    public InterstitialAdManager() {
    }

    // Singleton
    private static InterstitialAdManager instance;
    // Flag to check if ads enabled or not
    private boolean adsEnabled = true;
    // Count the number of calls to tryShowAd function.
    private int showCounter = 0;
    boolean isLoading = false;
    private int showEvery = 3; // show an ad every showEvery calls, 3 by default
    private String adUnitId = MainApplication.getInstance().getString(R.string.admod_ad_inter_id);


    /** Singleton pattern */
    public static InterstitialAdManager getInstance() {
        if (instance == null) {
            instance = new InterstitialAdManager();
            try {
                // Both values unset disables inter ads. Otherwise showEvery takes countShow as is,
                // even 0, and a non-empty unit id replaces the default.
                int countShow = AppPreferences.getInstance().getInt("count_show_inter_collection", 0);
                String unitId = AppPreferences.getInstance().getString("unit_id_inter_collection", "");
                if(countShow == 0 && unitId.equals("")) {
                    instance.adsEnabled = false;    // Disable inter ads if not configured
                }else {
                    instance.showEvery = countShow;
                    if(!unitId.equals(""))
                        instance.adUnitId = unitId;
                }
            } catch (ClassCastException e) {
                // A stored value of another type leaves the defaults in place.
                AppUtils.log("cast failed");
            }
        }
        return instance;
    }

    /** Clear the current ad, then request to load a new one */
    final void reloadAd(Activity activity){
        interstitialAd = null;
        loadAd(activity);
    }

    /** Broadcast that the collection detail screen should close */
    final void broadcastClose() {
        Intent intentClose = new Intent("CloseCollectionDetailActivity");
        intentClose.putExtra("SendFrom", CateDetailActivity.class.getSimpleName());
        MainApplication.getInstance().getApplicationContext().sendBroadcast(intentClose);
    }

    AdManagerInterstitialAd interstitialAd = null;

    /** Utility method to request an Interstitial Ad. */
    public void loadAd(Activity activity) {
        if (!BillingManager.getInstance().isSubscribed() && AppPreferences.getInstance().isSupportInter() && NetworkChecker.isConnected(activity) && adsEnabled) {
            // Blocks overlapping requests. The flag clears on load failure or when the ad is shown
            // or fails to show.
            if(isLoading) return;
            isLoading = true;
            AdManagerInterstitialAd.load(
                    MainApplication.getInstance(),
                    adUnitId,
                    AdHelper.createAdRequest(),
                    new InterstitialLoadCallback(this, activity)
            );
        }
    }

    /** Show an Interstitial Ad if it loaded, otherwise, request to load a new one */
    public boolean tryShowAd(Activity activity) {
        // Counted even when ads are disabled or cooling down.
        ++showCounter;
        AppUtils.log("count "+showCounter);
        if(!BillingManager.getInstance().isSubscribed() && AppPreferences.getInstance().isSupportInter() && adsEnabled && !DetailInterstitialManager.getInstance(activity).cooling) {
                // With showEvery 3, calls 1 and 2 pass and call 3 shows the ad and resets the
                // count. A missing ad starts a load instead.
                if (interstitialAd != null && showCounter >= showEvery) {
                    showCounter = 0;
                    interstitialAd.show(activity);
                    return true;
                } else if (interstitialAd == null) {
                    loadAd(activity);
                }
        }
        return false;
    }


}

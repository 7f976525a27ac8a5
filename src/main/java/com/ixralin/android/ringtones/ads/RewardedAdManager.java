/*
 * Loads and shows rewarded ads from the resource ad unit, one held ad at a time. loadAd stores the
 * loaded ad, tells the callback, and attaches revenue tracking and full-screen callbacks. showAd
 * shows the held ad with rewardListener, drops it and starts the next load at once; with no ad it
 * starts a load and returns false. The reward flag is cleared when an ad appears and set when a
 * reward is earned, so after a show it tells whether the reward came.
 */
package com.ixralin.android.ringtones.ads;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.ixralin.android.ringtones.MainApplication;
import com.ixralin.android.ringtones.R;
import com.ixralin.android.ringtones.data.AppUtils;
import com.ixralin.android.ringtones.monitor.TpMonitor;
import com.ixralin.android.ringtones.prefs.AppPreferences;
import com.ixralin.android.ringtones.tracking.EventTracker;

public class RewardedAdManager {
    private RewardedAd rewardedAd;
    /**
     * Null until an ad first shows or a reward arrives, and returned boxed, so getRewardFlag may
     * give null.
     */
    private Boolean rewardFlag; // true: da dc reward
    private RewardedAdCallback callback;

    /**
     * The context is not used; loads go through the MainApplication instance.
     */
    public RewardedAdManager(Context context) {

    }

    /**
     * The flag is set and the reward forwarded only when a callback is registered; with none, the
     * reward is not recorded.
     */
    private final OnUserEarnedRewardListener rewardListener = new OnUserEarnedRewardListener() {
        @Override
        public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
            if (callback != null) {
                setRewardFlag(true);
                callback.onUserEarnedReward(rewardItem);
            }
        }
    };

    /**
     * The only place here that reports onRewardFlowEnd, so callers must invoke it when their flow
     * finishes.
     */
    public void notifyCallback() {
        if (callback != null) {
            callback.onRewardFlowEnd();
        }
    }

    public boolean isAdReady() {
        return rewardedAd != null;
    }

    public Boolean getRewardFlag() {
        return rewardFlag;
    }

    public void clearAd() {
        rewardedAd = null;
    }

    /**
     * Each call starts a new request, and whichever success arrives last becomes rewardedAd.
     */
    public void loadAd() {
        RewardedAd.load(MainApplication.getInstance(),
                MainApplication.getInstance().getString(R.string.admod_ad_rewarded_video_unit_id),
                AdHelper.createAdRequest(), new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull RewardedAd ad) {
                        super.onAdLoaded(ad);
                        rewardedAd = ad;
                        AppUtils.log(">>>>>> onRewardedAdLoaded");

                        AdHelper.getAppOpenAdManager();
                        if (callback != null) {
                            callback.onRewardedAdLoaded();
                        }
                        // Micros become currency units, so 2500000 is reported as 2.5, to Adjust
                        // and to the troas cache.
                        rewardedAd.setOnPaidEventListener(adValue -> {
                            AdjustAdRevenue adRevenue = new AdjustAdRevenue("admob_sdk");
                            adRevenue.setRevenue(adValue.getValueMicros() / 1000000.0, adValue.getCurrencyCode());
                            Adjust.trackAdRevenue(adRevenue);
                            AppPreferences.getInstance().addTroasCache(adValue.getValueMicros() / 1000000.0,adValue.getCurrencyCode());
                        });
                        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                            /** Called when the ad is dismissed. */
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                super.onAdDismissedFullScreenContent();
                                // Clears the flag that showAd set before showing; the show-failure
                                // callback clears it too.
                                MainApplication.getInstance().setAdShowing(false);
                                AppUtils.log(">>>>>>RewardedVideoManager onAdDismissedFullScreenContent");
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                super.onAdFailedToShowFullScreenContent(adError);
                                MainApplication.getInstance().setAdShowing(false);
                                AppUtils.log(">>>>>>RewardedVideoManager onAdFailedToShowFullScreenContent");
                                EventTracker.getInstance().logEvent("e1_rewarded_load_success_show_fail");
                                TpMonitor.getInstance().reportAds("rewarded", "loadsuccessshowfail", adError.getCode());
                                // A show failure also sends a download log with status
                                // reward_show_fail.
                                TpMonitor.DownloadLogBuilder builder = TpMonitor.getInstance().getDownloadBuilder();
                                builder.setStatus("reward_show_fail");
                                builder.send();
                            }

                            /** Called when an impression is recorded for an ad. */
                            @Override
                            public void onAdImpression() {
                                super.onAdImpression();
                            }

                            /** Called when ad is shown. */
                            @Override
                            public void onAdShowedFullScreenContent() {
                                super.onAdShowedFullScreenContent();
                                AppUtils.log(">>>>>>RewardedVideoManager onAdShowedFullScreenContent");
                                // Reset at each show so a reward earned from an earlier ad does
                                // not carry over.
                                setRewardFlag(false);
                                EventTracker.getInstance().logEvent("e1_rewarded_showed");
                                TpMonitor.getInstance().reportAds("rewarded", "success", 9999);
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        rewardedAd = null;
                        AppUtils.log("Rewarded onAdFailedToLoad ");
                        TpMonitor.getInstance().reportAds("rewarded", "loadfail", loadAdError.getCode());
                        // Only the held ad is cleared here; any retry is left to
                        // AdHelper.onRewardedLoadFailed.
                        AdHelper.onRewardedLoadFailed();
                    }
                });
    }

    public void setCallback(RewardedAdCallback callback) {
        this.callback = callback;
    }
    public void setRewardFlag(Boolean reward) {
        rewardFlag = reward;
    }
    /**
     * Returns true only when show was called. With no ad it reports the failure, starts a load and
     * returns false.
     */
    public boolean showAd(Activity activity) {
        if (!isAdReady()) {
            EventTracker.getInstance().logEvent("e1_rewarded_fail_to_show");
            TpMonitor.getInstance().reportAds("rewarded", "fail", 9999);
            loadAd();
            return false;
        }
        // Written before the canShowRewardAds check, so it is stored even when the show is then
        // refused.
        AppPreferences.getInstance().putValue("showAppOpenAds", false);
        if (AppPreferences.getInstance().canShowRewardAds() && isAdReady()) {
            try {
                MainApplication.getInstance().setAdShowing(true);
                rewardedAd.show(activity, rewardListener);
                // The ad is dropped after show and a new load starts, so the next showAd gets a
                // fresh ad; its callbacks stay attached to the shown object.
                rewardedAd = null;
                AdHelper.rewardedRetryCount = 0;
                loadAd();
                return true;
            } catch (ClassCastException ce) {
                AppUtils.logError(ce, "Error cast to Activity");
            }
        }
        return false;
    }
}

/*
 * Shows an Ad Manager interstitial when a detail screen is left, then closes that screen with a
 * broadcast. showInterstitial checks subscription, cooldown, an interstitial-support preference,
 * network and the random style. It then posts work to the main thread that pauses playback, starts
 * a three-second LoadTimer and calls showOrFallback. That call shows the held ad, hands over to
 * the listener's fallback or sends the close broadcast. loadAd keeps one preloaded ad whose
 * callbacks close the screen on dismiss or show failure, and start the cooldown and the next load
 * once shown. adLoaded is shared by the show path, the load callback and LoadTimer.
 */
package com.ixralin.android.ringtones.ads;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.ixralin.android.ringtones.MainApplication;
import com.ixralin.android.ringtones.R;
import com.ixralin.android.ringtones.SearchActivity;
import com.ixralin.android.ringtones.data.AppUtils;
import com.ixralin.android.ringtones.model.CommonInfo;
import com.ixralin.android.ringtones.monitor.TpMonitor;
import com.ixralin.android.ringtones.prefs.AppPreferences;
import com.ixralin.android.ringtones.tracking.EventTracker;
import com.ixralin.android.ringtones.data.NetworkChecker;
import com.ixralin.android.ringtones.player.RingtoneController;
import com.tp.inappbilling.billing.BillingManager;

public class DetailInterstitialManager {
    /**
     * The constructor assigns this itself, so create() replaces the singleton that getInstance
     * returns; release() clears it.
     */
    private static DetailInterstitialManager instance;
    /**
     * Used for loading, showing and the network check; release() nulls it, after which getInstance
     * builds a new manager around the activity it is then given.
     */
    private Activity activity;
    private AdManagerInterstitialAd interstitialAd;
    private AdCallback listener;
    private Handler mainHandler;
    /**
     * LoadTimer cancels itself once this is true; showOrFallback overwrites it on every attempt
     * and onAdLoaded sets it.
     */
    private boolean adLoaded = false;
    /**
     * While true, showInterstitial skips the ad unless called from a set ringtone; CooldownTimer's
     * constructor sets it and its finish clears it.
     */
    public boolean cooling = false;
    /**
     * LoadTimer waits this long before sending the close broadcast itself, checking adLoaded every
     * tickInterval, so every 500 ms over 3000 ms.
     */
    private long timerDuration = 3000;
    private long tickInterval = 500;
    private boolean afterSetRing; // from afterset ringtone or key back
    private CooldownTimer cooldownTimer;
    /**
     * Makes the next close broadcast name SearchActivity as its sender; sendCloseBroadcast clears
     * it after that one use.
     */
    public boolean fromSearch = false;
    public boolean validateAdmob = false;


    private DetailInterstitialManager(Activity activity) {
        this.activity = activity;
        instance = this;
    }

    /**
     * The activity is used only when no instance exists; later calls get the existing manager with
     * its first activity until release().
     */
    public static DetailInterstitialManager getInstance(Activity activity) {
        if (instance == null) {
            synchronized (DetailInterstitialManager.class) {
                if (instance == null) {
                    instance = create(activity);
                }
            }
        }
        return instance;
    }

    public static DetailInterstitialManager create(Activity activity) {
        return new DetailInterstitialManager(activity);
    }

    /**
     * Starts a load only when no ad is held; an exception drops any held ad.
     */
    private void requestAd() {
        try {
            if (!isLoaded()) {
                loadAd();
            }
        } catch (Exception e) {
            AppUtils.logError(e,"requestAdmobInterstitialAd ");
            interstitialAd = null;
        }

    }


    /**
     * Sends the CloseDetailActivity broadcast through the application context with a SendFrom
     * extra; any exception is swallowed, so callers cannot tell whether it went out.
     */
    private void sendCloseBroadcast() {
        try {
            Intent detailCloseIntent = new Intent("CloseDetailActivity");
            String sendFrom = "MainApplication";
            if (fromSearch) {
                fromSearch = false;
                sendFrom = SearchActivity.class.getSimpleName();
            }
            detailCloseIntent.putExtra("SendFrom", sendFrom);
            MainApplication.getInstance().getApplicationContext().sendBroadcast(detailCloseIntent);
        } catch (Exception e) {
        }
    }

    /**
     * adLoaded records whether an ad, the fallback or the close broadcast sent here took over, and
     * LoadTimer reads it. In admob validation mode, a failure sends no close broadcast.
     */
    private synchronized void showOrFallback() {
        adLoaded = tryShowAd();
        if (!adLoaded && !validateAdmob) {
            sendCloseBroadcast();
            adLoaded = true;
        }
    }

    /**
     * Returns true when show was called or the listener's fallback took over. If show throws, the
     * ad is dropped and the same fallback check applies as when no ad is held; without the
     * fallback preference and a listener it returns false.
     */
    private boolean tryShowAd() {
        if (isLoaded()) {
            try {
                EventTracker.getInstance().logEvent(afterSetRing ? "e2_inter_view_after_set_ring" : "e2_inter_view_click_back");
                TpMonitor.getInstance().reportEvent(!afterSetRing ? "e2_inter_view_click_back" : "e2_inter_view_after_set_ring");
                // Set before show so the app sees an ad on screen; the dismiss and show-failure
                // callbacks clear it.
                MainApplication.getInstance().setAdShowing(true);
                interstitialAd.show(activity);
                return true;
            } catch (Exception e) {
                interstitialAd = null;
                if (AppPreferences.getInstance().isInterFallbackEnabled() && listener != null) {
                    listener.onShowFallback();
                    return true;
                }
            }
        } else {
            EventTracker.getInstance().logEvent("e1_inter_fail_to_show");
            TpMonitor.getInstance().reportAds("inter", "fail", 9999);

            if (AppPreferences.getInstance().isInterFallbackEnabled() && listener != null) {
                listener.onShowFallback();
                return true;
            }
        }
        return false;
    }

    public void refreshValidation() {
        // True only when the stored validation state equals admob_validate, ignoring case; a load
        // then starts if no ad is held.
        validateAdmob = "admob_validate".equalsIgnoreCase(AppPreferences.getInstance().getValidationState());
        requestAd();
    }

    public boolean isLoaded() {
        return interstitialAd != null;
    }

    private void loadAd() {
        try {
            // The ad unit id comes from the inter_unit_id preference, or the string resource when
            // that is null or empty.
            String adUnitId = AppPreferences.getInstance().getString("inter_unit_id", null);
            if (TextUtils.isEmpty(adUnitId)) {
                adUnitId = activity.getString(R.string.admod_ad_inter_id);
            }
            // Stays true until one of the load callbacks runs.
            AdHelper.interstitialLoading = true;
            AdManagerInterstitialAd.load(activity, adUnitId, AdHelper.createAdRequest(),
                    new AdManagerInterstitialAdLoadCallback() {

                        @Override
                        public void onAdLoaded(AdManagerInterstitialAd ad) {
                            super.onAdLoaded(ad);
                            AppUtils.log("Interstitial onAdLoaded ");
                            AdHelper.interstitialLoading = false;
                            AdHelper.retryRewardedLoad();
                            interstitialAd = ad;

                            // Revenue arrives in micros, so 1500000 becomes 1.5 in the reported
                            // currency, sent to Adjust and added to the troas cache.
                            interstitialAd.setOnPaidEventListener(adValue -> {
                                AdjustAdRevenue adRevenue = new AdjustAdRevenue("admob_sdk");
                                adRevenue.setRevenue(adValue.getValueMicros() / 1000000.0, adValue.getCurrencyCode());
                                Adjust.trackAdRevenue(adRevenue);
                                AppPreferences.getInstance().addTroasCache(adValue.getValueMicros() / 1000000.0,adValue.getCurrencyCode());
                            });
                            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    // Called when fullscreen content is dismissed.
                                    super.onAdDismissedFullScreenContent();
                                    AppUtils.log("onAdDismissedFullScreenContent");
                                    sendCloseBroadcast();
                                    MainApplication.getInstance().setAdShowing(false);
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    super.onAdFailedToShowFullScreenContent(adError);
                                    // The failed ad cannot be reused, so it is dropped before a
                                    // fresh load. The screen waiting for the ad closes as on a
                                    // dismiss.
                                    interstitialAd = null;
                                    requestAd();
                                    sendCloseBroadcast();
                                    MainApplication.getInstance().setAdShowing(false);
                                    EventTracker.getInstance().logEvent("e1_inter_load_success_show_fail");
                                    TpMonitor.getInstance().reportAds("inter", "loadsuccessshowfail", adError.getCode());
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    // Called when fullscreen content is shown.
                                    super.onAdShowedFullScreenContent();
                                    EventTracker.getInstance().logEvent("e1_inter_showed");
                                    TpMonitor.getInstance().reportAds("inter", "success", 9999);
                                    // The cooldown counts from when the ad appears, and the next
                                    // ad is preloaded while this one is still on screen.
                                    startCooldown();
                                    AdHelper.interstitialCount = 0;
                                    interstitialAd = null;
                                    requestAd();
                                }
                            });

                            // Only lets a running LoadTimer stop; showing happens only in
                            // tryShowAd.
                            adLoaded = true;
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            AppUtils.log("Interstitial onAdFailedToLoad ");
                            TpMonitor.getInstance().reportAds("inter", "loadfail", loadAdError.getCode());
                            AdHelper.interstitialLoading = false;
                            // No retry happens here; the next step is left to AdHelper.loadNextAd.
                            AdHelper.loadNextAd();
                        }
                    });
        } catch (Exception e) {
            AppUtils.logError(e,"error: ");
        }
    }

    /**
     * After this, getInstance builds a fresh manager whose cooling starts false.
     */
    public void release() {
        interstitialAd = null;
        mainHandler = null;
        activity = null;
        instance = null;
    }

    public void setListener(AdCallback listener) {
        this.listener = listener;
    }

    /**
     * Lazily makes a main-looper handler so posts run on the UI thread; after release() the next
     * call makes a new one.
     */
    public Handler getHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /**
     * Returns true only when a show attempt was posted to the main thread. A set-ringtone call
     * skips the cooldown. Subscribed users, cooldown, unsupported inter or no network send the
     * close broadcast at once, and so does the random style's no-show turn.
     */
    public synchronized boolean showInterstitial(boolean fromSetRingtone) {
        // Decides which view event name tryShowAd reports.
        this.afterSetRing = fromSetRingtone;
        if (fromSetRingtone) {
            cooling = false;
        }
        if (!BillingManager.getInstance().isSubscribed()
                && !cooling
                && AppPreferences.getInstance().isSupportInter()
                && NetworkChecker.isConnected(activity)) {
            AppPreferences prefs = AppPreferences.getInstance();
            if (prefs.checkRandomStyle()) {
                // The method returns true as soon as this is posted, before any ad is shown.
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            RingtoneController.getInstance().pause();
                            // wait for loading ad
                            new LoadTimer(timerDuration, tickInterval).start();
                            // The style was checked once above; checking it again would flip the
                            // random style back and skip the show.
                            showOrFallback();
                        } catch (Exception e) {
                            AppUtils.logError(e, "error: ");
                        }
                    }
                });
                return true;
            }
        }
        sendCloseBroadcast();
        return false;
    }

    public void startCooldown() {
        // A value of zero or less starts no timer and leaves cooling as it is.
        long seconds = AppPreferences.getInstance().getLong("waitingShowNextInter", CommonInfo.DEFAULT_WAITING_SHOW_INTER);
        if (seconds > 0) {
            AppUtils.log("time show inter config " + seconds);
            // Ticks at a tenth of the length, e.g. 60 s gives 60000 ms with 6000 ms ticks. A
            // running cooldown is cancelled, so its finish cannot end the new one early.
            if (cooldownTimer != null) {
                cooldownTimer.cancel();
            }
            cooldownTimer = new CooldownTimer(seconds * 1000, seconds * 100);
            cooldownTimer.start();
        }
    }

    /**
     * Only drives the cooling flag: true from construction, even before start(), and false on
     * finish; ticks do nothing.
     */
    private class CooldownTimer extends CountDownTimer {

        public CooldownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            cooling = true;
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            cooling = false;
        }
    }

    /**
     * If adLoaded is still false when the wait ends, onFinish closes the screen itself.
     */
    private class LoadTimer extends CountDownTimer {

        public LoadTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // An ad or fallback is handling the close, or it was sent already, so onFinish must
            // not send a second broadcast.
            if (adLoaded) {
                cancel();
            }
        }

        @Override
        public void onFinish() {
            sendCloseBroadcast();
        }
    }
}

package com.ixralin.android.ringtones.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.ixralin.android.ringtones.AdsBaseActivity;
import com.ixralin.android.ringtones.BaseActivity;
import com.ixralin.android.ringtones.MainActivity;
import com.ixralin.android.ringtones.MainApplication;
import com.ixralin.android.ringtones.R;
import com.ixralin.android.ringtones.tracking.EventTracker;
import com.ixralin.android.ringtones.data.AppUtils;
import com.ixralin.android.ringtones.fragments.HomeListFragment;
import com.ixralin.android.ringtones.model.ObjectHomePage;
import com.ixralin.android.ringtones.monitor.TpMonitor;
import com.ixralin.android.ringtones.prefs.AppPreferences;

/**
 * Utility class for App Open Ad
 */
public class AppOpenAdManager extends AppOpenAd.AppOpenAdLoadCallback implements Application.ActivityLifecycleCallbacks, LifecycleObserver {

    /**
     * Lazily created by getInstance() and cleared by reset() or when MainActivity is destroyed, so
     * the next getInstance() call builds and registers a new manager.
     */
    private static AppOpenAdManager instance;
    private AppOpenAd appOpenAd;
    /** Keep track if the ad is being showed right now or not */
    private boolean isShowingAd = false;
    /** Time when the app open ad was loaded */
    private long loadTime = 0;
    /** Unit id of AppOpenAd */
    private String adUnitId;
    /**
     * Age limit in milliseconds after which a cached ad counts as unavailable.
     */
    private long cacheTimeout;
    private int orientation;
    /** Current activity */
    private Activity currentActivity;
    /**
     * Attached to every ad in onAdLoaded. showBanner() and onAdShowedFullScreenContent() hide
     * and show the banner only when currentActivity is an AdsBaseActivity; the detail screen is a
     * BaseActivity without one.
     */
    private final FullScreenContentCallback fullScreenCallback = new FullScreenContentCallback() {

        private void showBanner() {
            if (currentActivity instanceof AdsBaseActivity) {
                ((AdsBaseActivity) currentActivity).showBannerIfAllowed();
            }
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent();
            try {
                isShowingAd = false;
                AppUtils.setAppOpenAdShowing(currentActivity, false);
                // The banner comes back 500 ms after the ad closes, posted on the main thread.
                new Handler(Looper.getMainLooper()).postDelayed(() -> showBanner(), 500);
            } catch (ClassCastException e) {
                AppUtils.logException(e);
            }
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError error) {
            super.onAdFailedToShowFullScreenContent(error);
            AppUtils.log(">>>>>> OpenAd onAdFailedToShowFullScreenContent "+error.getMessage());
            // The failed ad cannot be shown again: it is cleared, or loadAd() would return without
            // requesting the replacement for the next show attempt.
            appOpenAd = null;
            loadAd();
            EventTracker.getInstance().logEvent("e1_open_ad_load_success_show_fail");
            TpMonitor.getInstance().reportAds("openad","loadsuccessshowfail", error.getCode());
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();

        }

        @Override
        public void onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent();
            EventTracker.getInstance().logEvent("e1_open_ad_showed");
            TpMonitor.getInstance().reportAds("openad","success", 9999);
            isShowingAd = true;
            if (currentActivity instanceof AdsBaseActivity) {
                ((AdsBaseActivity) currentActivity).hideBanner();
            }
            AppUtils.setAppOpenAdShowing(currentActivity, true);
            AppUtils.log(">>>>>> onAdShowedFullScreenContent");
            // An app open ad is shown only once. It must be cleared before loadAd(), or
            // isAdAvailable() would still be true and loadAd() would return without requesting.
            appOpenAd = null;
            loadAd();
        }
    };


    /** Constructor */
    private AppOpenAdManager() {
        initConfig(MainApplication.getInstance());
        MainApplication.getInstance().registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    /** Singleton */
    public static AppOpenAdManager getInstance() {
        if (instance == null) {
            synchronized (AppOpenAdManager.class){
                instance = new AppOpenAdManager();
            }
        }
        return instance;
    }


    private void initConfig(Context context) {
        adUnitId = context.getString(R.string.admod_ad_app_open_ads_id);
        orientation = AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT;
        // 4 * 60 * 60 * 1000 = 14,400,000 ms.
        cacheTimeout = 4 * 60 * 60 * 1000; // 4 hours
    }

    /** Check if ad was loaded more than n hours ago or not */
    private boolean isAdExpired(){
        // While loadTime is still 0 the difference is the whole epoch time, so the ad reads as
        // expired.
        long dateDiff = System.currentTimeMillis() - this.loadTime;
        return dateDiff > cacheTimeout;
    }

    /** Check if ad exists and can be shown or not */
    private boolean isAdAvailable() {
        return appOpenAd != null && !isAdExpired();
    }

    /** Utility method to request an App Open Ad. */
    public void loadAd(){
        // Nothing is requested while a fresh ad is cached; a null or expired ad triggers a new
        // request.
        if(isAdAvailable()) return;
        AppOpenAd.load(
                MainApplication.getInstance(),
                adUnitId,
                AdHelper.createAdRequest(),
                orientation,
                this);
    }

    @Override
    public void onAdLoaded(@NonNull AppOpenAd ad) {
        super.onAdLoaded(ad);
        AppUtils.log("AppOpenAd loaded");
        // Expiry is measured from this moment, not from the request.
        loadTime = System.currentTimeMillis();
        appOpenAd = ad;
        ad.setFullScreenContentCallback(fullScreenCallback);
        appOpenAd.setOnPaidEventListener(value -> {
            AdjustAdRevenue adRevenue = new AdjustAdRevenue("admob_sdk");
            // Revenue arrives in micros: 1,500,000 micros becomes 1.5 in the given currency.
            adRevenue.setRevenue(value.getValueMicros()/1000000.0, value.getCurrencyCode());
            Adjust.trackAdRevenue(adRevenue);
            AppPreferences.getInstance().addTroasCache(value.getValueMicros()/1000000.0, value.getCurrencyCode());
        });
        // After every successful load, a banner/interstitial refresh may be scheduled.
        AdHelper.scheduleRefresh();
    }

    /** Reset the singleton and the ad state, and detach this manager from both lifecycle sources */
    public void reset(){
        MainApplication.getInstance().unregisterActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);
        instance = null;
        appOpenAd = null;
        isShowingAd = false;
    }

    /** Callbacks for activity lifecycle */
    @Override
    public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        // Only the destruction of MainActivity tears down app state and resets this manager, which
        // detaches it from both lifecycle sources and drops the instance, so the next
        // MainActivity's getInstance() builds a manager that follows its resumes.
        if(activity instanceof MainActivity){
            AppUtils.log("MainActivity destroy");
            MainApplication.getInstance().homeReopened = true;
            HomeListFragment.adapter = null;
            ObjectHomePage.isRetryDefaultLoadDone = false;
            ObjectHomePage.isLoadS3 = false;
            reset();

            MainApplication.ringtoneSet = false;
        }
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {}

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        // Only BaseActivity screens become the host for showing the ad.
        if(activity instanceof BaseActivity){
            currentActivity = activity;
        }
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {}

    @Override
    public void onActivityStarted(@NonNull Activity activity) {}

    @Override
    public void onActivityStopped(@NonNull Activity activity) {}

    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
        super.onAdFailedToLoad(loadAdError);
        AppUtils.log("AppOpenAd Failed to load : "+loadAdError.getMessage());
        TpMonitor.getInstance().reportAds("openad", "loadfail", loadAdError.getCode());
        // The retry policy lives in AdHelper: a bounded number of reloads, then the delayed
        // refresh.
        AdHelper.retryAppOpenLoad();
    }

    /**
     * Process ON_CREATE fires once per process, so this is the first load request.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onApplicationBecameActive() {
        loadAd();
    }

    /** Utility method to show an App Open Ad immediately. */
    public void showAdIfAvailable() {
        // Check if the ad is already showing or not
        if (isShowingAd) {
            AppUtils.log("Can't show the ad: Already showing the ad");
            return;
        }
        // If the ad is not available, then load the ad and return
        if (!isAdAvailable()) {
            AppUtils.log("Can't show the ad: Ad not available");
            // Setting this to 1 leaves exactly one retry in retryAppOpenLoad(), whose limit is
            // appOpenCount < 2.
            AdHelper.appOpenCount = 1;
            EventTracker.getInstance().logEvent("e1_open_ad_fail_to_show");
            TpMonitor.getInstance().reportAds("openad", "fail", 9999);
            loadAd();
            return;
        }

        // Shown on the last resumed BaseActivity. isShowingAd only turns true once the SDK reports
        // the ad as shown.
        appOpenAd.show(currentActivity);
    }

}

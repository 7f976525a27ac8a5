package com.ixralin.android.ringtones.ads;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.ixralin.android.ringtones.R;
import com.ixralin.android.ringtones.prefs.AppPreferences;

/**
 * All state is static and shared by every screen until destroyAds().
 */
public class AdHelper {

    public static DetailInterstitialManager interstitialManager;
    /**
     * interstitialCount caps requestInterstitialLoad() at 2 requests, rewardedRetryCount caps
     * rewarded retries at 3, and appOpenCount limits app open reloads.
     */
    public static int interstitialCount = 0, rewardedRetryCount = 0,
            appOpenCount = 0;
    public static boolean interstitialLoading = false;
    /**
     * While inter is supported, an empty value means no content rating extra is sent.
     */
    public static String maxContentRating = "";
    public static Activity currentActivity;
    public static boolean refreshAllowed = true;
    private static RewardedAdManager rewardedAdManager;
    private static Handler refreshHandler;

    /**
     * refreshAllowed is cleared before refreshing, so any later scheduleRefresh() call posts nothing.
     */
    private static final Runnable refreshTask = () -> {
        refreshAllowed = false;
        refreshAds();
    };
    /** Create an ad request */
    public static AdManagerAdRequest createAdRequest() {
        Bundle extras = new Bundle();
        // Without inter support the content rating is always forced to PG. With support, it is
        // only set when maxContentRating is non-empty.
        if (AppPreferences.getInstance().isSupportInter()) {
            if(!maxContentRating.isEmpty()){
                extras.putString("max_ad_content_rating", maxContentRating);
            }

        } else {
            extras.putString("max_ad_content_rating", "PG");
        }

        AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();
        // The extras reach AdMob through its adapter class.
        builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        return builder.build();
    }

    /** Check if ad is mediated from Facebook Ad */
    public static boolean isFacebookMediated(@Nullable NativeAd nativeAd) {
        if(nativeAd == null || nativeAd.getResponseInfo() == null || nativeAd.getResponseInfo().getMediationAdapterClassName() == null) return false;
        // Facebook mediation is detected by a substring match on the adapter class name.
        return nativeAd.getResponseInfo().getMediationAdapterClassName().contains("com.google.ads.mediation.facebook");
    }

    /**
     * With no interstitial loaded, the refresh is cancelled, which resets counters and requests an
     * interstitial. Otherwise the rewarded ad is loaded with a fresh retry budget if it isn't ready.
     */
    public static void refreshAds() {
        if(!isInterstitialReady()){
            cancelRefresh();
        } else {
            if(!getRewardedAdManager().isAdReady()){
                rewardedRetryCount = 0;
                getRewardedAdManager().loadAd();
            }
        }
    }

    /** Get the size of adaptive banner */
    public static AdSize getAdaptiveBannerSize(AppCompatActivity activity, View frameLayout) {
        Display display = activity.getWindowManager().getDefaultDisplay();

        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = frameLayout.getWidth();

        // Fall back to the screen width while the view has no width yet
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        // Pixels converted to dp, e.g. 1080 px / 2.75 density = 392 dp.
        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    public static AppOpenAdManager getAppOpenAdManager(){
        // Each call counts toward the app open limit checked in retryAppOpenLoad().
        appOpenCount++;
        return AppOpenAdManager.getInstance();
    }

    public static void retryRewardedLoad() {
        // At most 3 retries; refreshAds() and cancelRefresh() reset the count.
        if(rewardedRetryCount < 3) {
            if(!getRewardedAdManager().isAdReady()){
                rewardedRetryCount++;
                getRewardedAdManager().loadAd();
            }
        }
    }

    public static RewardedAdManager getRewardedAdManager() {
        if(rewardedAdManager == null){
            // Built with whatever currentActivity holds on the first call; getInterstitialManager()
            // is what sets it.
            rewardedAdManager = new RewardedAdManager(currentActivity);
        }
        return rewardedAdManager;
    }

    public static void requestInterstitialLoad() {
        // At most 2 requests until cancelRefresh() resets the count, and none while an
        // interstitial is loading.
        if (interstitialManager != null && interstitialCount < 2 && !interstitialLoading) {
            interstitialCount += 1;
            interstitialManager.refreshValidation();
        }
    }

    public static boolean isInterstitialReady() {
        return interstitialManager != null && interstitialManager.isLoaded();
    }

    /** Get DetailInterstitialManager */
    public static DetailInterstitialManager getInterstitialManager(Activity activity) {
        // The first activity passed wins; later arguments are ignored until destroyAds() clears
        // the manager.
        if(interstitialManager == null){
            currentActivity = activity;
            interstitialManager = DetailInterstitialManager.getInstance(activity);
        }
        return interstitialManager;
    }

    /** Load inter or retry load rewarded */
    public static void loadNextAd() {
        if(interstitialCount < 2)
            requestInterstitialLoad();
        else
            retryRewardedLoad();
    }

    public static void retryAppOpenLoad() {
        // Two reloads are allowed, then the delayed refresh takes over.
        if (appOpenCount < 2) {
            appOpenCount += 1;
            AppOpenAdManager.getInstance().loadAd();
        } else {
            scheduleRefresh();
        }
    }

    /** Retry the rewarded load up to three times, then notify its callback */
    public static void onRewardedLoadFailed() {
        if (rewardedRetryCount < 3) {
            retryRewardedLoad();
        } else {
            // Once three retries are spent, the callback is notified and the app open counter
            // advances.
            getRewardedAdManager().notifyCallback();
            getAppOpenAdManager();
        }
    }

    public static void populateNativeAd(@NonNull NativeAd nativeAd, @NonNull NativeAdView nativeAdView) {
        // Set the media view.
        MediaView mediaView = nativeAdView.findViewById(R.id.ad_media);
        // Returns without binding anything if the layout has no ad_media view.
        if (nativeAd == null || mediaView == null) return;
        nativeAdView.setMediaView(mediaView);

        // Set other ad assets.
        nativeAdView.setHeadlineView(nativeAdView.findViewById(R.id.ad_headline));
        nativeAdView.setCallToActionView(nativeAdView.findViewById(R.id.ad_call_to_action));
        nativeAdView.setIconView(nativeAdView.findViewById(R.id.ad_app_icon));


        ((TextView) nativeAdView.getHeadlineView()).setText(nativeAd.getHeadline());

        // Star rating
        nativeAdView.setStarRatingView(nativeAdView.findViewById(R.id.ad_stars));

        // Advertiser
        nativeAdView.setAdvertiserView(nativeAdView.findViewById(R.id.ad_advertiser));
        // Each optional asset hides its view when the ad does not supply it.
        if (nativeAd.getCallToAction() == null) {
            nativeAdView.getCallToActionView().setVisibility(View.GONE);
        } else {
            nativeAdView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) nativeAdView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }


        if (nativeAd.getIcon() == null) {
            nativeAdView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) nativeAdView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            nativeAdView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getStarRating() == null) {
            nativeAdView.getStarRatingView().setVisibility(View.GONE);
        } else {
            ((RatingBar) nativeAdView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            nativeAdView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            nativeAdView.getAdvertiserView().setVisibility(View.GONE);
        } else {
            ((TextView) nativeAdView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            nativeAdView.getAdvertiserView().setVisibility(View.VISIBLE);
        }
        // Called after all asset views are registered, since the ad binds to the views set so far.
        nativeAdView.setNativeAd(nativeAd);

        // Get the video controller for the ad.
        VideoController vc = nativeAd.getMediaContent().getVideoController();

        if (vc.hasVideoContent()) {
            // Minimum heights are in pixels; video ads get the larger one.
            mediaView.setMinimumHeight(120);
            // Create a new VideoLifecycleCallbacks object and pass it to the VideoController.
            vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();
                }
            });
        } else {
            mediaView.setMinimumHeight(100);
        }

    }

    public static void scheduleRefresh() {
        if(refreshAllowed && !isInterstitialReady()){
            // new Handler() binds to the calling thread's looper; the refresh runs after 10
            // seconds. One handler is kept, so cancelRefresh and destroyAds remove every post.
            if (refreshHandler == null) refreshHandler = new Handler();
            refreshHandler.postDelayed(refreshTask, 10000);
        }
    }

    public static void cancelRefresh() {
        // Resets the interstitial budget before requesting, so the request below is allowed.
        interstitialCount = 0;
        if(!getRewardedAdManager().isAdReady()) rewardedRetryCount = 0;
        requestInterstitialLoad();
        if(refreshHandler != null) refreshHandler.removeCallbacks(refreshTask);
    }

    /** Destroy all ads */
    public static void destroyAds() {
        if (rewardedAdManager != null) {
            rewardedAdManager.clearAd();
            rewardedAdManager = null;
        }
        if (interstitialManager != null) {
            interstitialManager.release();
            interstitialManager = null;
        }
        // getInstance() inside resetAppOpen() creates a manager if none exists, which reset() then
        // clears.
        resetAppOpen();
        if(refreshHandler != null) refreshHandler.removeCallbacks(refreshTask);
        currentActivity = null;
    }

    public static void resetAppOpen() {
        AppOpenAdManager.getInstance().reset();
    }

    public static NativeAdOptions createNativeAdOptions() {
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        return new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
    }

    public static void showAppOpen() {
        AppOpenAdManager.getInstance().showAdIfAvailable();
    }

    public static void showInterstitial(boolean fromSetRingtone) {
        if (interstitialManager != null)
            interstitialManager.showInterstitial(fromSetRingtone);
    }

    /** Track paid events of the native ad, then populate its view */
    public static void bindNativeAd(@NonNull NativeAd nativeAd, @NonNull NativeAdView nativeAdContainer, @NonNull FrameLayout adInfoContainer) {
        nativeAd.setOnPaidEventListener(value -> {
            AdjustAdRevenue adRevenue = new AdjustAdRevenue("admob_sdk");
            adRevenue.setRevenue(value.getValueMicros()/1000000.0, value.getCurrencyCode());
            Adjust.trackAdRevenue(adRevenue);
            // Same micros-to-units conversion as the app open ad.
            AppPreferences.getInstance().addTroasCache(value.getValueMicros()/1000000.0, value.getCurrencyCode());
        });
        populateNativeAd(nativeAd, nativeAdContainer);
    }

    public static boolean showRewardedAd(Activity activity){
        if(rewardedAdManager == null) return false;
        // Reports whatever showAd() returns, so a rewarded ad that loaded but is not shown reads as
        // false.
        return rewardedAdManager.showAd(activity);
    }

}

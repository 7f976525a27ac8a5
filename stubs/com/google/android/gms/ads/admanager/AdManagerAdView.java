// Stand-in for the Google Mobile Ads SDK (play-services-ads), which no registry serves here.
package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;

/**
 * Stand-in for the Google Mobile Ads SDK, which no registry serves here: the banner view. It is a
 * real (empty) FrameLayout, so layouts can inflate it; the XML attributes {@code adUnitId} and
 * {@code adSize}/{@code adSizes} (res-auto namespace) are read as the SDK reads them. No ad is ever
 * served: {@link #loadAd} reports a failure to the listener, later on the main looper
 * ({@code ERROR_CODE_INVALID_REQUEST} when the unit id or size was never set, else "no fill").
 */
public final class AdManagerAdView extends FrameLayout {

    private String adUnitId;
    private AdSize adSize;
    private boolean adSizeInXml;
    private AdListener adListener;
    private OnPaidEventListener onPaidEventListener;
    private boolean destroyed;

    public AdManagerAdView(Context context) {
        super(context);
    }

    public AdManagerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public AdManagerAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String name = attrs.getAttributeName(i);
            if ("adUnitId".equals(name)) {
                int resId = attrs.getAttributeResourceValue(i, 0);
                adUnitId = resId != 0 ? context.getString(resId) : attrs.getAttributeValue(i);
            } else if ("adSize".equals(name) || "adSizes".equals(name)) {
                adSizeInXml = true;
            }
        }
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.onPaidEventListener = listener;
    }

    public void loadAd(AdManagerAdRequest adRequest) {
        final AdListener listener = adListener;
        if (destroyed || listener == null) {
            return;
        }
        boolean complete = adUnitId != null && !adUnitId.isEmpty() && (adSize != null || adSizeInXml);
        final LoadAdError error = complete
                ? new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.", MobileAds.ERROR_DOMAIN)
                : new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST,
                        "The ad size and ad unit ID must be set before loadAd is called.", MobileAds.ERROR_DOMAIN);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed) {
                listener.onAdFailedToLoad(error);
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        destroyed = true;
        adListener = null;
        onPaidEventListener = null;
    }
}

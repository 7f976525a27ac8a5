package com.ixralin.android.ringtones.ads;

/**
 * Call back of ads loader
 */
public interface AdCallback{
    /**
     * Called when the loader has a new ad state to show.
     */
    void onAdsUpdated();

    /**
     * Called when the interstitial could not be shown and the fallback is enabled. The implementer
     * shows its own replacement and closes the screen itself, since no close broadcast follows.
     */
    void onShowFallback();

}

package com.ixralin.android.ringtones.ads;

/**
 * Call back of ads loader
 */
public interface AdCallback{
    /**
     * Called when the loader has a new ad state to show.
     */
    void onAdsUpdated();

}

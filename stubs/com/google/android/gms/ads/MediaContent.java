// Stand-in for the Google Mobile Ads SDK (play-services-ads), which no registry serves here.
package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK, which no registry serves here: the media of a native ad.
 */
public interface MediaContent {
    VideoController getVideoController();
}

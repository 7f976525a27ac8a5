// Stand-in for the Google Mobile Ads SDK (play-services-ads), which no registry serves here.
package com.google.android.gms.ads.rewarded;

/**
 * Stand-in for the Google Mobile Ads SDK, which no registry serves here: the reward a user earned
 * (the app reads none of its members).
 */
public interface RewardItem {
}

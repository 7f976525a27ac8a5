/*
 * Listener that RewardedAdManager tells of loads, earned rewards and flow end.
 */
package com.ixralin.android.ringtones.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface RewardedAdCallback {
    void onRewardedAdLoaded();
    void onUserEarnedReward(RewardItem rewardItem);
    void onRewardFlowEnd();
}

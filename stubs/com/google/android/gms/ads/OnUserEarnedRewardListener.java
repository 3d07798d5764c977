/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the members this
 * program calls. See MobileAds for how the stand-in behaves.
 */
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}

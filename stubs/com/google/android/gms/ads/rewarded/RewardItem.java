/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the members this
 * program calls. See MobileAds for how the stand-in behaves.
 */
package com.google.android.gms.ads.rewarded;

public class RewardItem {
    /** The fixed reward of every rewarded ad of the stand-in. */
    public static final int TEST_REWARD_AMOUNT = 25;

    public int getAmount() {
        return TEST_REWARD_AMOUNT;
    }
}

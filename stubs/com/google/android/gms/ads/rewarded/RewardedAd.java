/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the members this
 * program calls. See MobileAds for how the stand-in behaves.
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
    private final RewardItem rewardItem = new RewardItem();
    private FullScreenContentCallback fullScreenContentCallback;

    private RewardedAd() { }

    public static void load(Context context, String adUnitId, AdRequest request, final RewardedAdLoadCallback callback) {
        MobileAds.runOnMainThread(new Runnable() {
            public void run() {
                callback.onAdLoaded(new RewardedAd());
            }
        });
    }

    public RewardItem getRewardItem() {
        return rewardItem;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    /**
     * Grants the reward at once, whereas the SDK calls the listener only after the user has earned
     * it by watching the ad.
     */
    public void show(Activity activity, final OnUserEarnedRewardListener listener) {
        final FullScreenContentCallback callback = fullScreenContentCallback;
        MobileAds.runOnMainThread(new Runnable() {
            public void run() {
                if (callback != null) callback.onAdShowedFullScreenContent();
                listener.onUserEarnedReward(rewardItem);
            }
        });
        if (callback == null) return;
        MobileAds.runOnMainThread(new Runnable() {
            public void run() {
                callback.onAdDismissedFullScreenContent();
            }
        }, MobileAds.AD_ON_SCREEN_MILLIS);
    }
}

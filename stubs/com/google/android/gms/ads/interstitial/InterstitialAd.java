/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the members this
 * program calls. See MobileAds for how the stand-in behaves.
 */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;

public class InterstitialAd {
    private FullScreenContentCallback fullScreenContentCallback;

    private InterstitialAd() { }

    /**
     * Always loads without a network request, unlike the SDK.
     */
    public static void load(Context context, String adUnitId, AdRequest request, final InterstitialAdLoadCallback callback) {
        MobileAds.runOnMainThread(new Runnable() {
            public void run() {
                callback.onAdLoaded(new InterstitialAd());
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    /**
     * Shows nothing, and with no callback does nothing, whereas the SDK shows the ad.
     */
    public void show(Activity activity) {
        final FullScreenContentCallback callback = fullScreenContentCallback;
        if (callback == null) return;
        MobileAds.runOnMainThread(new Runnable() {
            public void run() {
                callback.onAdShowedFullScreenContent();
                callback.onAdImpression();
            }
        });
        MobileAds.runOnMainThread(new Runnable() {
            public void run() {
                callback.onAdDismissedFullScreenContent();
            }
        }, MobileAds.AD_ON_SCREEN_MILLIS);
    }
}

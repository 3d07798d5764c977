/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the members this
 * program calls. It shows no ads and asks no server. Callbacks come on the main thread, as the
 * SDK's do: initialize completes at once; InterstitialAd.load and RewardedAd.load hand over a
 * loaded ad; show() reports the ad shown, for a rewarded ad the earned reward (the fixed test
 * reward RewardItem.TEST_REWARD_AMOUNT, 25 "points"), then, as a real ad stays on screen for a
 * while, dismissed AD_ON_SCREEN_MILLIS later.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    /** How long a shown ad of the stand-in stays on screen before it is dismissed. */
    public static final long AD_ON_SCREEN_MILLIS = 5000;
    private static RequestConfiguration requestConfiguration;

    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        runOnMainThread(new Runnable() {
            public void run() {
                listener.onInitializationComplete(new InitializationStatus() { });
            }
        });
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }

    /** Posts the callback to the main thread, where the SDK delivers its callbacks. */
    public static void runOnMainThread(Runnable callback) {
        runOnMainThread(callback, 0);
    }

    public static void runOnMainThread(Runnable callback, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(callback, delayMillis);
    }
}

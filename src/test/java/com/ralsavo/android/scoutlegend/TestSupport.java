package com.ralsavo.android.scoutlegend;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** Shared helpers of the tests: the game's preferences, a started scout and started screens. */
final class TestSupport {
    private TestSupport() { }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return app().getSharedPreferences("SCTLGND_DATA", 0);
    }

    /** A scout chosen a day ago with the given score and XP, as Main stores it. */
    static void startScout(int score, int xp) {
        prefs().edit()
                .putString("CHAR_ID", "1")
                .putString("START_TIME", Long.toString(System.currentTimeMillis() - 86400000L))
                .putString("SCORE", Integer.toString(score))
                .putString("XP", Integer.toString(xp))
                .commit();
    }

    static int score() {
        return Integer.parseInt(prefs().getString("SCORE", "0"));
    }

    /** The theme's current player. */
    static MediaPlayer music() throws Exception {
        Field player = MyApp.class.getDeclaredField("mpMusic");
        player.setAccessible(true);
        return (MediaPlayer) player.get(null);
    }

    /** Runs the main looper until the screen asks for another activity, or 5 s pass. */
    static Intent nextStartedActivity() throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app()).getNextStartedActivity();
            if (intent != null) return intent;
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    /** Runs the main looper until the condition holds, or 5 s pass; gives the condition. */
    static boolean await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) settle();
        return condition.getAsBoolean();
    }

    /** Waits for threads that the code started (sounds, backup, downloads), then runs the looper. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}

/*
 * Runs the launch path as one test: the providers are registered before any activity, as a device
 * creates them first, the splash screen gets a MAIN/LAUNCHER intent, and Main is built from the
 * exact intent the splash screen started, so it sees the same extras.
 */
package com.ralsavo.android.scoutlegend;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.startup.InitializationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the game the way Android does, with Robolectric as the host: the manifest's providers,
 * then the launcher activity SplashScreen, followed to Main. Prints the text Main shows and writes
 * target/main.png. Not part of the test run: start it with mvn -q test -Dtest=Launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void launch() throws Exception {
        Robolectric.setupContentProvider(InitializationProvider.class, "com.ralsavo.android.scoutlegend.androidx-startup");
        Robolectric.setupContentProvider(MediaContentProvider.class, MediaContentProvider.AUTHORITY);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.ralsavo.android.scoutlegend", SplashScreen.class.getName());
        Robolectric.buildActivity(SplashScreen.class, launch).setup();
        Intent next = TestSupport.nextStartedActivity();
        assertNotNull("SplashScreen opened no screen", next);
        // Settling after setup lets posted work finish, so the printed texts and the picture show
        // Main after its start-up.
        Activity main = Robolectric.buildActivity(Main.class, next).setup().get();
        TestSupport.settle();

        System.out.println("=== " + main.getClass().getSimpleName() + " (" + main.getTitle() + ") ===");
        printTexts(main.getWindow().getDecorView());
        View screen = main.getWindow().getDecorView();
        // setup has laid out the decor view, so its size is non-zero, as createBitmap requires;
        // the PNG path is relative to the working directory.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (OutputStream out = new FileOutputStream("target/main.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/main.png");
    }

    /**
     * Walks the view tree depth-first in child order; a view that is not VISIBLE is skipped with
     * all its children, and empty texts print nothing.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}

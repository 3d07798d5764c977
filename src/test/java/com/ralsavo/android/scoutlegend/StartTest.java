/*
 * Follows the launch path: the splash screen starts Main and finishes itself. Main, built from
 * that same intent with no scout stored, shows the no-scout status and a two-row list.
 */
package com.ralsavo.android.scoutlegend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashScreenOpensMainWhichOffersTheScouts() throws Exception {
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
        // The start may come only after looper work or a delay, so nextStartedActivity polls for
        // up to five seconds.
        Intent next = TestSupport.nextStartedActivity();
        assertEquals("com.ralsavo.android.scoutlegend.Main", next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());

        // Main is built with the splash screen's own intent, as it would be at launch.
        Main main = Robolectric.buildActivity(Main.class, next).setup().get();
        assertEquals("No scout yet", ((TextView) main.findViewById(R.id.lblStatus)).getText().toString());
        assertEquals(2, ((ListView) main.findViewById(R.id.lvMain)).getAdapter().getCount());
    }
}

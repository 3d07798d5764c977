/*
 * Robolectric tests of Main: choosing a scout, feeding with its reward, reminder alarm and waiting
 * time, and the costume the scout image shows. Each test builds a fresh Main, so the only state
 * carried between screens is what sits in the shared preferences, which the tests set and read as
 * strings.
 */
package com.ralsavo.android.scoutlegend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    private static Main openMain() {
        return Robolectric.buildActivity(Main.class).setup().get();
    }

    private static String status(Main main) {
        return ((TextView) main.findViewById(R.id.lblStatus)).getText().toString();
    }

    @Test
    public void choosingAScoutStoresWhatTheOtherScreensRead() {
        Main main = openMain();
        ListView list = main.findViewById(R.id.lvMain);
        // With no scout chosen, clicking list position 1 stores CHAR_ID "2", one above the
        // position, with a start time within the last minute and 50 points of score and XP.
        shadowOf(list).performItemClick(1);
        assertEquals("2", TestSupport.prefs().getString("CHAR_ID", null));
        long startTime = Long.parseLong(TestSupport.prefs().getString("START_TIME", null));
        assertTrue(System.currentTimeMillis() - startTime < 60000);
        assertEquals("50", TestSupport.prefs().getString("SCORE", null));
        assertEquals("50", TestSupport.prefs().getString("XP", null));
        assertEquals("Daniel\nPoints: 50", status(main));
        assertEquals(15, list.getAdapter().getCount());
    }

    @Test
    public void aMealAddsItsAwardSetsTheReminderAndASecondMealMustWait() {
        TestSupport.startScout(100, 100);
        TestSupport.prefs().edit().putString("NEW_NAME", "Nic").commit();
        Main main = openMain();
        assertEquals("Nic\nPoints: 100", status(main));
        ListView list = main.findViewById(R.id.lvMain);
        // Item 0 is a meal worth 25 points: score and XP go from 100 to 125, the status line
        // follows and the step animation starts.
        shadowOf(list).performItemClick(0);
        assertEquals(125, TestSupport.score());
        assertEquals("125", TestSupport.prefs().getString("XP", null));
        long fedAt = Long.parseLong(TestSupport.prefs().getString("LAST_FEED_TIME", null));
        assertEquals("Nic\nPoints: 125", status(main));
        assertTrue(((AnimationDrawable) main.findViewById(R.id.imgViewActionSteps).getBackground()).isRunning());

        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // The reminder is due 86400000 ms, 24 hours, after the stored feeding time, and fires
        // OnAlarmReceiver.
        assertEquals(fedAt + 86400000L, alarm.getTriggerAtMs());
        assertEquals(OnAlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // A second meal right after the first is refused with a wait of 45 or 46 minutes, the
        // pattern accepting both counts, and the score stays 125.
        shadowOf(list).performItemClick(3);
        assertTrue(ShadowToast.getTextOfLatestToast().matches("Please wait 4[56] minutes\\."));
        assertEquals(125, TestSupport.score());

        // After the delay the next meal is accepted and its alarm replaces the first.
        TestSupport.prefs().edit().putString("LAST_FEED_TIME", Long.toString(fedAt - 46 * 60000L)).commit();
        // Backdating the feeding by 46 minutes and reopening Main makes the meal acceptable: 125
        // plus 25 gives 150, and the new alarm replaces the old, leaving one.
        main = openMain();
        shadowOf((ListView) main.findViewById(R.id.lvMain)).performItemClick(3);
        assertEquals(150, TestSupport.score());
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void theScoutWearsTheCostumeAndThePiecesItOwns() {
        TestSupport.startScout(100, 100);
        TestSupport.prefs().edit().putString("COSTUME_ID", "2").putString("CLOTHES_STATUS", "3")
                .putString("SHOES_STATUS", "2").putString("HAT_STATUS", "1").commit();
        Main main = openMain();
        // The stored costume and piece statuses decide the scout animation, so its background must
        // be an AnimationDrawable.
        AnimationDrawable scout = (AnimationDrawable) main.findViewById(R.id.imgViewScout).getBackground();
        assertNotNull(scout);
        // char_1_2_1_0_0: the scout, the uniform and its shoes; the hat bought is the other costume's.
        assertEquals(3, scout.getNumberOfFrames());
    }
}

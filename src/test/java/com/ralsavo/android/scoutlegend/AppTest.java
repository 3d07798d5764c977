package com.ralsavo.android.scoutlegend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void onATvTheStartSkipsAdsAndTheRoomsHaveNoShareButton() throws Exception {
        // With the live TV feature declared, the TV splash screen must start Main as its very next
        // activity; the check uses the short class name, relative to the package.
        shadowOf(TestSupport.app().getPackageManager()).setSystemFeature("android.software.live_tv", true);
        Robolectric.buildActivity(SplashScreenTV.class).setup();
        assertEquals(".Main", TestSupport.nextStartedActivity().getComponent().getShortClassName());

        TestSupport.startScout(100, 100);
        // The beach picture download goes to a closed local port so it fails quickly; settle then
        // lets the room finish its start-up before the two buttons are checked.
        MyApp.getConstants().PRFX_BEACH_BCK = "http://127.0.0.1:9/beach";
        Beach beach = Robolectric.buildActivity(Beach.class).setup().get();
        TestSupport.settle();
        assertEquals(View.GONE, beach.findViewById(R.id.imgViewShare).getVisibility());
        assertEquals(View.GONE, beach.findViewById(R.id.imgViewVideo).getVisibility());
    }

    @Test
    public void theThemePlaysInTheForegroundOnlyAndNotWhenMusicIsOff() throws Exception {
        // Every media source reports a 1000 ms duration and no preparation delay, so the shadow
        // players can prepare and start at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        // Stopping the music and moving the process to stopped gives each run the same starting
        // point, whatever an earlier test left playing.
        MyApp.stopPlayingMusic();
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);

        process.handleLifecycleEvent(Lifecycle.Event.ON_START);
        assertTrue(MyApp.getIsMusicPlaying());
        // While a theme player is running, a second start is refused and returns false.
        assertFalse("one player at a time", MyApp.startPlayingMusic(TestSupport.app()));
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        assertFalse(MyApp.getIsMusicPlaying());
        // Back before the stopped player's release is due: that player is released, the new one plays on.
        MediaPlayer stopped = TestSupport.music();
        process.handleLifecycleEvent(Lifecycle.Event.ON_START);
        // Idling the main looper for 100 ms lets the delayed release of the stopped player run; it
        // must reach END while the player started by this ON_START stays STARTED.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(stopped).getState());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(TestSupport.music()).getState());
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);

        // commit writes the setting before the next lifecycle event reads it; with CONF_MUSIC set
        // to "OFF" the ON_START starts no player.
        TestSupport.prefs().edit().putString("CONF_MUSIC", "OFF").commit();
        process.handleLifecycleEvent(Lifecycle.Event.ON_START);
        assertFalse(MyApp.getIsMusicPlaying());
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
    }

    @Test
    public void soundEffectsPlayUnlessSoundsAreOff() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        TestSupport.startScout(100, 100);
        CareActions care = Robolectric.buildActivity(CareActions.class).setup().get();
        shadowOf((ListView) care.findViewById(R.id.lvActions)).performItemClick(1);
        // care is assigned again below, so the lambda captures this effectively final copy; await
        // polls because the player may be created after the click returns.
        CareActions playing = care;
        assertTrue(TestSupport.await(() -> playing.mp != null));

        // Both settings are committed before a new CareActions is built, so the new activity reads
        // them; after the same click and a settle, no player exists.
        TestSupport.prefs().edit().putString("CONF_SOUNDS", "OFF").putString("CARE_TIME", "0").commit();
        care = Robolectric.buildActivity(CareActions.class).setup().get();
        shadowOf((ListView) care.findViewById(R.id.lvActions)).performItemClick(1);
        TestSupport.settle();
        assertNull(care.mp);
    }

    @Test
    public void theReminderAlarmPostsOneNotificationThatOpensMain() throws Exception {
        TestSupport.startScout(100, 100);
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // Item 0 is a meal, which schedules the reminder; sending the alarm's PendingIntent and
        // settling runs the receiver as the alarm would.
        shadowOf((ListView) main.findViewById(R.id.lvMain)).performItemClick(0);
        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        TestSupport.settle();

        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("sctlgnd_channel_05", notification.getChannelId());
        assertEquals("Scout Legend", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your scout is hungry. Come and feed your scout!", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("android.resource://com.ralsavo.android.scoutlegend/2131427331",
                notifications.getNotificationChannel("sctlgnd_channel_05").getSound().toString());
        // The content intent must reopen Main and mark the start as coming from a notification.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Main.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("com.ralsavo.android.scoutlegend.fromNotification", false));
        // With sounds turned off later, the next reminder makes no sound.
        TestSupport.prefs().edit().putString("CONF_SOUNDS", "OFF").commit();
        // The receiver is called directly with an empty intent; the first notification's channel
        // must then report no sound.
        new OnAlarmReceiver().onReceive(main, new Intent());
        notification = shadowOf(notifications).getAllNotifications().get(0);
        assertNull(notifications.getNotificationChannel(notification.getChannelId()).getSound());
        // Android 13 and later ask the user for POST_NOTIFICATIONS themselves only for a target of 32 or lower.
        assertTrue(main.getApplicationInfo().targetSdkVersion <= 32);
    }

    @Test
    public void aChangeAsksForABackupOfTheGameData() throws Exception {
        TestSupport.startScout(1000, 1000);
        // The tent picture goes to a closed port; the item click is a purchase, and await polls
        // until the backup shadow records changed data.
        MyApp.getConstants().PRFX_TENT_BCK = "http://127.0.0.1:9/tent";
        Tent tent = Robolectric.buildActivity(Tent.class).setup().get();
        tent.findViewById(R.id.imgViewItem).performClick();
        assertTrue(TestSupport.await(() -> shadowOf(new BackupManager(tent)).isDataChanged()));
    }

    @Test
    public void withoutPlayGamesTheRoomsSkipEventsAndAchievements() throws Exception {
        TestSupport.startScout(1000, 1000);
        MyApp.getConstants().PRFX_BACKPACK_BCK = "http://127.0.0.1:9/backpack";
        Backpack backpack = Robolectric.buildActivity(Backpack.class).setup().get();
        // The sleep and settle give any sign-in attempt time to finish; with no signed-in account,
        // events and achievement steps must return quietly and a purchase must still be stored.
        Thread.sleep(200);
        TestSupport.settle();
        assertNull(GoogleSignIn.getLastSignedInAccount(backpack));
        backpack.submitEvent("event");
        backpack.achievementSetSteps("achievement", 1);
        backpack.findViewById(R.id.imgViewItem).performClick();
        assertEquals("1", TestSupport.prefs().getString("BACKPACK_ID", null));
    }

    @Test
    public void adsAreForPlayersWithAScoutWhoBoughtNoPointsLately() {
        // Ads need a scout and no recent point purchase: the cutoff lies between 30 and 31 days of
        // 86400000 ms each, and declaring the TV feature turns ads off again.
        MyApp.loadConstants();
        assertFalse(MyApp.isEligibleToShowAds());
        TestSupport.startScout(100, 100);
        assertTrue(MyApp.isEligibleToShowAds());
        long now = System.currentTimeMillis();
        TestSupport.prefs().edit().putString("IAP_USER", "1").putString("LAST_IAP_TIME", Long.toString(now - 30 * 86400000L)).commit();
        assertFalse(MyApp.isEligibleToShowAds());
        TestSupport.prefs().edit().putString("LAST_IAP_TIME", Long.toString(now - 31 * 86400000L)).commit();
        assertTrue(MyApp.isEligibleToShowAds());
        shadowOf(TestSupport.app().getPackageManager()).setSystemFeature("com.google.android.tv", true);
        assertFalse(MyApp.isEligibleToShowAds());
    }
}

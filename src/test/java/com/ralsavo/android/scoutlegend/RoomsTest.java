/*
 * Robolectric tests of the four rooms: buying items, the point shortfall that opens the store, the
 * egg that cracks and hatches into a trophy, D-pad and touch focus, sharing a picture through the
 * media provider, the downloaded room picture with its layers, and the rewarded video. The rooms
 * keep their progress in shared preferences as strings, such as the bought items as a bit set
 * under the room's key, which the tests write to set up a case and read back to check it. Each
 * test opens fresh activities, so a reopened room reads only what was stored.
 */
package com.ralsavo.android.scoutlegend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.MobileAds;
import com.ralsavo.android.util.LayeredImageView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class RoomsTest {

    /**
     * Runs before each test, so every room's picture download goes to the closed port unless a
     * test sets its own host.
     */
    @Before
    public void noPictureHost() {
        // The picture host cannot be reached here; a closed port on this machine fails at once.
        Constants constants = MyApp.getConstants();
        constants.PRFX_BEACH_BCK = constants.PRFX_BACKPACK_BCK = constants.PRFX_CAMP_BCK = constants.PRFX_TENT_BCK = "http://127.0.0.1:9/room";
    }

    /**
     * Creates, starts and resumes a fresh activity of the given room.
     */
    private static <T extends Activity> T open(Class<T> room) {
        return Robolectric.buildActivity(room).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void buyingTheNextItemInEachRoomStoresTheSceneIdAndScore() throws Exception {
        // Each row gives the room, the preference holding its bought items, and the name of the
        // item offered when only item 1 is owned.
        Object[][] rooms = {{Beach.class, "BEACH_ID", "Beach mat"}, {Backpack.class, "BACKPACK_ID", "Towel"},
                {Camp.class, "CAMP_ID", "Saw"}, {Tent.class, "TENT_ID", "Big ball"}};
        for (Object[] room : rooms) {
            // The price is the whole score; a score spent down to 0 stays 0.
            TestSupport.startScout(99, 1000);
            // With only bit value 1 owned, the next item costs 99, the whole score; buying it sets
            // the next bit, so 1 becomes 3 and the score 0.
            TestSupport.prefs().edit().putString((String) room[1], "1").commit();
            @SuppressWarnings("unchecked")
            Activity activity = open((Class<? extends Activity>) room[0]);
            assertTrue(text(activity, R.id.lblItem).startsWith(room[2] + "\nPrice: 99"));
            activity.findViewById(R.id.imgViewItem).performClick();
            assertEquals("3", TestSupport.prefs().getString((String) room[1], null));
            assertEquals(0, TestSupport.score());
            assertEquals(room[2] + " bought. Thank you!", ShadowToast.getTextOfLatestToast());
            // The bought item joins the list in the second help text, after a comma.
            assertTrue(text(activity, R.id.lblHelp2).contains(", " + room[2]));
            assertEquals("Points: 0", text(activity, R.id.lblStatus));
        }
    }

    @Test
    @Config(qualifiers = "land")
    public void inLandscapeTheRoomHasNoVideo() throws Exception {
        TestSupport.startScout(1000, 1000);
        Beach beach = open(Beach.class);
        TestSupport.settle();
        assertNull(beach.findViewById(R.id.imgViewVideo));
        beach.findViewById(R.id.imgViewItem).performClick();
        assertEquals("1", TestSupport.prefs().getString("BEACH_ID", null));
    }

    @Test
    public void theStoreHidesAfterTheFifteenthItem() {
        TestSupport.startScout(5000, 5000);
        // 16383 is 2^14 − 1, the first fourteen items owned; buying the fifteenth makes 32767
        // (2^15 − 1) and costs 1499, taking 5000 to 3501, after which the item, its label and the
        // coin are hidden.
        TestSupport.prefs().edit().putString("CAMP_ID", "16383").commit();
        Camp camp = open(Camp.class);
        camp.findViewById(R.id.imgViewItem).performClick();
        assertEquals("32767", TestSupport.prefs().getString("CAMP_ID", null));
        assertEquals(3501, TestSupport.score());
        assertEquals(View.GONE, camp.findViewById(R.id.imgViewItem).getVisibility());
        assertEquals(View.GONE, camp.findViewById(R.id.lblItem).getVisibility());
        assertEquals(View.GONE, camp.findViewById(R.id.imgViewCoin).getVisibility());
    }

    @Test
    public void theThirdShortfallInARowOpensTheStore() throws Exception {
        TestSupport.startScout(10, 10);
        TestSupport.prefs().edit().putString("BEACH_ID", "1").commit();
        Beach beach = open(Beach.class);
        View item = beach.findViewById(R.id.imgViewItem);
        // A score of 10 cannot buy the beach mat: the first click shows a toast and an animation,
        // the second opens nothing, and the third opens the store.
        item.performClick();
        assertEquals("Not enough points to buy Beach mat.", ShadowToast.getTextOfLatestToast());
        assertNotNull(item.getAnimation());
        item.performClick();
        assertNull(shadowOf(beach).getNextStartedActivity());
        item.performClick();
        Intent store = shadowOf(beach).getNextStartedActivity();
        assertEquals("com.ralsavo.android.scoutlegend.IAPActivity", store.getComponent().getClassName());
        // The shortfall store start carries its own source, sets NEP_COUNT back to "0" and buys
        // nothing; a coin click opens the store with the plain source.
        assertEquals("NEP-GenericLocation", store.getStringExtra("source"));
        assertEquals("0", TestSupport.prefs().getString("NEP_COUNT", null));
        assertEquals("1", TestSupport.prefs().getString("BEACH_ID", null));

        beach.findViewById(R.id.imgViewCoin).performClick();
        assertEquals("GenericLocation", shadowOf(beach).getNextStartedActivity().getStringExtra("source"));
    }

    @Test
    public void anEggCracksThreeTimesThenHatches() throws Exception {
        TestSupport.startScout(1000, 1000);
        Beach beach = open(Beach.class);
        View egg = beach.findViewById(R.id.imgViewEgg);
        // A new egg shows one time in six.
        for (int i = 0; i < 500 && egg.getVisibility() != View.VISIBLE; i++) beach.drawEgg();
        assertEquals(View.VISIBLE, egg.getVisibility());

        // The first crack records the beach as "102", the value an egg of an unknown room is moved
        // to, awards 50 points and stores the trophy the egg will hatch.
        egg.performClick();
        assertEquals("1", TestSupport.prefs().getString("CRACK_STATUS", null));
        assertEquals("102", TestSupport.prefs().getString("CRACK_LOCATION_ID", null));
        assertEquals(1050, TestSupport.score());
        long trophyId = Long.parseLong(TestSupport.prefs().getString("CRACK_TROPHY_ID", null));

        egg.performClick(); // too early
        // 60 minutes to wait, counted in whole minutes plus one.
        assertTrue(ShadowToast.getTextOfLatestToast().matches("Please wait 6[01] minutes\\."));
        assertEquals("1", TestSupport.prefs().getString("CRACK_STATUS", null));

        // backdateCrack(n) puts the last crack n hours and one second in the past, enough for the
        // next crack; cracks 2 and 3 each add 50, from 1050 to 1150.
        for (int crack = 1; crack <= 2; crack++) {
            backdateCrack(crack);
            egg.performClick();
            assertEquals(Integer.toString(crack + 1), TestSupport.prefs().getString("CRACK_STATUS", null));
        }
        assertEquals(1150, TestSupport.score());

        // The egg shows only in the room of its first crack.
        assertEquals(View.GONE, open(Backpack.class).findViewById(R.id.imgViewEgg).getVisibility());

        backdateCrack(3);
        // The fourth click hatches: the trophy id moves to TROPHY_STATUS, both crack values return
        // to "0", points are added and the trophy steps view exists.
        egg.performClick();
        assertEquals(Long.toString(trophyId), TestSupport.prefs().getString("TROPHY_STATUS", null));
        assertEquals("0", TestSupport.prefs().getString("CRACK_STATUS", null));
        assertEquals("0", TestSupport.prefs().getString("CRACK_TROPHY_ID", null));
        assertTrue(TestSupport.score() > 1150);
        assertNotNull(beach.findViewById(R.id.imgViewTrophySteps));
    }

    /**
     * For example, crackStatus 2 gives now minus 7,201,000 ms, stored as the last crack time.
     */
    private static void backdateCrack(int crackStatus) {
        long hoursAgo = System.currentTimeMillis() - crackStatus * 3600 * 1000L - 1000;
        TestSupport.prefs().edit().putString("CRACK_TIME", Long.toString(hoursAgo)).commit();
    }

    @Test
    public void anEggOfAnUnknownRoomMovesToTheBeach() {
        TestSupport.startScout(1000, 1000);
        // Location "7" is not a room; opening the beach rewrites it to "102", shows the egg and
        // describes it with its crack count.
        TestSupport.prefs().edit().putString("CRACK_STATUS", "1").putString("CRACK_TROPHY_ID", "2")
                .putString("CRACK_LOCATION_ID", "7").putString("CRACK_TIME", Long.toString(System.currentTimeMillis())).commit();
        Beach beach = open(Beach.class);
        assertEquals("102", TestSupport.prefs().getString("CRACK_LOCATION_ID", null));
        View egg = beach.findViewById(R.id.imgViewEgg);
        assertEquals(View.VISIBLE, egg.getVisibility());
        assertEquals("An egg with green dots (1 cracks)", egg.getContentDescription().toString());
    }

    @Test
    public void theDpadMovesBetweenMenuItemCoinAndEgg() {
        TestSupport.startScout(1000, 1000);
        Tent tent = open(Tent.class);
        View menu = tent.findViewById(R.id.btnMenu);
        View item = tent.findViewById(R.id.imgViewItem);
        View egg = tent.findViewById(R.id.imgViewEgg);
        // The egg starts hidden and is shown before the last key, when down from the item must
        // reach it.
        egg.setVisibility(View.GONE);
        press(menu, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(item.isFocused());
        press(item, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(tent.findViewById(R.id.imgViewCoin).isFocused());
        press(item, KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(menu.isFocused());
        egg.setVisibility(View.VISIBLE);
        press(item, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(egg.isFocused());
        // A tap opens the store and takes the focus, so the outline shows in touch mode too.
        View coin = tent.findViewById(R.id.imgViewCoin);
        long now = SystemClock.uptimeMillis();
        // A touch down and up at (1, 1), inside the coin, must both give it the focus and start
        // the store.
        coin.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        coin.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        assertTrue(coin.isFocused());
        assertEquals(IAPActivity.class.getName(), shadowOf(tent).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shareWritesThePictureThatTheProviderServes() throws Exception {
        TestSupport.startScout(1000, 1000);
        Backpack backpack = open(Backpack.class);
        // Sharing starts a chooser around a send intent whose stream is a media provider URI under
        // img/ named after the room.
        backpack.findViewById(R.id.imgViewShare).performClick();
        Intent chooser = shadowOf(backpack).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri picture = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(picture.toString().startsWith("content://com.ralsavo.android.scoutlegend.media/img/ScoutLegend_Backpack_"));

        // The provider is set up only here; the shared file must be readable through it, while a
        // path outside img/ is refused with IllegalArgumentException.
        Robolectric.setupContentProvider(MediaContentProvider.class, MediaContentProvider.AUTHORITY);
        ContentResolver resolver = backpack.getContentResolver();
        try (InputStream file = resolver.openInputStream(picture)) {
            assertTrue(file.read() >= 0);
        }
        try {
            resolver.openFileDescriptor(Uri.parse("content://com.ralsavo.android.scoutlegend.media/other/x.png"), "r");
            fail("only img/ is served");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void theRoomPictureIsDownloadedOnceAndTheBeachAnimatesOverIt() throws Exception {
        // A local server on a free port serves a 566 by 340 PNG of one colour and counts requests;
        // two visits to the beach must make only one request.
        Bitmap served = Bitmap.createBitmap(566, 340, Bitmap.Config.ARGB_8888);
        served.eraseColor(Color.rgb(30, 144, 255));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        served.compress(Bitmap.CompressFormat.PNG, 100, out);
        byte[] png = out.toByteArray();
        AtomicInteger requests = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        try {
            MyApp.getConstants().PRFX_BEACH_BCK = "http://127.0.0.1:" + server.getAddress().getPort() + "/beach";
            TestSupport.startScout(1000, 1000);
            for (int visit = 0; visit < 2; visit++) {
                Beach beach = open(Beach.class);
                View picture = beach.findViewById(R.id.locationView1);
                // Polls up to 100 settles, since the picture arrives from a background download.
                for (int i = 0; i < 100 && picture.getBackground() == null; i++) TestSupport.settle();
                assertTrue(picture.getBackground() instanceof BitmapDrawable);
                // The frame drawn over the picture lets it show (left of the animations).
                Bitmap drawn = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
                picture.draw(new Canvas(drawn));
                assertEquals(Color.rgb(30, 144, 255), drawn.getPixel(picture.getWidth() / 10, picture.getHeight() / 2));
                // layers is private, so reflection reads it; three layers are drawn over the
                // picture.
                Field layers = LayeredImageView.class.getDeclaredField("layers");
                layers.setAccessible(true);
                assertEquals(3, ((List<?>) layers.get(picture)).size());
            }
            assertEquals(1, requests.get());
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void aRewardedVideoAddsItsRewardAndHidesTheButton() throws Exception {
        // Each media source lasts 200 ms; the theme is started by hand after clearing the flag, so
        // one player is known to play before the ad.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        TestSupport.prefs().edit().putString("CONF_SOUNDS", "OFF").commit();
        TestSupport.startScout(1000, 1000);
        MyApp.setIsMusicPlaying(false);
        MyApp.startPlayingMusic(TestSupport.app());
        Beach beach = open(Beach.class);
        TestSupport.settle();
        View video = beach.findViewById(R.id.imgViewVideo);
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals("Watch a video: +25 points", text(beach, R.id.lblVideo));

        MediaPlayer beforeTheAd = TestSupport.music();
        // Watching adds 25 points to score and XP (1000 to 1025), stores the earn time and stops
        // the theme while the ad is up.
        video.performClick();
        TestSupport.settle();
        assertEquals(1025, TestSupport.score());
        assertEquals("1025", TestSupport.prefs().getString("XP", null));
        assertNotNull(TestSupport.prefs().getString("LAST_REWARD_AD_EARN_TIME", null));
        assertFalse(MyApp.getIsMusicPlaying());
        // After the ad's on-screen time the button hides and the theme restarts with a new player,
        // the old one released.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MobileAds.AD_ON_SCREEN_MILLIS));
        assertEquals(View.GONE, video.getVisibility());
        // The theme stopped for the ad is released; one new player plays after it.
        assertTrue(MyApp.getIsMusicPlaying());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(beforeTheAd).getState());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(TestSupport.music()).getState());

        // Within REWARD_ADS_EARN_DELAY_SECONDS no video is offered.
        Beach again = open(Beach.class);
        TestSupport.settle();
        assertEquals(View.GONE, again.findViewById(R.id.imgViewVideo).getVisibility());
        // Stops the theme started above so it does not play on after this test.
        MyApp.stopPlayingMusic();
    }

    /**
     * Sends only a key-down event to the view; no key-up follows.
     */
    private static void press(View view, int keyCode) {
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }
}

/*
 * Drives each game screen under Robolectric and checks its text, its toasts and what it writes to
 * the preferences that TestSupport seeds and reads. Most tests call TestSupport.startScout before
 * opening a screen, because a screen reads the scout, score and XP from those preferences when it
 * is created. When a screen finishes an action it posts a delayed return to Main, and
 * screenOpenedAfter advances the main looper to run it. The last test loops over eleven screens
 * and checks that every options menu entry and the home button start the expected screen.
 */
package com.ralsavo.android.scoutlegend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.billingclient.api.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * setup() runs create, start and resume, so views exist and onCreate has already read the
     * preferences. Each call gives a new instance, which is how a test sees state that an earlier
     * screen wrote.
     */
    private static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /**
     * The view is cast to TextView, so the id must name a TextView or a subclass such as Button.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs the delayed return that the screens post, and gives the screen it opened. */
    private static String screenOpenedAfter(Activity activity, long millis) {
        // idleFor moves the paused main looper forward by millis and runs every task that falls
        // due. If the screen posted a longer delay, its return has not run yet and the method
        // gives null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Intent next = shadowOf(activity).getNextStartedActivity();
        // getNextStartedActivity consumes the intent it returns. The result is the name relative
        // to the package, e.g. ".Main", or null if nothing was started.
        return next == null ? null : next.getComponent().getShortClassName();
    }

    @Test
    public void careActionsAwardPointsThenCountDown() {
        // This open comes before startScout, so no CHAR_ID is stored and only the no-scout status
        // shows.
        assertEquals("No scout yet", text(open(CareActions.class), R.id.lblStatus));

        TestSupport.startScout(100, 100);
        CareActions care = open(CareActions.class);
        ListView list = care.findViewById(R.id.lvActions);
        // The adapter has 17 rows: the 15 care actions and 2 further rows.
        assertEquals(15 + 2, list.getAdapter().getCount());
        assertEquals("No care action yet", text(care, R.id.lblStatus));
        assertEquals("Ready for a care action!", text(care, R.id.lblCountdown));
        assertTrue(text(care, R.id.lblHelp).startsWith("Each care action gives your scout 5 points."));

        // The click runs the action at position 1, and idle() runs the work it posted. Score and
        // XP both go from 100 to 105, since each action gives 5 points.
        shadowOf(list).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(105, TestSupport.score());
        assertEquals("105", TestSupport.prefs().getString("XP", null));
        assertNotNull(TestSupport.prefs().getString("CARE_TIME", null));
        String actionId = TestSupport.prefs().getString("LAST_ACTION_ID", null);
        assertTrue(text(care, R.id.lblStatus).startsWith("Last care: "));
        // Right after an action the countdown starts at the full four-minute wait.
        assertEquals("Please wait 4 min 0 s", text(care, R.id.lblCountdown));
        assertNotNull(care.findViewById(R.id.imgViewActionSteps));

        // A second action inside the wait is refused with a toast. The score stays 105 and
        // LAST_ACTION_ID is unchanged, so a refusal writes nothing.
        shadowOf(list).performItemClick(2);
        assertEquals("Please wait 4 minutes.", ShadowToast.getTextOfLatestToast());
        assertEquals(105, TestSupport.score());
        assertEquals(actionId, TestSupport.prefs().getString("LAST_ACTION_ID", null));
    }

    @Test
    public void clothesStoreSellsClothesThenTheirPieces() {
        TestSupport.startScout(798, 1000);
        ClothesStore store = open(ClothesStore.class);
        ViewGroup grid = store.findViewById(R.id.buttonLayout);
        // Four rows of two options, each an image, its label and its mark.
        assertEquals(24, grid.getChildCount());
        // Each option takes three children, so option n has its image at 3n and its label at 3n +
        // 1. Child 1 is option 0's label, child 7 is option 2's label (boots) and child 9 is
        // option 3's image (sneakers).
        assertEquals("Buy\nWorking clothes: 299 points", ((TextView) grid.getChildAt(1)).getText().toString());
        assertEquals("Locked\nBoots: 499 points", ((TextView) grid.getChildAt(7)).getText().toString());

        // The refusal leaves the score at 798, which the later check of 798 − 299 = 499 depends
        // on.
        grid.getChildAt(9).performClick(); // sneakers need the scout uniform first
        assertEquals("Not enough points to buy Sneakers.", ShadowToast.getTextOfLatestToast());
        grid.getChildAt(0).performClick(); // working clothes
        // Buying marks the clothes as owned and also puts them on, through COSTUME_ID.
        assertEquals("1", TestSupport.prefs().getString("CLOTHES_STATUS", null));
        assertEquals("1", TestSupport.prefs().getString("COSTUME_ID", null));
        assertEquals(499, TestSupport.score());
        assertEquals("bought. Thank you!", ShadowToast.getTextOfLatestToast());
        // After a purchase the store goes back to Main within 1000 ms.
        assertEquals(".Main", screenOpenedAfter(store, 1000));

        // A new store instance shows the owned state read from preferences, and a second click on
        // the owned item only repeats that state in a toast.
        store = open(ClothesStore.class);
        grid = store.findViewById(R.id.buttonLayout);
        assertEquals("Working clothes: already bought", ((TextView) grid.getChildAt(1)).getText().toString());
        grid.getChildAt(0).performClick();
        assertEquals("Working clothes: already bought", ShadowToast.getTextOfLatestToast());
        // Boots cost 499, so 499 − 499 leaves a score of 0, and SHOES_STATUS becomes "1".
        grid.getChildAt(6).performClick(); // boots
        assertEquals("1", TestSupport.prefs().getString("SHOES_STATUS", null));
        assertEquals(0, TestSupport.score());
        // A score spent down to 0 stays 0.
        assertEquals("Points: 0", text(open(ClothesStore.class), R.id.lblStatus));
    }

    @Test
    public void theWardrobeDressesOnlyInOwnedCostumes() {
        TestSupport.startScout(100, 100);
        // commit() writes synchronously, so the wardrobe created on the next line sees the owned
        // and worn costume.
        TestSupport.prefs().edit().putString("CLOTHES_STATUS", "1").putString("COSTUME_ID", "1").commit();
        CostumeList wardrobe = open(CostumeList.class);
        ListView list = wardrobe.findViewById(R.id.lvCostumes);
        // The second row is the costume that is worn, and it is set in bold italic.
        TextView worn = list.getChildAt(1).findViewById(R.id.lblOptionName);
        assertEquals("Work costume", worn.getText().toString());
        assertEquals(Typeface.BOLD_ITALIC, worn.getTypeface().getStyle());

        // Trying to wear an unowned costume only gives a toast, and COSTUME_ID stays "1".
        shadowOf(list).performItemClick(2);
        assertEquals("You do not own the Scout costume yet: buy it in the clothes store.", ShadowToast.getTextOfLatestToast());
        assertEquals("1", TestSupport.prefs().getString("COSTUME_ID", null));

        // The status changes after the screen was created, yet the next click succeeds. So
        // ownership is read from preferences when the item is clicked.
        TestSupport.prefs().edit().putString("CLOTHES_STATUS", "3").commit();
        shadowOf(list).performItemClick(2);
        assertEquals("2", TestSupport.prefs().getString("COSTUME_ID", null));
        assertEquals(".Main", screenOpenedAfter(wardrobe, 1000));
    }

    @Test
    public void theTrophyListShowsEveryCharacterAndTheTutorialOnce() {
        TestSupport.startScout(100, 700);
        TrophyList trophies = open(TrophyList.class);
        assertEquals("XP: 700", text(trophies, R.id.lblStatus));
        // The list has 24 characters plus 2 further rows.
        assertEquals(24 + 2, ((ListView) trophies.findViewById(R.id.lvTrophyList)).getAdapter().getCount());
        assertTrue(text(trophies, R.id.lblHelp).startsWith("Find eggs"));
        // Opening the list stores the tutorial as played, so the flag survives to later openings.
        assertTrue(TestSupport.prefs().getBoolean("TUTORIAL_MINI_PLAYED", false));
    }

    @Test
    public void settingsRenameCodesTogglesAndReset() {
        TestSupport.startScout(100, 100);
        Settings settings = open(Settings.class);
        assertEquals("Scout name: Nicole", text(settings, R.id.lblStatus));
        EditText name = settings.findViewById(R.id.txtName);
        Button save = settings.findViewById(R.id.btnSave);

        // An empty name starts no screen within 1000 ms, so nothing moves to Main.
        name.setText("");
        save.performClick();
        assertNull(screenOpenedAfter(settings, 1000));

        name.setText("Nico");
        // A non-empty name is stored under NEW_NAME, and the screen returns to Main.
        save.performClick();
        assertEquals("Nico", TestSupport.prefs().getString("NEW_NAME", null));
        assertEquals(".Main", screenOpenedAfter(settings, 1000));

        name.setText("$*$258$*$");
        // This text is handled as a code, not as a name. The score drops from 100 to 50, and the
        // feed and care times are both written.
        save.performClick();
        assertEquals(50, TestSupport.score());
        // LAST_FEED_TIME holds epoch milliseconds as a string, and it must fall within the last
        // minute.
        assertTrue(System.currentTimeMillis() - Long.parseLong(TestSupport.prefs().getString("LAST_FEED_TIME", null)) < 60000);
        assertNotNull(TestSupport.prefs().getString("CARE_TIME", null));

        name.setText("fc097-pnnt-ki");
        // The gift code adds 8500, taking the score from 50 to 8550. Saving the same code again
        // gives the expired toast and leaves the score unchanged, so a code pays once.
        save.performClick();
        assertEquals(8550, TestSupport.score());
        save.performClick();
        assertEquals("This gift card has expired.", ShadowToast.getTextOfLatestToast());
        assertEquals(8550, TestSupport.score());

        ToggleButton sounds = settings.findViewById(R.id.tgglSounds);
        sounds.performClick();
        assertEquals("OFF", TestSupport.prefs().getString("CONF_SOUNDS", null));
        // Music is flagged as playing first, so the toggle has something to stop. Afterwards MyApp
        // reports that it is not playing.
        MyApp.setIsMusicPlaying(true);
        ((ToggleButton) settings.findViewById(R.id.tgglMusic)).performClick();
        assertEquals("OFF", TestSupport.prefs().getString("CONF_MUSIC", null));
        assertFalse(MyApp.getIsMusicPlaying());

        settings = open(Settings.class);
        settings.findViewById(R.id.btnReset).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TestSupport.prefs().contains("CHAR_ID"));
        settings.findViewById(R.id.btnReset).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("{}", TestSupport.prefs().getAll().toString());
        assertEquals(".Main", screenOpenedAfter(settings, 1000));
        assertEquals("No scout yet", text(open(Main.class), R.id.lblStatus));
    }

    @Test
    public void aboutShowsTheVersionAndOpensThePrivacyPolicy() {
        About about = open(About.class);
        assertEquals("Version 3.27.1", text(about, R.id.lblVersion));
        // The privacy button starts an ACTION_VIEW intent for the constant's address.
        about.findViewById(R.id.btnPrivacyPolicy).performClick();
        Intent web = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(MyApp.getConstants().PRIVACY_POLICY_URL, web.getDataString());
    }

    @Test
    public void theStoreSellsNothingWithoutBillingAndProvisionsAConsumedPurchase() throws Exception {
        TestSupport.startScout(100, 100);
        IAPActivity store = open(IAPActivity.class);
        // settle() gives the billing setup's threads time and runs what they post. Without a
        // billing service no prices load, so the currency label is empty and the buy button is
        // disabled.
        TestSupport.settle();
        assertTrue(text(store, R.id.lblStatus).startsWith("Get points"));
        assertEquals("", text(store, R.id.lblCurrency1));
        assertFalse(store.findViewById(R.id.btnPurchase1).isEnabled());
        // Tapping a coin image plays the in-app tutorial and stores it as played.
        store.findViewById(R.id.imgViewCoin2).performClick();
        assertTrue(TestSupport.prefs().getBoolean("TUTORIAL_IAP_PLAYED", false));

        // The purchase comes from its JSON fields (product, state 1, token) with an empty
        // signature.
        Purchase purchase = new Purchase("{\"productId\":\"5500points\",\"purchaseState\":1,\"purchaseToken\":\"token\"}", "");
        // Consuming credits 5500 to both score and XP: 100 + 5500 = 5600. It also marks the user
        // as a buyer, stores the time, and returns to Main within 200 ms.
        store.processConsumeResult(purchase, "token");
        assertEquals(5600, TestSupport.score());
        assertEquals("5600", TestSupport.prefs().getString("XP", null));
        assertEquals("1", TestSupport.prefs().getString("IAP_USER", null));
        assertNotNull(TestSupport.prefs().getString("LAST_IAP_TIME", null));
        assertEquals(".Main", screenOpenedAfter(store, 200));

        // Cancel takes no view, so null is passed, and it also returns to Main.
        store.onBtnCancelClicked(null);
        assertEquals(".Main", screenOpenedAfter(store, 200));
    }

    @Test
    public void everyMenuEntryOpensItsScreen() {
        TestSupport.startScout(100, 100);
        // The screens, menu entries and opened names form parallel arrays, so index i of entries
        // must match index i of opened.
        Class<?>[] screens = {Main.class, CareActions.class, ClothesStore.class, CostumeList.class, Camp.class, Tent.class,
                Beach.class, Backpack.class, TrophyList.class, Settings.class, About.class};
        int[] entries = {R.id.main, R.id.actions, R.id.clothesstore, R.id.costumelist, R.id.camp, R.id.tent,
                R.id.beach, R.id.backpack, R.id.trophylist, R.id.account, R.id.about};
        String[] opened = {".Main", ".CareActions", ".ClothesStore", ".CostumeList", ".Camp", ".Tent",
                ".Beach", ".Backpack", ".TrophyList", ".Settings", ".About"};
        for (Class<?> screen : screens) {
            @SuppressWarnings("unchecked")
            Activity activity = open((Class<? extends Activity>) screen);
            RoboMenu menu = new RoboMenu(activity);
            // The menu is filled directly into a RoboMenu so its 11 entries can be counted.
            activity.onCreateOptionsMenu(menu);
            assertEquals(11, menu.size());
            for (int i = 0; i < entries.length; i++) {
                // Each selection must be handled (return true). Since getNextStartedActivity
                // consumes the intent, each check sees only that entry's start, and the screen's
                // name labels any failure.
                assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(entries[i])));
                assertEquals(screen.getSimpleName(), opened[i], shadowOf(activity).getNextStartedActivity().getComponent().getShortClassName());
            }
            assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
            Intent home = shadowOf(activity).getNextStartedActivity();
            assertEquals(".Main", home.getComponent().getShortClassName());
            // Home starts Main with FLAG_ACTIVITY_CLEAR_TOP, so any activities above an existing
            // Main are cleared.
            assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        }
    }
}

/*
 * Runs the beach location screen: on each resume it reads the active scout's start time, score, XP
 * and beach stage from shared preferences, then draws the egg, the stage's background with looping
 * water, buoy and flag animations, and the next item offered in the beach store. Tapping the item,
 * or pressing D-pad center on it, reloads the stored values, checks that the score covers the
 * price, saves the new stage and the reduced score, updates achievements, and redraws through
 * loadUser. The D-pad listener and OnBtnMenuDpadDown move focus between the menu button, the item,
 * the egg and the coin for non-touch navigation.
 */
package com.ralsavo.android.scoutlegend;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.ralsavo.android.babyadopter.entities.Item;
import com.ralsavo.android.scoutlegend.entities.Scout;
import com.ralsavo.android.util.ParticleDirection;

import java.util.concurrent.Callable;

public class Beach extends GenericLocation {

    private ImageView imgViewItem;
    private TextView lblStatus;
    private TextView lblHelp2;
    private TextView lblItem;
    Scout currentScout;
    /**
     * Stage of the beach scene, parsed from the BEACH_ID preference; it picks the background file
     * and, through Utils.custLog, the store item to offer.
     */
    private int currentBeachId = 0;
    //region Listeners
    private final View.OnClickListener ImgViewItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            purchaseItem();
        }
    };
    /**
     * Handles each direction only on ACTION_DOWN and returns true so the key is consumed; any
     * other key returns false, leaving default handling in place.
     */
    private final View.OnKeyListener ImgViewItemKeyListener = new View.OnKeyListener() {
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                purchaseItem();
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
                btnMenu.requestFocus();
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
                imgViewCoin.requestFocus();
                return true;
            }
            // Down goes to the egg when it is shown, otherwise to the coin.
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (imgViewEgg.getVisibility() == View.VISIBLE)
                    imgViewEgg.requestFocus();
                else
                    imgViewCoin.requestFocus();
                return true;
            }
            return false;
        }
    };
    //endregion

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lblStatus = (TextView) super.findViewById(R.id.lblStatus);
        TextView lblHelp1 = (TextView) super.findViewById(R.id.lblHelp1);
        lblHelp2 = (TextView) super.findViewById(R.id.lblHelp2);
        lblItem = (TextView) super.findViewById(R.id.lblItem);
        // The view is found as the project's own ImageView type and kept through the Android
        // ImageView field.
        imgViewItem = (com.ralsavo.android.util.ImageView) super.findViewById(R.id.imgViewItem);
        imgViewItem.setOnClickListener(ImgViewItemClickListener);
        imgViewItem.setOnKeyListener(ImgViewItemKeyListener);
        // Made focusable so the item can take D-pad focus and receive the key listener's events.
        imgViewItem.setFocusable(true);
        lblHelp1.setText(String.format(getString(R.string.roomblurb), getString(R.string.strBeach)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // State is reloaded on every resume, so changes saved elsewhere show up when the user
        // comes back to this screen.
        loadUser();
    }

    @Override
    public void loadUser() {
        super.loadUser();
        super.setCurrentActivity(this);
        locationArr = MyApp.getConstants().getLocationList();
        currentLocation = super.getLocationById(MyApp.getConstants().DEFAULT_LOCATION_ID);
        SharedPreferences sharedPrefs = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
        // Without a stored scout, only a status text, the first background file and a toast are
        // shown; the no-op callback means no animations are added and the store is not drawn.
        if (!sharedPrefs.contains("CHAR_ID")) {
            lblStatus.setText(getString(R.string.noscout));
            super.setLocationImageWithUrl(MyApp.getConstants().PRFX_BEACH_BCK + "0.jpg", new Callable<Void>() {
                @Override
                public Void call() {
                    return null;
                }
            });
            Toast.makeText(this, getString(R.string.noscout), Toast.LENGTH_SHORT).show();
        } else {
            String charId = sharedPrefs.getString("CHAR_ID", "0");
            String startTime = sharedPrefs.getString("START_TIME", "0");
            String score = sharedPrefs.getString("SCORE", "0");
            String xp = sharedPrefs.getString("XP", "0");
            String beachId = sharedPrefs.getString("BEACH_ID", "0");
            // A scout whose id or start time is still "0" leaves the screen as it is, with no
            // status, egg or store drawn.
            if (charId.equals("0") || startTime.equals("0")) {
                return;
            }
            // The stored values are strings, so a non-numeric value makes Integer.parseInt or
            // Long.parseLong throw NumberFormatException.
            currentScout = super.getScoutById(Integer.parseInt(charId));
            // A missing score starts at 3, and XP falls back to the score when it has no stored
            // value.
            currentScore = 3;
            if (sharedPrefs.contains("SCORE"))
                currentScore = Integer.parseInt(score);
            currentXp = currentScore;
            if (!xp.equals("0"))
                currentXp = Integer.parseInt(xp);
            long startTimeInMillis = Long.parseLong(startTime);
            lblStatus.setText(String.format(getString(R.string.currentscorexpoints), currentScore));
            currentAge = new Utils().getAge(startTimeInMillis, "day");
            currentBeachId = Integer.parseInt(beachId);
            super.drawEgg();
            drawLocationSection();
            drawLocationStoreSection();
            playSoundsAsync(R.raw.bckg_beach);
            btnMenu.requestFocus();
        }
    }

    /**
     * Repeats the preference parsing of loadUser without touching any view, so purchaseItem prices
     * against the score as currently stored rather than the value read at the last resume.
     */
    private void loadFreshPrefs() {
        SharedPreferences sharePrefs = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
        String charId = sharePrefs.getString("CHAR_ID", "0");
        String startTime = sharePrefs.getString("START_TIME", "0");
        String score = sharePrefs.getString("SCORE", "0");
        String xp = sharePrefs.getString("XP", "0");
        String beachId = sharePrefs.getString("BEACH_ID", "0");
        if (charId.equals("0") || startTime.equals("0")) {
            return;
        }
        currentScout = super.getScoutById(Integer.parseInt(charId));
        currentScore = 3;
        if (sharePrefs.contains("SCORE"))
            currentScore = Integer.parseInt(score);
        currentXp = currentScore;
        if (!xp.equals("0"))
            currentXp = Integer.parseInt(xp);
        long startTimeInMillis = Long.parseLong(startTime);
        currentAge = new Utils().getAge(startTimeInMillis, "day");
        currentBeachId = Integer.parseInt(beachId);
    }

    /**
     * Called for a D-pad down press on the menu button; the item takes priority over the egg, and
     * if neither is visible focus stays where it is.
     */
    @Override
    public void OnBtnMenuDpadDown() {
        if (imgViewItem.getVisibility() == View.VISIBLE)
            imgViewItem.requestFocus();
        else if (imgViewEgg.getVisibility() == View.VISIBLE) {
            imgViewEgg.requestFocus();
        }
    }

    public void drawLocationSection() {
        // The background file name is the prefix plus the stage, e.g. stage 3 gives the prefix
        // followed by "3.jpg"; the callback is what installs the animations, so they are added
        // only when setLocationImageWithUrl invokes it.
        super.setLocationImageWithUrl(MyApp.getConstants().PRFX_BEACH_BCK + currentBeachId + ".jpg", new Callable<Void>() {
            @Override
            public Void call() {
                setLocationBackgroundAnimation();
                return null;
            }
        });
        // An empty string means the current stage lists no items, which switches the help text to
        // the no-items message.
        String containedItems = super.getItemsNamesFromItemListBySceneId(MyApp.getConstants().getBeachItemList(), currentBeachId);
        if (containedItems.length() > 0)
            lblHelp2.setText(String.format(getString(R.string.roomcontainsitems), getString(R.string.strBeach), containedItems));
        else
            lblHelp2.setText(String.format(getString(R.string.roomnoitems), getString(R.string.strBeach)));
    }

    /**
     * Bounds are given in dp and multiplied by the screen density; at density 2.0 the water
     * rectangle (276, 110, 376, 190) becomes (552, 220, 752, 380) in pixels.
     */
    private void setLocationBackgroundAnimation() {
        Resources res = MyApp.getContext().getResources();
        float scale = res.getDisplayMetrics().density;
        // Runs before the three animations below are added, each in its own slot index 0, 1 and 2.
        super.removeLocationAnimation();
        //Water animation
        AnimationDrawable aniDrwRes1 = new AnimationDrawable();
        // Not one-shot, so every animation loops: water every 3 × 400 = 1200 ms, buoy every 6 ×
        // 200 = 1200 ms.
        aniDrwRes1.setOneShot(false);
        Drawable frame1 = res.getDrawable(R.drawable.beach_water_anim1);
        Drawable frame2 = res.getDrawable(R.drawable.beach_water_anim2);
        Drawable frame3 = res.getDrawable(R.drawable.beach_water_anim3);
        aniDrwRes1.addFrame(frame1, 400);
        aniDrwRes1.addFrame(frame2, 400);
        aniDrwRes1.addFrame(frame3, 400);
        aniDrwRes1.setBounds(
                (int) (276 * scale),
                (int) (110 * scale),
                (int) (376 * scale),
                (int) (190 * scale)
        );
        super.addLocationAnimation(aniDrwRes1, 0);
        // Buoy animation
        AnimationDrawable aniDrwRes2 = new AnimationDrawable();
        aniDrwRes2.setOneShot(false);
        Drawable frame11 = res.getDrawable(R.drawable.beach_buoy_anim1);
        Drawable frame12 = res.getDrawable(R.drawable.beach_buoy_anim2);
        Drawable frame13 = res.getDrawable(R.drawable.beach_buoy_anim3);
        Drawable frame14 = res.getDrawable(R.drawable.beach_buoy_anim4);
        Drawable frame15 = res.getDrawable(R.drawable.beach_buoy_anim5);
        Drawable frame16 = res.getDrawable(R.drawable.beach_buoy_anim6);
        aniDrwRes2.addFrame(frame11, 200);
        aniDrwRes2.addFrame(frame12, 200);
        aniDrwRes2.addFrame(frame13, 200);
        aniDrwRes2.addFrame(frame14, 200);
        aniDrwRes2.addFrame(frame15, 200);
        aniDrwRes2.addFrame(frame16, 200);
        aniDrwRes2.setBounds(
                (int) (216 * scale),
                (int) (97 * scale),
                (int) (316 * scale),
                (int) (177 * scale));
        super.addLocationAnimation(aniDrwRes2, 1);
        // Flag animation
        AnimationDrawable aniDrwRes3 = new AnimationDrawable();
        aniDrwRes3.setOneShot(false);
        Drawable frame21 = res.getDrawable(R.drawable.beach_flag_anim1);
        Drawable frame22 = res.getDrawable(R.drawable.beach_flag_anim2);
        Drawable frame23 = res.getDrawable(R.drawable.beach_flag_anim3);
        Drawable frame24 = res.getDrawable(R.drawable.beach_flag_anim4);
        Drawable frame25 = res.getDrawable(R.drawable.beach_flag_anim5);
        Drawable frame26 = res.getDrawable(R.drawable.beach_flag_anim6);
        Drawable frame27 = res.getDrawable(R.drawable.beach_flag_anim7);
        Drawable frame28 = res.getDrawable(R.drawable.beach_flag_anim8);
        Drawable frame29 = res.getDrawable(R.drawable.beach_flag_anim9);
        aniDrwRes3.addFrame(frame21, 325);
        aniDrwRes3.addFrame(frame22, 325);
        aniDrwRes3.addFrame(frame23, 325);
        aniDrwRes3.addFrame(frame24, 325);
        aniDrwRes3.addFrame(frame25, 325);
        aniDrwRes3.addFrame(frame26, 325);
        aniDrwRes3.addFrame(frame27, 325);
        aniDrwRes3.addFrame(frame28, 325);
        // The last flag frame is held for 1000 ms instead of 325, so a full flag cycle takes 8 ×
        // 325 + 1000 = 3600 ms.
        aniDrwRes3.addFrame(frame29, 1000);
        aniDrwRes3.setBounds(
                (int) (491 * scale),
                (int) (4 * scale),
                (int) (591 * scale),
                (int) (84 * scale));
        super.addLocationAnimation(aniDrwRes3, 2);
    }

    public void drawLocationStoreSection() {
        // The store shows an item only while the stage is below the id of the last beach item;
        // once it is reached, the item label, image and coin are hidden.
        if (currentBeachId < MyApp.getConstants().getBeachItemList()[MyApp.getConstants().getBeachItemList().length - 1].getId()) {
            int level = currentBeachId + 1;
            final Utils utils = new Utils();
            // The item index is derived from stage + 1 through Utils.custLog with 2 as the second
            // argument, the same mapping purchaseItem uses, so the item shown is the one bought.
            int currentId = utils.custLog(level, 2);
            Item item = MyApp.getConstants().getBeachItemList()[currentId];
            String lblItemText = item.getName() + "\n" + getString(R.string.price) + ": " + item.getPrice();
            lblItem.setText(lblItemText);
            Drawable dimg = ContextCompat.getDrawable(MyApp.getContext(), item.getResId());
            imgViewItem.setImageDrawable(dimg);
            imgViewItem.setContentDescription(lblItemText);
            Animation scaleAnim1 = AnimationUtils.loadAnimation(MyApp.getContext(), R.anim.scale_img_item);
            imgViewItem.startAnimation(scaleAnim1);
            // A hatch or crack hint on the egg takes precedence over the hint on an affordable
            // item; at most one hand is shown.
            if (imgViewEgg.getVisibility() == View.VISIBLE && super.isEggReadyForCrackOrHatch()) {
                // Posted so the position is read after layout, when getWidth and getHeight return
                // real sizes; the hand is placed horizontally centred and one view-height above
                // the view's top.
                imgViewEgg.post(new Runnable() {
                    @Override
                    public void run() {
                        int xPos = utils.getRelativeLeft(imgViewEgg) + imgViewEgg.getWidth() / 2;
                        int yPos = utils.getRelativeTop(imgViewEgg) - imgViewEgg.getHeight();
                        showHand(currentScout, xPos, yPos);
                    }
                });

            } else if (currentScore >= item.getPrice()) {
                imgViewItem.post(new Runnable() {
                    @Override
                    public void run() {
                        int xPos = utils.getRelativeLeft(imgViewItem) + imgViewItem.getWidth() / 2;
                        int yPos = utils.getRelativeTop(imgViewItem) - imgViewItem.getHeight();
                        showHand(currentScout, xPos, yPos);
                    }
                });
            }
            super.setCoinVisibility(View.VISIBLE);
        } else {
            lblItem.setVisibility(View.GONE);
            imgViewItem.setVisibility(View.GONE);
            super.setCoinVisibility(View.GONE);
        }
    }

    /**
     * Example: with a stored score of 12 and an item priced 5, the new score 7 is saved and the
     * stage moves forward by the item's id; with a score of 4 the result is −1, so nothing is
     * saved and the failure sound, shake and feedback follow.
     */
    private void purchaseItem() {
        loadFreshPrefs();
        int level = currentBeachId + 1;
        Utils utils = new Utils();
        int mappedId = utils.custLog(level, 2);
        // An index beyond the item list makes a press do nothing at all.
        if (mappedId < MyApp.getConstants().getBeachItemList().length) {
            Item currentItem = MyApp.getConstants().getBeachItemList()[mappedId];
            int totalPrice = currentItem.getPrice();
            int newSceneId = currentBeachId + currentItem.getId();
            int newScore = currentScore - totalPrice;
            if (newScore >= 0) {
                SharedPreferences sharedPrefs = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putString("BEACH_ID", Integer.toString(newSceneId));
                editor.putString("SCORE", Integer.toString(newScore));
                // apply updates the in-memory preferences at once, so the loadUser call below
                // already reads the new stage and score even though the disk write is
                // asynchronous.
                editor.apply();
                // Achievement steps are set to index + 1; index 4 sets both achievements to 5,
                // while index 9 or more updates only the kite achievement.
                if (mappedId < 9)
                    super.achievementSetSteps(getString(R.string.achievement_volleyball_net_beach), mappedId + 1);
                super.achievementSetSteps(getString(R.string.achievement_kite_beach), mappedId + 1);
                backupDataAsync();
                playSoundsAsync(R.raw.generic_success);
                Toast.makeText(this, currentItem.getName() + " " + getString(R.string.purchasedSuccessfully), Toast.LENGTH_SHORT).show();
                super.showParticlesView(R.drawable.star, ParticleDirection.Disperse, 100, 100);
                // Rereads the saved values and redraws the background, egg and store for the new
                // stage.
                loadUser();
            } else {
                playSoundsAsync(R.raw.generic_failure);
                Animation shake = AnimationUtils.loadAnimation(MyApp.getContext(), R.anim.shake);
                imgViewItem.startAnimation(shake);
                super.showNEPFeedback(currentItem.getName());
            }
        }
    }
}

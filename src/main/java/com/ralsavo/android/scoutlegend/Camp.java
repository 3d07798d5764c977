/*
 * Shows a camp-type room and sells its items one at a time, in list order. onResume calls
 * loadUser, which uses loadFreshPrefs to read the scout, score, XP, age and scene id from shared
 * preferences, then draws the egg, the room picture with the names of the items it holds, and the
 * next item with its price. A click or D-pad center on the item runs purchaseItem, which reads the
 * preferences again, stores the lowered score and the scene id plus the item's id, and calls
 * loadUser again to redraw. Tent reuses all of this by overriding the six protected getters.
 */
package com.ralsavo.android.scoutlegend;

import android.content.SharedPreferences;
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

/**
 * The camp, a room like the beach: its scene id (CAMP_ID) holds the bits of the items bought.
 * Tent is the same room over its own location, items, picture and sound.
 */
public class Camp extends GenericLocation {

    /**
     * The next item for sale; it takes clicks, keys and focus, and is hidden once the last item is
     * bought.
     */
    private ImageView imgViewItem;
    private TextView lblStatus;
    private TextView lblHelp2;
    private TextView lblItem;
    /**
     * The scout read by loadFreshPrefs, passed to showHand when the pointing hand is drawn.
     */
    Scout currentScout;
    /**
     * Sum of the ids of the items bought in this room, as stored under getScenePrefsKey(); 0 means
     * nothing bought. With item ids 1 and 2, buying both gives 3.
     */
    private int currentSceneId = 0;

    /**
     * The id loadUser looks up in the location list; Tent returns 105 and overrides each of these
     * six getters.
     */
    protected int getLocationId() { return 104; }
    protected String getScenePrefsKey() { return "CAMP_ID"; }
    protected Item[] getItemList() { return MyApp.getConstants().getCampItemList(); }
    protected String getPicturePrefix() { return MyApp.getConstants().PRFX_CAMP_BCK; }
    protected int getRoomNameResId() { return R.string.strCamp; }
    protected int getBackgroundSoundResId() { return R.raw.bckg_camp; }

    private final View.OnClickListener ImgViewItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            purchaseItem();
        }
    };
    private final View.OnKeyListener ImgViewItemKeyListener = new View.OnKeyListener() {
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only key-down events act, so one press does not run twice for its down and up
            // events; false leaves other keys and the up event to the default handling.
            if (event.getAction() != KeyEvent.ACTION_DOWN)
                return false;
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                purchaseItem();
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                btnMenu.requestFocus();
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                imgViewCoin.requestFocus();
                return true;
            }
            // Down goes to the egg when it is visible, otherwise to the coin.
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                if (imgViewEgg.getVisibility() == View.VISIBLE)
                    imgViewEgg.requestFocus();
                else
                    imgViewCoin.requestFocus();
                return true;
            }
            return false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lblStatus = (TextView) super.findViewById(R.id.lblStatus);
        TextView lblHelp1 = (TextView) super.findViewById(R.id.lblHelp1);
        lblHelp2 = (TextView) super.findViewById(R.id.lblHelp2);
        lblItem = (TextView) super.findViewById(R.id.lblItem);
        imgViewItem = (com.ralsavo.android.util.ImageView) super.findViewById(R.id.imgViewItem);
        imgViewItem.setOnClickListener(ImgViewItemClickListener);
        imgViewItem.setOnKeyListener(ImgViewItemKeyListener);
        imgViewItem.setFocusable(true);
        // The blurb names the room through getRoomNameResId, so Tent's screen names the tent.
        lblHelp1.setText(String.format(getString(R.string.roomblurb), getString(getRoomNameResId())));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The room is reloaded on every resume, so score changes made on other screens show up
        // here.
        loadUser();
    }

    @Override
    public void loadUser() {
        // The base load runs first; the location list and current location are set after it.
        super.loadUser();
        super.setCurrentActivity(this);
        locationArr = MyApp.getConstants().getLocationList();
        currentLocation = super.getLocationById(getLocationId());
        SharedPreferences sharedPrefs = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
        // Without a chosen scout the room shows its empty picture (scene 0) and a notice, and
        // loadFreshPrefs is never reached.
        if (!sharedPrefs.contains("CHAR_ID")) {
            lblStatus.setText(getString(R.string.noscout));
            // The callable passed to setLocationImageWithUrl does nothing; no step follows the
            // picture here.
            super.setLocationImageWithUrl(getPicturePrefix() + "0.jpg", new Callable<Void>() {
                public Void call() { return null; }
            });
            Toast.makeText(this, getString(R.string.noscout), Toast.LENGTH_SHORT).show();
            return;
        }
        // A scout id or start time of "0" leaves the screen as it is.
        if (!loadFreshPrefs())
            return;
        lblStatus.setText(String.format(getString(R.string.currentscorexpoints), currentScore));
        // The egg comes before the store section, which checks the egg's visibility and readiness.
        super.drawEgg();
        drawLocationSection();
        drawLocationStoreSection();
        playSoundsAsync(getBackgroundSoundResId());
        btnMenu.requestFocus();
    }

    /**
     * Reads the scout, score, XP, age and scene id; false when no scout has started.
     */
    private boolean loadFreshPrefs() {
        SharedPreferences sharedPrefs = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
        // Every value is stored as a string and parsed below; a value that is not a number makes
        // parseInt throw.
        String charId = sharedPrefs.getString("CHAR_ID", "0");
        String startTime = sharedPrefs.getString("START_TIME", "0");
        String score = sharedPrefs.getString("SCORE", "0");
        String xp = sharedPrefs.getString("XP", "0");
        String sceneId = sharedPrefs.getString(getScenePrefsKey(), "0");
        if (charId.equals("0") || startTime.equals("0"))
            return false;
        currentScout = super.getScoutById(Integer.parseInt(charId));
        // A missing SCORE counts as 3; a stored one, even "0", is used as it is.
        currentScore = 3;
        if (sharedPrefs.contains("SCORE"))
            currentScore = Integer.parseInt(score);
        // XP follows the score unless a non-zero XP is stored: SCORE "12" with no XP gives
        // currentXp 12, and a stored XP of "0" is also replaced by the score.
        currentXp = currentScore;
        if (!xp.equals("0"))
            currentXp = Integer.parseInt(xp);
        // Age in days since START_TIME, the millisecond time Main writes when the scout is chosen.
        currentAge = new Utils().getAge(Long.parseLong(startTime), "day");
        currentSceneId = Integer.parseInt(sceneId);
        return true;
    }

    @Override
    public void OnBtnMenuDpadDown() {
        if (imgViewItem.getVisibility() == View.VISIBLE)
            imgViewItem.requestFocus();
        else if (imgViewEgg.getVisibility() == View.VISIBLE)
            imgViewEgg.requestFocus();
    }

    public void drawLocationSection() {
        // The picture name is the prefix plus the scene id, so each set of bought items has its
        // own picture: scene id 5 loads the prefix followed by "5.jpg".
        super.setLocationImageWithUrl(getPicturePrefix() + currentSceneId + ".jpg", new Callable<Void>() {
            public Void call() { return null; }
        });
        String roomName = getString(getRoomNameResId());
        // An empty name list picks the no-items text.
        String containedItems = super.getItemsNamesFromItemListBySceneId(getItemList(), currentSceneId);
        if (containedItems.length() > 0)
            lblHelp2.setText(String.format(getString(R.string.roomcontainsitems), roomName, containedItems));
        else
            lblHelp2.setText(String.format(getString(R.string.roomnoitems), roomName));
    }

    public void drawLocationStoreSection() {
        // With a last item id of 8, any scene id of 8 or more ends the sale, and the early return
        // keeps the index below from being computed.
        Item[] itemList = getItemList();
        // Once the last item is bought the item, its label and the coin are hidden.
        if (currentSceneId >= itemList[itemList.length - 1].getId()) {
            lblItem.setVisibility(View.GONE);
            imgViewItem.setVisibility(View.GONE);
            super.setCoinVisibility(View.GONE);
            return;
        }
        final Utils utils = new Utils();
        // The item shown sits at the index custLog gives for the scene id plus one and 2, the same
        // index purchaseItem uses, so the item drawn is the one a click buys.
        Item item = itemList[utils.custLog(currentSceneId + 1, 2)];
        String lblItemText = item.getName() + "\n" + getString(R.string.price) + ": " + item.getPrice();
        lblItem.setText(lblItemText);
        Drawable dimg = ContextCompat.getDrawable(MyApp.getContext(), item.getResId());
        imgViewItem.setImageDrawable(dimg);
        imgViewItem.setContentDescription(lblItemText);
        imgViewItem.startAnimation(AnimationUtils.loadAnimation(MyApp.getContext(), R.anim.scale_img_item));
        // The hand points at the egg when it waits to crack or hatch, else at an affordable item.
        final View handTarget;
        if (imgViewEgg.getVisibility() == View.VISIBLE && super.isEggReadyForCrackOrHatch())
            handTarget = imgViewEgg;
        else if (currentScore >= item.getPrice())
            handTarget = imgViewItem;
        else
            handTarget = null;
        if (handTarget != null) {
            // Posted so the size and position are read on a later pass of the UI thread, after the
            // views just changed are laid out.
            handTarget.post(new Runnable() {
                public void run() {
                    // The hand is centred on the target and one target height above it: left 100,
                    // width 80, top 300 and height 80 give 140 and 220.
                    int xPos = utils.getRelativeLeft(handTarget) + handTarget.getWidth() / 2;
                    int yPos = utils.getRelativeTop(handTarget) - handTarget.getHeight();
                    showHand(currentScout, xPos, yPos);
                }
            });
        }
        // The coin is shown whenever an item is for sale.
        super.setCoinVisibility(View.VISIBLE);
    }

    private void purchaseItem() {
        // Preferences are read again so the price is checked against the stored score, not the one
        // drawn earlier.
        if (!loadFreshPrefs())
            return;
        Item[] itemList = getItemList();
        int index = new Utils().custLog(currentSceneId + 1, 2);
        // When the index runs past the list no item is left for sale and the click does nothing.
        if (index >= itemList.length)
            return;
        Item currentItem = itemList[index];
        // Score 10 and price 4 leave 6 and the purchase goes through; price 12 would leave -2 and
        // takes the failure path. A score equal to the price is allowed and leaves 0.
        int newScore = currentScore - currentItem.getPrice();
        if (newScore >= 0) {
            SharedPreferences.Editor editor = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE).edit();
            // Adding the item's id sets its bit in the scene id, which picks the next room picture
            // and the next item for sale.
            editor.putString(getScenePrefsKey(), Integer.toString(currentSceneId + currentItem.getId()));
            editor.putString("SCORE", Integer.toString(newScore));
            // apply updates the in-memory preferences at once, so loadUser below already reads the
            // new score and scene id.
            editor.apply();
            backupDataAsync();
            playSoundsAsync(R.raw.generic_success);
            Toast.makeText(this, currentItem.getName() + " " + getString(R.string.purchasedSuccessfully), Toast.LENGTH_SHORT).show();
            super.showParticlesView(R.drawable.star, ParticleDirection.Disperse, 100, 100);
            // Redraws the whole room: status, egg, picture, item names and the next item.
            loadUser();
        } else {
            playSoundsAsync(R.raw.generic_failure);
            Animation shake = AnimationUtils.loadAnimation(MyApp.getContext(), R.anim.shake);
            imgViewItem.startAnimation(shake);
            // Nothing is stored: the item shakes and the base class feedback names it.
            super.showNEPFeedback(currentItem.getName());
        }
    }
}

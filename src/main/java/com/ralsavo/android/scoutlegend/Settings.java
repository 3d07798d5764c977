/*
 * Runs the settings screen, where the user can rename the saved scout, type special codes that
 * change the score or the care and feed times, switch sound and music on or off, and wipe all
 * saved data. All state lives as strings in one private SharedPreferences file named by
 * MyApp.getConstants().PREFS_NAME. onCreate restores the toggles, and onResume reads the scout
 * record to show its name and animated picture. The save path re-reads the file before it writes.
 * Actions that change game data return to Main after a one-second delay, and the options menu
 * opens other screens by class name.
 */
package com.ralsavo.android.scoutlegend;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ralsavo.android.scoutlegend.entities.Scout;

import java.util.Date;
import java.util.Locale;

public class Settings extends Activity
{
    String currentCharName = "";
    /**
     * Age of the scout, set in loadUser from the stored start timestamp through Utils.getAge with
     * the unit argument "day".
     */
    int currentAge = 0;
    /**
     * Base value for the score-changing codes in renameScout; it is refreshed by loadUser and
     * loadFreshPrefs and keeps its old value when the stored ids are "0".
     */
    int currentScore = 0;
    /**
     * Feed and care timestamps in milliseconds, set by loadFreshPrefs only when the stored string
     * is not "0".
     */
    long previousFeedTime = 0;
    long previousCareTime = 0;
    /**
     * Set to true by loadFreshPrefs once GIFT_CARD_TIME_369 holds a value; nothing here sets it
     * back to false while the activity lives.
     */
    boolean isGiftCardExpired = false;

    private TextView lblStatus;
    private EditText txtName;
    private ImageView imgViewScout;
    private ToggleButton tgglSounds;
    private ToggleButton tgglMusic;
    private final String TAG = "SCTLGND - Settings";

    /**
     * Goes through the overridden openOptionsMenu below, so the menu also opens on xlarge screens.
     */
    private final View.OnClickListener ButtonMenuClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Settings.this.openOptionsMenu();
        }
    };

    /**
     * All Save handling, plain names and the two codes alike, happens in renameScout.
     */
    private View.OnClickListener ButtonSaveClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            renameScout();
        }
    };

    private final View.OnClickListener ButtonResetClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            showResetPrompt();
        }
    };

    private final View.OnClickListener ToggleSoundsClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The toggle is stored as the string "ON" or "OFF"; onCreate treats any value other
            // than exactly "OFF" as on.
            String soundsStatus;
            if (Settings.this.tgglSounds.isChecked())
            {
                soundsStatus = "ON";
            }
            else
            {
                soundsStatus = "OFF";
            }

            SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("CONF_SOUNDS", soundsStatus);
            // apply() commits to memory at once and writes to disk in the background, so the toast
            // below does not wait on storage.
            editor.apply();
            Toast.makeText(Settings.this, String.format(Locale.US, Settings.this.getString(R.string.soundsX), soundsStatus), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Unlike the sounds toggle, this one also starts or stops playback at once, besides saving
     * CONF_MUSIC.
     */
    private final View.OnClickListener ToggleMusicClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            String musicStatus;
            if (Settings.this.tgglMusic.isChecked())
            {
                musicStatus = "ON";
                editor.putString("CONF_MUSIC", "ON");
                editor.apply();
                MyApp.startPlayingMusic(MyApp.getContext());
            }
            else
            {
                musicStatus = "OFF";
                editor.putString("CONF_MUSIC", "OFF");
                editor.apply();
                MyApp.stopPlayingMusic();
            }

            Toast.makeText(Settings.this, String.format(Locale.US, Settings.this.getString(R.string.musicX), musicStatus), Toast.LENGTH_SHORT).show();
        }
    };

    /** Standard activity life cycle. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Window features must be requested before any content is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_OPTIONS_PANEL);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings);

        lblStatus = (TextView)findViewById(R.id.lblStatus);

        Button btnMenu = (Button)findViewById(R.id.btnMenu);
        btnMenu.setOnClickListener(ButtonMenuClickListener);
        // Each control is made focusable so it can be reached with key or D-pad navigation;
        // txtName requests focus after btnMenu, so it makes the later claim.
        btnMenu.setFocusable(true);
        btnMenu.requestFocus();

        txtName = (EditText)findViewById(R.id.txtName);
        txtName.setFocusable(true);
        txtName.requestFocus();

        imgViewScout = (ImageView)findViewById(R.id.imgViewScout);
        imgViewScout.setFocusable(true);

        Button btnSave = (Button)findViewById(R.id.btnSave);
        btnSave.setOnClickListener(ButtonSaveClickListener);
        btnSave.setFocusable(true);

        tgglSounds = (ToggleButton)findViewById(R.id.tgglSounds);
        tgglSounds.setOnClickListener(ToggleSoundsClickListener);
        tgglSounds.setFocusable(true);

        tgglMusic = (ToggleButton)findViewById(R.id.tgglMusic);
        tgglMusic.setOnClickListener(ToggleMusicClickListener);
        tgglMusic.setFocusable(true);

        Button btnReset = (Button)findViewById(R.id.btnReset);
        btnReset.setOnClickListener(ButtonResetClickListener);
        btnReset.setFocusable(true);

        // Constants must be loaded before the getConstants() call a few lines down, and before the
        // listeners and loadUser read PREFS_NAME.
        MyApp.loadConstants();
        // Keeps the soft keyboard hidden on entry even though txtName asked for focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
        // Both toggles default to checked, so a missing key, for example right after a reset,
        // shows them as on.
        tgglSounds.setChecked(true);
        String curSounds = settings.getString("CONF_SOUNDS", "ON");
        if (curSounds.equals("OFF")) tgglSounds.setChecked(false);

        tgglMusic.setChecked(true);
        String curMusic = settings.getString("CONF_MUSIC", "ON");
        if (curMusic.equals("OFF")) tgglMusic.setChecked(false);
    }

    /** Standard activity life cycle. */
    @Override
    protected void onPause()
    {
        super.onPause();

    }

    /** Standard activity life cycle. */
    @Override
    protected void onResume()
    {
        super.onResume();

        // Loading here rather than in onCreate refreshes the name and picture each time the user
        // comes back to this screen.
        loadUser();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        try
        {
            // The frame animation can only run once the window has focus. If the background is
            // missing or is not an AnimationDrawable, the cast or call throws and is silently
            // ignored.
            AnimationDrawable frameAnimation = (AnimationDrawable)imgViewScout.getBackground();
            if (hasFocus)
            {
                frameAnimation.start();
            }
            else
            {
                frameAnimation.stop();
            }
        }
        catch (Exception ignored)
        {

        }
    }

    @Override
    public void openOptionsMenu()
    {
        // The shared Configuration object is changed for the duration of the super call and then
        // restored, so the rest of the app sees the real screen size afterwards.
        Configuration config = getResources().getConfiguration();

        // Menu does not open on xlarge screens, so temporarily report a large screen
        if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE)
        {
            int originalScreenLayout = config.screenLayout;

            config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
            super.openOptionsMenu();
            config.screenLayout = originalScreenLayout;
        }
        else
        {
            super.openOptionsMenu();
        }
    }

    /**
     * Shows the saved scout's name and costume. With no CHAR_ID it shows the noscout text and
     * toast. With CHAR_ID or START_TIME equal to "0" it leaves the label as the layout sets it.
     */
    private void loadUser()
    {
        SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
        if (!settings.contains("CHAR_ID"))
        {
            lblStatus.setText(getString(R.string.noscout));
            Toast.makeText(Settings.this, getString(R.string.noscout), Toast.LENGTH_SHORT).show();
            return;
        }

        String savedStartTime = settings.getString("START_TIME", "0");
        String savedCharId = settings.getString("CHAR_ID", "0");
        String scoreString = settings.getString("SCORE", "0");
        String costumeId = settings.getString("COSTUME_ID", "0");
        String hasShoes = settings.getString("SHOES_STATUS", "0");
        String hasHat = settings.getString("HAT_STATUS", "0");
        String hasAccessory = settings.getString("ACC_STATUS", "0");
        String newName = settings.getString("NEW_NAME", "");

        if (!savedCharId.equals("0") && !savedStartTime.equals("0"))
        {
            // A missing score is shown as 3; a stored "0" stays 0.
            currentScore = 3;
            if (settings.contains("SCORE"))
            {
                currentScore = Integer.parseInt(scoreString);
            }

            Scout userScout = getScoutById(Integer.parseInt(savedCharId));
            long startTimeStamp = Long.parseLong(savedStartTime);

            String charName = userScout.getName();

            // A non-empty NEW_NAME, written by renameScout, replaces the scout's built-in name on
            // the label.
            if (newName.length() > 0)
            {
                charName = newName;
            }

            lblStatus.setText(getString(R.string.currentcharname) + ": " + charName);

            Utils util = new Utils();
            currentAge = util.getAge(startTimeStamp, "day");

            // Every costume value is stored as a string and parsed to int here before drawing.
            drawCurrentScout(userScout, Integer.parseInt(costumeId), Integer.parseInt(hasShoes), Integer.parseInt(hasHat), Integer.parseInt(hasAccessory));
        }
    }

    /**
     * Re-reads the score, timestamps and gift-card state without touching the UI. renameScout
     * calls it first so the codes act on the latest stored values rather than those loaded at
     * onResume.
     */
    private void loadFreshPrefs()
    {
        SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, 0);

        String savedCharId = settings.getString("CHAR_ID", "0");
        String savedStartTime = settings.getString("START_TIME", "0");
        String savedFeedTime = settings.getString("LAST_FEED_TIME", "0");
        String scoreString = settings.getString("SCORE", "0");
        String savedCareTime = settings.getString("CARE_TIME", "0");
        String newName = settings.getString("NEW_NAME", "");
        // GIFT_CARD_TIME_369 holds the millisecond time the gift card was redeemed; any value
        // other than "0" marks it as used.
        String codeUsed = settings.getString("GIFT_CARD_TIME_369", "0");

        if (!savedCharId.equals("0") && !savedStartTime.equals("0"))
        {
            // Same rule as in loadUser: a missing score becomes 3.
            currentScore = 3;
            if (settings.contains("SCORE"))
            {
                currentScore = Integer.parseInt(scoreString);
            }

            Scout userScout = getScoutById(Integer.parseInt(savedCharId));
            long startTimeStamp = Long.parseLong(savedStartTime);

            if (!savedFeedTime.equals("0"))
            {
                previousFeedTime = Long.parseLong(savedFeedTime);
            }

            if (!savedCareTime.equals("0"))
            {
                previousCareTime = Long.parseLong(savedCareTime);
            }

            if (!codeUsed.equals("0"))
            {
                isGiftCardExpired = true;
            }
        }
    }

    /**
     * costumeId is treated as a bit mask, and each has* value as the set of costume bits that own
     * that item. For example, costumeId 4 and hasHat 6 give 4 & 6 = 4, so gotHat is 1, while
     * hasShoes 3 gives 0. The resource name then reads char_<scoutId>_4_0_1_<acc>. costumeId 0
     * always yields all-zero flags.
     */
    private void drawCurrentScout(Scout currentScout, int costumeId, int hasShoes, int hasHat, int hasAccessory)
    {
        try
        {
            Resources res = getResources();

            int gotShoes = (hasShoes & costumeId) > 0 ? 1 : 0;
            int gotHat = (hasHat & costumeId) > 0 ? 1 : 0;
            int gotAccessory = (hasAccessory & costumeId) > 0 ? 1 : 0;

            // getIdentifier returns 0 when no resource has that name, and setBackgroundResource(0)
            // removes the background.
            int resourceId = res.getIdentifier(String.format(Locale.US,"char_%d_%d_%d_%d_%d", currentScout.getId(), costumeId, gotShoes, gotHat, gotAccessory), "layout", getPackageName());
            imgViewScout.setBackgroundResource(resourceId);
        }
        catch (Exception e)
        {
            Log.e(TAG, "Exception in drawCurrentScout", e);
        }
    }

    private void showResetPrompt()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(String.format(getString(R.string.resetPromptTitle), getString(R.string.appName)));
        builder.setIcon(R.drawable.icon);
        builder.setMessage(getString(R.string.resetPromptBlurb));

        builder.setPositiveButton(getString(R.string.yes),
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // clear() removes every key, including CONF_SOUNDS and CONF_MUSIC, so the
                        // toggles fall back to on and loadUser finds no CHAR_ID next time.
                        dialog.cancel();

                        SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.clear();
                        editor.apply();

                        goToMain();
                    }
                });

        builder.setNegativeButton(getString(R.string.no),
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.cancel();
                    }
                });

        // show alert dialog
        if (!isFinishing())
        {
            builder.show();
        }
    }

    /**
     * Linear search over the constants' scout list, stopping at the first matching id; it returns
     * null when no scout has that id.
     */
    private Scout getScoutById(int id)
    {
        Scout[] list = MyApp.getConstants().getScoutList();
        Scout result = null;

        for (int i = 0; i < list.length; i++)
        {
            Scout scout = list[i];

            if (scout.getId() == id)
            {
                result = scout;
                break;
            }
        }

        return result;
    }

    /**
     * The typed text is checked against the reset-times code and then the gift-card code, and only
     * other text becomes the new name. Empty input does nothing, and all three paths end in
     * goToMain except the expired-card branch.
     */
    private void renameScout()
    {
        loadFreshPrefs();

        String newName = txtName.getText().toString();

        if (newName.length() > 0)
        {

            if (newName.equals(MyApp.getConstants().RESET_TIMES_CODE))
            {
                // Reset the current care/feed times and deduct the reset cost from the score
                int newScore = currentScore - MyApp.getConstants().RESET_TIMES_COST;
                // Feed and care times both get the same current instant.
                Date currentDate = new Date();
                long newFeedTime = currentDate.getTime();
                long newCareTime = currentDate.getTime();

                SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("LAST_FEED_TIME", Long.toString(newFeedTime));
                editor.putString("CARE_TIME", Long.toString(newCareTime));
                editor.putString(MyApp.getConstants().PREFS_SCORE, Integer.toString(newScore));
                editor.apply();
                Toast.makeText(Settings.this, "Command processed.", Toast.LENGTH_SHORT).show();
                goToMain();
            }
            else if (newName.equals(MyApp.getConstants().GIFT_CARD_CODE))
            {
                // The card can be redeemed once: after this branch writes GIFT_CARD_TIME_369,
                // loadFreshPrefs marks it expired on later tries until a full reset clears the
                // file.
                if (!isGiftCardExpired)
                {
                    // For example, a score of 10 with a GIFT_CARD_VALUE of 5 stores 15.
                    int newScore = currentScore + MyApp.getConstants().GIFT_CARD_VALUE;
                    Date currentDate = new Date();
                    long timeWhenUsed = currentDate.getTime();

                    SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, 0);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("GIFT_CARD_TIME_369", Long.toString(timeWhenUsed));
                    editor.putString(MyApp.getConstants().PREFS_SCORE, Integer.toString(newScore));
                    editor.apply();

                    Toast.makeText(Settings.this, getString(R.string.commandprocessed), Toast.LENGTH_LONG).show();

                    goToMain();
                }
                else
                {
                    Toast.makeText(Settings.this, getString(R.string.cardexpired), Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                // Stored as NEW_NAME, which loadUser shows in place of the scout's own name; the
                // text itself is echoed in the toast.
                editor.putString("NEW_NAME", newName);
                editor.apply();
                Toast.makeText(Settings.this, newName, Toast.LENGTH_SHORT).show();
                goToMain();
            }
        }
    }

    /**
     * Finishes this screen and then starts Main by its class name inside this package, so Settings
     * is not left on the back stack.
     */
    private final Runnable goToMainRunnable = new Runnable()
    {
        public void run()
        {
            Settings.this.finish();
            Intent intent = new Intent();
            intent.setClassName(getPackageName(), getPackageName() + ".Main");
            startActivity(intent);
        }
    };

    private void goToMain()
    {
        // A Handler created with no argument binds to the calling thread's looper, which is the UI
        // thread here. The 1000 ms delay keeps this screen and its toast on view for a second
        // before Main starts.
        Handler handler = new Handler();
        handler.postDelayed(goToMainRunnable, 1000);
    }

    /** Creates and populates the options menu when it is first opened. The
     	'res/menu/full.xml' or 'res/menu/full_tv.xml' file describes the menu structure. */
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();

        // TV devices get their own menu resource.
        if (!MyApp.isTV())
        {
            inflater.inflate(R.menu.full, menu);
        }
        else
        {
            inflater.inflate(R.menu.full_tv, menu);
        }

        return true;
    }

    /** This controls the behavior of the options menu items whe they are
	 selected. */
    public boolean onOptionsItemSelected(MenuItem item)
    {
        String p = getPackageName();
        Intent i = new Intent();

        // Each item builds an explicit intent from the package name plus a class name. Home adds
        // CLEAR_TOP and SINGLE_TOP to return to an existing Main instead of stacking a new one,
        // and unknown ids fall through to super.
        switch (item.getItemId())
        {
            case android.R.id.home:
                i.setClassName(p, p + ".Main");
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(i);
                return true;
		 case R.id.main: i.setClassName(p, p+".Main"); startActivity(i); return true;
		 case R.id.actions: i.setClassName(p, p+".CareActions"); startActivity(i); return true;
		 case R.id.clothesstore: i.setClassName(p, p+".ClothesStore"); startActivity(i); return true;
		 case R.id.costumelist: i.setClassName(p, p+".CostumeList"); startActivity(i); return true;
		 case R.id.camp: i.setClassName(p, p+".Camp"); startActivity(i); return true;
		 case R.id.tent: i.setClassName(p, p+".Tent"); startActivity(i); return true;
		 case R.id.beach: i.setClassName(p, p+".Beach"); startActivity(i); return true;
		 case R.id.backpack: i.setClassName(p, p+".Backpack"); startActivity(i); return true;
		 case R.id.trophylist: i.setClassName(p, p+".TrophyList"); startActivity(i); return true;
		 case R.id.account: i.setClassName(p, p+".Settings"); startActivity(i); return true;
		 case R.id.about: i.setClassName(p, p+".About"); startActivity(i); return true;
		 }
		 
		 return super.onOptionsItemSelected(item);
		 }
	 
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Starts the drawable teardown from the layout's root view, settingsView.
        unbindDrawables(findViewById(R.id.settingsView));
        System.gc();
    }

    /**
     * Walks the view tree depth-first and clears each background's callback so drawables stop
     * holding their views. AdapterView is skipped for removeAllViews because that call is
     * unsupported there. Any exception is logged and ends the walk at that level.
     */
    private void unbindDrawables(View view)
    {
        try
        {
            if (view.getBackground() != null)
            {
                view.getBackground().setCallback(null);
            }
            if (view instanceof ViewGroup)
            {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                {
                    unbindDrawables(((ViewGroup) view).getChildAt(i));
                }
                if (!(view instanceof AdapterView))
                {
                    ((ViewGroup) view).removeAllViews();
                }
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "Exception in unbindDrawables", e);
        }
    }
}

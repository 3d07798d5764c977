/*
 * Shows the player's trophy list, shuffled, in a ListView framed by a header (status label and
 * menu button) and a footer (help text). onCreate builds the list chrome and loads the app
 * constants once, and onResume calls loadUser, which reads the saved character from shared
 * preferences and rebuilds the adapter each time the screen returns. The first time the list is
 * filled, a tutorial sound plays on a background thread and a preference flag stops it from
 * playing again. The options menu starts the game's other screens by class name, and onDestroy
 * detaches drawable callbacks through the view tree.
 */
package com.ralsavo.android.scoutlegend;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsavo.android.babyadopter.entities.TrophyCharacter;

import java.util.Random;

/*
 * Trophy List list activity
 */
public class TrophyList extends Activity implements MediaPlayer.OnCompletionListener {
    // Java ViewItems for this view
    private TextView lblStatus;
    private TextView lblHelp;
    private ListView lvTrophyList; // ListView class var
    /**
     * Filled by loadUser from the constants and shuffled in place before it is handed to the
     * adapter.
     */
    TrophyCharacter[] trophiesArr;

    private int currentAge = 0;
    private int currentScore = 0;
    private int currentXp = 0;
    /**
     * Parsed from the TROPHY_STATUS preference as a long and passed to the adapter together with
     * the XP.
     */
    private long currentTrophyStatus = 0;


    /**
     * Holds the player most recently created by playSounds, which is set on the sound thread
     * rather than the UI thread.
     */
    MediaPlayer mp;
    private final String TAG = "SCTLGND - TrophyList";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_OPTIONS_PANEL);
        super.onCreate(savedInstanceState);

        // set the View
        setContentView(R.layout.trophylist);

        // get the views
        lvTrophyList = (ListView) findViewById(R.id.lvTrophyList);

        // Passing the list as parent with attachToRoot false lets the header and footer get
        // ListView layout params without being added to the list twice.
        LayoutInflater inflater = getLayoutInflater();

        // Get references to widgets
        // via the list header

        View headerView = inflater.inflate(R.layout.header, lvTrophyList, false);
        lblStatus = (TextView) headerView.findViewById(R.id.lblStatus);
        Button btnMenu = (Button) headerView.findViewById(R.id.btnMenu);
		btnMenu.setOnClickListener(ButtonMenuClickListener);
        btnMenu.setFocusable(true);
        // Focus starts on the menu button so a D-pad or remote can open the menu straight away.
        btnMenu.requestFocus();
        // The false flag makes the header unselectable; it still takes adapter position 0, which
        // the selection listener in loadUser relies on.
        lvTrophyList.addHeaderView(headerView, null, false);

        // now add the list footer
        View footerView = inflater.inflate(R.layout.footer, lvTrophyList, false);
        lblHelp = (TextView) footerView.findViewById(R.id.lblHelp);
        footerView.setFocusable(false);

        lvTrophyList.addFooterView(footerView, null, false);

        lvTrophyList.setFocusable(true);
        lvTrophyList.setItemsCanFocus(true);

        // Runs in onCreate, before onResume calls loadUser and playTutorial, which read PREFS_NAME
        // and the tutorial key from MyApp.getConstants().
        MyApp.loadConstants();

        try {
            // check whether user is an IAP user
            if(!MyApp.isTV()){
                SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, 0);
                String IS_IAP_USER = settings.getString("IAP_USER", "0");
                if (IS_IAP_USER.equals("1")) {
                    // nothing
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "##0 " + ex.getMessage());
        }
    } // end onCreate

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is rebuilt on every resume, so status and XP changes made on other screens show
        // up, and the trophy order is reshuffled each time.
        loadUser();
    } // end onresume

    // on screens larger than "large" the options menu is opened
    // by temporarily faking the screen layout size as large
    @Override
    public void openOptionsMenu() {
        Configuration config = getResources().getConfiguration();
        if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE) {
            int originalScreenLayout = config.screenLayout;
            config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
            super.openOptionsMenu();
            // The Configuration object is shared and was changed in place, so the real size is put
            // back once the menu has been opened.
            config.screenLayout = originalScreenLayout;
        } else {
            super.openOptionsMenu();
        }
    }

    private void loadUser() {
        SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
        // With no saved character, only the header label and a toast are shown and no adapter is
        // set.
        if (!settings.contains("CHAR_ID")) {
            lblStatus.setText(getString(R.string.noscout));
            Toast.makeText(this, getString(R.string.noscout), Toast.LENGTH_SHORT).show();
        } else {
            String savedCharId = settings.getString("CHAR_ID", "0");
            String savedStartTime = settings.getString("START_TIME", "0");
            String savedScore = settings.getString("SCORE", "0");
            String savedXp = settings.getString("XP", "0");
            String savedTrophyStatus = settings.getString("TROPHY_STATUS", "0");

            // The string "0" means unset for the ids, the start time and XP; the score is unset only
            // when its key is missing.
            if (savedCharId.equals("0") || savedStartTime.equals("0")) {
                // nothing to show
            } else {
                // load score
                currentScore = 3;
                if (settings.contains("SCORE")) {
                    currentScore = Integer.parseInt(savedScore);
                }
                // XP falls back to the score, so a score of 7 with XP stored as "0" shows 7 as the
                // XP.
                currentXp = currentScore;
                if (!savedXp.equals("0")) {
                    currentXp = Integer.parseInt(savedXp);
                }

                // determine current age
                long startTime = Long.parseLong(savedStartTime);
                Utils util = new Utils();
                // Age in whole days since the saved start time; it is stored in a field but not
                // used in the list setup below.
                currentAge = util.getAge(startTime, "day");

                currentTrophyStatus = 0;
                if (!savedTrophyStatus.equals("0")) {
                    currentTrophyStatus = Long.parseLong(savedTrophyStatus);
                }


                // load the trophiesArr
                trophiesArr = MyApp.getConstants().getTrophyCharacterList();
                // Shuffles the array returned by the constants in place.
                shuffleArray();

                lblStatus.setText(String.format(getString(R.string.karmax), currentXp));

                // create the listview data adapter
                TrophyCharacterListAdapter dataAdapter = new TrophyCharacterListAdapter(trophiesArr, currentTrophyStatus, currentXp);
                lvTrophyList.setAdapter(dataAdapter);

                lvTrophyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parentView, View childView, int itemNum, long id) {

                    }
                });

                lvTrophyList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parentView, View childView,
                                               int itemNum, long id) {
                        // Position 0 is the header view, so a transparent selector hides the
                        // highlight there, and trophy rows get the green one.
                        if (itemNum == 0) {
                            lvTrophyList.setSelector(R.color.transparent);
                        } else {
                            lvTrophyList.setSelector(R.color.greentrans);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parentView) {
                        // nothing
                    }
                });
                // set choice mode
                lvTrophyList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                // The green selector is set again after the listener is installed, so it is the
                // selector used before any selection event fires.
                lvTrophyList.setSelector(R.color.greentrans);
                lvTrophyList.setDrawSelectorOnTop(true);
                // end create listview adapter
                lblHelp.setText(getString(R.string.trophylistblurb));

                // - play tutorial
                playTutorial();
            }// end else char_id
        } // end else noscout
    }

    private boolean playTutorial() {
        SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
        // A missing key reads as false, so on a fresh install the tutorial is treated as not yet
        // played.
        Boolean tutorialPlayed = settings.getBoolean(MyApp.getConstants().PREFS_TUTORIAL_MINI_PLAYED, false);
        if (!tutorialPlayed.booleanValue()) {
            // only for the first time
            playSoundsAsync(R.raw.howto_mini);
            SharedPreferences.Editor editor = settings.edit();
            // The flag is stored even when sounds are switched off, so the tutorial is never
            // played later in that case either.
            editor.putBoolean(MyApp.getConstants().PREFS_TUTORIAL_MINI_PLAYED, true);
            editor.apply();


            return true;
        }

        return false;
    }

    private void playSounds(int soundId) {
        try {
            SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
            // Any value other than "OFF", including a missing key, which reads as "ON", lets the
            // sound play.
            String soundsStatus = settings.getString("CONF_SOUNDS", "ON");
            if (!soundsStatus.equals("OFF")) {
                // MediaPlayer.create returns null when the resource cannot be prepared, and the
                // call that follows then throws; the catch block logs that case.
                mp = MediaPlayer.create(getBaseContext(), soundId);
                // Each player frees itself in onCompletion once playback ends.
                mp.setOnCompletionListener(this);
                mp.start();
            }
        } catch (Exception ex) {
            Log.e(TAG, "Exception playing sounds", ex);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mpo) {
        if (mpo != null) {
            // Frees the native player as soon as its clip ends; the mp field still refers to it
            // after release.
            mpo.reset();
            mpo.release();
        }
    }
    /**
     * Fisher–Yates shuffle: walking down from the last index, each slot swaps with a random slot
     * at or below it. With three items, slot 2 swaps with a random one of 0 to 2, then slot 1 with
     * 0 or 1. Empty or one-item arrays are left unchanged.
     */
    private void shuffleArray()
    {
        Random rnd = new Random();
        for (int i = trophiesArr.length - 1; i > 0; i--)
        {
            int index = rnd.nextInt(i + 1);
            TrophyCharacter a = trophiesArr[index];
            trophiesArr[index] = trophiesArr[i];
            trophiesArr[i] = a;
        }
    }

    // threading sound play
    private class SoundPlayer implements Runnable {
        /**
         * Raw resource id of the clip to play, fixed when the runnable is built.
         */
        private final int playingResId;

        public SoundPlayer(int resId) {
            this.playingResId = resId;
        }

        @Override
        public void run() {
            playSounds(playingResId);
        }
    }

    /**
     * A new thread is started for every call, so sound preparation does not block the UI thread.
     */
    private void playSoundsAsync(int soundId) {
        SoundPlayer sp = new SoundPlayer(soundId);
        Thread spt = new Thread(sp);
        spt.start();
    }

    private void releaseMediaPlayer() {

        // The Handler binds to the calling thread's Looper, so this must be called from a thread
        // that has one, such as the UI thread.
        final Handler handler = new Handler();
        handler.postDelayed(releaseMediaPlayerRunnable, 50);
    }

    /**
     * Releases whatever player mp refers to at run time, about 50 ms after releaseMediaPlayer
     * posts it.
     */
    private final Runnable releaseMediaPlayerRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (mp != null) {
                    mp.release();
                }
            } catch (Exception ex) {
                Log.e(TAG, "Exception in releaseMediaPlayerRunnable.run", ex);
            }
        }
    };


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        // TV devices get their own menu resource, and everything else gets the full menu.
        if(!MyApp.isTV()) {
            inflater.inflate(R.menu.full, menu);
        } else {
            inflater.inflate(R.menu.full_tv, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String packageName = getPackageName();
        Intent intent = new Intent();

        if (item.getItemId() == android.R.id.home) {
            intent.setClassName(packageName, packageName + ".Main");
            // Home clears the activities above an existing Main instance instead of stacking
            // another Main on top of this screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return true;
        } else if (item.getItemId() == R.id.main) {
            intent.setClassName(packageName, packageName + ".Main");
            startActivity(intent);

            return true;
        } else if (item.getItemId() == R.id.actions) {
            intent.setClassName(packageName, packageName + ".CareActions");
            startActivity(intent);

            return true;
        } else if (item.getItemId() == R.id.clothesstore) {
            intent.setClassName(packageName, packageName + ".ClothesStore");
            startActivity(intent);

            return true;
        } else if (item.getItemId() == R.id.costumelist) {
            intent.setClassName(packageName, packageName + ".CostumeList");
            startActivity(intent);

            return true;
        } else if (item.getItemId() == R.id.camp) {
            intent.setClassName(packageName, packageName + ".Camp");
            startActivity(intent);

            return true;
        } else if (item.getItemId() == R.id.tent) {
            intent.setClassName(packageName, packageName + ".Tent");
            startActivity(intent);

            return true;
        } else if (item.getItemId() == R.id.beach) {
            intent.setClassName(packageName, packageName + ".Beach");
            startActivity(intent);

            return true;
        } else if (item.getItemId() == R.id.backpack) {
            intent.setClassName(packageName, packageName + ".Backpack");
            startActivity(intent);

            return true;
        } else if (item.getItemId() == R.id.trophylist) {
            // Starts a new TrophyList on top of this one and does not reuse it.
            intent.setClassName(packageName, packageName + ".TrophyList");
            startActivity(intent);

            return true;
        } else if (item.getItemId() == R.id.account) {
            intent.setClassName(packageName, packageName + ".Settings");
            startActivity(intent);

            return true;
        } else if (item.getItemId() == R.id.about) {
            intent.setClassName(packageName, packageName + ".About");
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The header button opens the menu through the overridden openOptionsMenu, so the large-screen
     * workaround also applies here.
     */
    private final View.OnClickListener ButtonMenuClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            openOptionsMenu();
        }
    };

    /*** cleanup  ***/
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Walks the view tree from the layout's root view id and detaches drawable callbacks.
        unbindDrawables(findViewById(R.id.trophyListView));
        System.gc();
    }

    private void unbindDrawables(View view) {
        try {
            if (view.getBackground() != null) {
                // Clearing the callback stops the background drawable from keeping a reference
                // back to the view.
                view.getBackground().setCallback(null);
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    unbindDrawables(((ViewGroup) view).getChildAt(i));
                }
                // AdapterView does not support removeAllViews and throws if it is called, so its
                // children are left in place after their drawables are unbound.
                if (!(view instanceof AdapterView<?>)) {
                    ((ViewGroup) view).removeAllViews();
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "Exception in unbindDrawables", ex);
        }
    }

}

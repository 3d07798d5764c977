/*
 * Runs a game room screen. It picks a portrait or landscape layout, wires the coin, menu, egg,
 * share and video controls, and keeps score, XP, hatched trophies and egg-crack progress as
 * strings in SharedPreferences. A tap or D-pad centre on the egg runs crackEgg, which checks the
 * saved crack status and time, saves the award, plays a sound on a worker thread, animates it and
 * redraws through drawEgg. Rewarded and interstitial ads load in onCreate, a reward is animated
 * through loadUser once its ad is dismissed, and silent Play Games sign-in on each resume gates
 * events and achievements. currentLocation and setCurrentActivity must be set before the egg and
 * interstitial code can work.
 */
package com.ralsavo.android.scoutlegend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.EventsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.ralsavo.android.babyadopter.entities.Item;
import com.ralsavo.android.babyadopter.entities.Location;
import com.ralsavo.android.babyadopter.entities.TrophyCharacter;
import com.ralsavo.android.scoutlegend.entities.Scout;
import com.ralsavo.android.scoutlegend.entities.ScoutType;
import com.ralsavo.android.util.DownloadImageCallbackInterface;
import com.ralsavo.android.util.DownloadImageTask;
import com.ralsavo.android.util.ImageView;
import com.ralsavo.android.util.LayeredImageView;
import com.ralsavo.android.util.ParticleDirection;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.Callable;

/**
 * Implements MediaPlayer.OnCompletionListener so that each player started in playSounds resets and
 * releases itself in onCompletion when its sound ends.
 */
public class GenericLocation extends Activity implements MediaPlayer.OnCompletionListener
{

    /**
     * Only showInterstitial reads this, passing it to the ad's show call; it stays null until
     * setCurrentActivity is called.
     */
    private Activity currentActivity = null; //### .setCurrentActivity()
    final private String TAG = "SCTLGND - GenLocation";

    //################# REWARDED AD ###############
    private RewardedAd myRewardedAd;
    /**
     * These two views may be absent from the inflated layout, so every use is null-checked.
     * onCreate hides them, drawRewardedVideoUI shows them once an ad has loaded, and
     * removeRewardedVideoUI hides them again.
     */
    private TextView lblVideo;
    private View vwSeparator;
    //################# End REWARDED AD ###############

    //################# INTERSTITIAL AD ###############
    private InterstitialAd myIntersitialAd;
    /**
     * Set to true when an ad starts while music is playing; the dismiss and show-failure callbacks
     * then restart the music only if it is not already playing.
     */
    private boolean shouldRestartMusic = false;
    //################# End INTERSTITIAL AD ###############

    //################# GAMES SERVICES ###############
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * All three clients are null until onConnected fills them, and onDisconnected clears them, so
     * submitEvent and achievementSetSteps check both sign-in and null before each call.
     */
    private AchievementsClient mAchievementsClient;
    private PlayersClient mPlayersClient;
    private EventsClient mEventsClient;
    //################# End GAMES SERVICES ###############

    //################# ANIMATIONS ###############
    private CountDownTimer tmrTrophy;
    /**
     * Each field holds only the most recent timer of its effect. A new call replaces the reference
     * while any earlier timer keeps running and removes its own views, so onPause and onStop can
     * reach only the newest one.
     */
    private CountDownTimer tmrParticle;
    private CountDownTimer tmrFlyingText;
    private CountDownTimer tmrHand;
    //################# End ANIMATIONS ###############

    Location currentLocation;
    /**
     * Nothing in this class assigns currentLocation or locationArr. drawEgg and crackEgg
     * dereference currentLocation, shareScreenshot tolerates null, and getLocationById returns
     * null while locationArr is null or empty.
     */
    Location[] locationArr;
    private LayeredImageView locationView1;
    public Button btnMenu;
    public ImageView imgViewCoin;
    public ImageView imgViewVideo;
    public ImageView imgViewEgg;
    public ImageView imgViewShare;
    public android.widget.ImageView imgViewHand;
    /**
     * Trophy whose egg is on screen: drawEgg sets it, the first crack saves it as CRACK_TROPHY_ID,
     * and a hatch resets it to 0.
     */
    private long currentTrophyCharacterId = 0;
    /**
     * Read as a bit mask of hatched trophies: with a status of 5, a trophy id of 4 gives 4 & 5 = 4
     * (already hatched) and an id of 2 gives 0 (not hatched).
     */
    private long currentTrophyStatus = 0;
    /**
     * Holds only the player created by the latest playSounds call, and releaseMediaPlayer releases
     * that one.
     */
    private MediaPlayer mp;

    //## Crack
    private boolean isEggCrackable = false;
    /**
     * Base values for every award. Each award writes currentScore or currentXp plus the award to
     * SharedPreferences, which replaces the stored total rather than adding to it, so these fields
     * must hold the saved totals before any crack or reward.
     */
    public int currentAge = 0;
    public int currentScore = 0;
    public int currentXp = 0;
    /**
     * Reward amount earned in the last rewarded ad, kept until loadUser shows it once and sets it
     * back to 0.
     */
    private int previousRewardAmount = 0;

    /**
     * Reports the flag computed by the last drawEgg call; crackEgg redoes the time check from
     * preferences and does not read this flag.
     */
    public boolean isEggReadyForCrackOrHatch()
    {
        return isEggCrackable;
    }

    /**
     * Joins the names of the first items of itemArr with ", ". A sceneId of zero or less returns
     * the empty string. With names A, B and C and a count of 2, the result is "A, B".
     */
    public String getItemsNamesFromItemListBySceneId(Item[] itemArr, int sceneId)
    {
        String strText = "";
        if (sceneId>0)
        {
            Utils utility = new Utils();
            // itemArr must hold at least maxItem entries, otherwise the loop throws
            // ArrayIndexOutOfBoundsException.
            int maxItem = utility.custLog(sceneId+1, 2);
            StringBuilder strName = new StringBuilder();
            String strSeparator = "";
            for (int i=0; i<maxItem; i++)
            {
                // The separator is empty on the first pass and ", " after it, so the text never
                // starts with a comma.
                strName.append(strSeparator);
                strName.append(itemArr[i].getName());
                strSeparator = ", ";
            }
            if (strName.length()>0)
                strText = strName.toString();
        }
        return strText;
    }


    /**
     * Builds the room: it chooses the layout, attaches touch and key listeners to every control,
     * hides the video controls until a rewarded ad loads, and then starts the ad loads allowed by
     * eligibility, orientation, accessibility and the reward cooldown.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // A window feature has to be requested before setContentView, so this call comes before
        // the layout is inflated.
        requestWindowFeature(Window.FEATURE_OPTIONS_PANEL);
        super.onCreate(savedInstanceState);
        // The landscape layout is used only for ORIENTATION_LANDSCAPE; portrait and undefined
        // orientations get the default room layout.
        int orientation = this.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            setContentView(R.layout.room_landscape);
        } else {
            setContentView(R.layout.room);
        }

        // Each control gets a click listener and a D-pad key listener that do the same thing, so
        // it works both by touch and by remote or keyboard.
        imgViewCoin = (ImageView) findViewById(R.id.imgViewCoin);
        Drawable coinDrawable = ContextCompat.getDrawable(this, R.drawable.coin);
        imgViewCoin.setImageDrawable(coinDrawable);
        imgViewCoin.setOnClickListener(ImageViewCoinClickListener);
        imgViewCoin.setOnKeyListener(ImageViewCoinKeyListener);
        imgViewCoin.setFocusable(true);

        btnMenu = (Button)findViewById(R.id.btnMenu);
        btnMenu.setOnClickListener(ButtonMenuClickListener);
        btnMenu.setOnKeyListener(BtnMenuKeyListener);
        btnMenu.setFocusable(true);
        btnMenu.setFocusableInTouchMode(true); //In touch mode it ensures that the Button remains selected when a user's finger leaves the Button and moves around the screen.
        // The menu button takes focus first, so D-pad navigation starts from it.
        btnMenu.requestFocus();

        imgViewEgg = (ImageView)findViewById(R.id.imgViewEgg);
        imgViewEgg.setOnKeyListener(eggKeyListener);
        imgViewEgg.setOnClickListener(eggClickListener);
        imgViewEgg.setFocusable(true);

        imgViewShare = (ImageView)findViewById(R.id.imgViewShare);
        imgViewShare.setOnKeyListener(ImgViewShareKeyListener);
        imgViewShare.setOnClickListener(ImgViewShareClickListener);
        imgViewShare.setFocusable(true);

        // The separator, video icon and label start hidden, and drawRewardedVideoUI shows them
        // once a rewarded ad is loaded.
        vwSeparator = findViewById(R.id.vwSeparator);
        if (vwSeparator !=null)
            vwSeparator.setVisibility(View.GONE);
        imgViewVideo = (ImageView)findViewById(R.id.imgViewVideo);
        if (imgViewVideo!=null)
        {
            imgViewVideo.setOnKeyListener(ImgViewVideoKeyListener);
            imgViewVideo.setOnClickListener(ImgViewVideoClickListener);
            // The video icon stays out of the focus order here, so the D-pad cannot select it
            // while it is hidden.
            imgViewVideo.setFocusable(false);
            imgViewVideo.setVisibility(View.GONE);
        }
        lblVideo = (TextView)findViewById(R.id.lblVideo);
        if (lblVideo!=null)
            lblVideo.setVisibility(View.GONE);

        // location0 is the first picture of the room; setLocationImageWithUrl can later set a
        // downloaded bitmap as the view's background.
        locationView1 = (LayeredImageView) super.findViewById(R.id.locationView1);
        locationView1.setImageResource(R.drawable.location0);
        locationView1.setAdjustViewBounds(true);

        //Load the application constants
        MyApp.loadConstants();


        // Everything below reads MyApp.getConstants(), which is why the constants are loaded just
        // before this block.
        try
        {
            // No ad is requested when the app reports the user as not eligible.
            if (MyApp.isEligibleToShowAds())
            {
                AccessibilityManager am;
                boolean isExploreByTouchEnabled;
                am = (AccessibilityManager) super.getSystemService(Context.ACCESSIBILITY_SERVICE);
                isExploreByTouchEnabled = am.isTouchExplorationEnabled();

                //Rewarded ads only in portrait and without explore by touch
                orientation = MyApp.getContext().getResources().getConfiguration().orientation;
                // The orientation is read again from the application context. A rewarded ad is
                // loaded only in portrait with touch exploration off; interstitials are loaded in
                // every orientation.
                if (orientation != Configuration.ORIENTATION_LANDSCAPE && !isExploreByTouchEnabled)
                {
                    // isReadyForRewardedAd enforces the cooldown since the last earned reward, so
                    // no ad is loaded while that cooldown is running.
                    if (isReadyForRewardedAd())
                        loadRewardedAd();
                }

                setupAndLoadInterstitial();
            } //isEligibleToShowAds


            //Hide the share icon on TV
            if (MyApp.isTV())
            {
                // On TV the share icon is hidden, and setButtonShareVisibility can still change
                // this later.
                imgViewShare.setVisibility(View.GONE);
            }

        }
        catch (Exception ex)
        {
            // Any failure while setting up ads or the share icon is logged, and the screen stays
            // usable without them.
            Log.e(TAG,"##0 " + ex.getMessage());
        }
    }

    //Activity used to show the interstitial ad
    public void setCurrentActivity(Activity activity)
    {
        // Must be set before showInterstitial is reached from crackEgg, because that activity is
        // handed to the ad's show call.
        currentActivity = activity;
    }

    @Override
    protected void onStop()
    {
        // Cancels the effect timers without running onFinish; releaseMediaPlayer posts the player
        // release 50 ms later.
        if (tmrTrophy!=null)
            tmrTrophy.cancel();
        if (tmrParticle!=null)
            tmrParticle.cancel();
        if (tmrFlyingText!=null)
            tmrFlyingText.cancel();

        releaseMediaPlayer();
        super.onStop();
    }

    @Override
    public void onPause()
    {
        // The cancelled timers never reach onFinish, so their views are removed here.
        if (tmrTrophy!=null)
        {
            tmrTrophy.cancel();
            // Calling onFinish by hand runs the same removeView calls a completed timer would run.
            tmrTrophy.onFinish();
        }
        if (tmrParticle!=null)
        {
            tmrParticle.cancel();
            tmrParticle.onFinish();
        }
        if (tmrFlyingText!=null)
        {
            tmrFlyingText.cancel();
            tmrFlyingText.onFinish();
        }

        releaseMediaPlayer();
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        // Sign-in is retried on every resume, so the Games clients are refreshed after returning
        // from sign-in or settings screens.
        super.onResume();
        //Silent sign-in with Google Play Games
        signInSilently();
    }

    /**
     * Notify the event to Play Games Services
     */
    public void submitEvent(String strEvent)
    {
        // Does nothing when no account is signed in or when onConnected has not yet created the
        // events client; otherwise it adds 1 to the event.
        if (! isSignedIn()) return;
        if (mEventsClient!=null)
            mEventsClient.increment(strEvent, 1);

    }

    /**
     * Checks first if the user is already logged in
     *
     * @return - returns isSignedIn
     */
    private boolean isSignedIn()
    {
        // Judges sign-in only by whether a last signed-in account is cached; the clients may still
        // be null until onConnected runs.
        GoogleSignInAccount lastSignedInAccount = GoogleSignIn.getLastSignedInAccount(this);
        return lastSignedInAccount != null;
    }

    private void signInSilently()
    {
        Log.d(TAG, "signInSilently()");
        // A new client is built on each call with the default games sign-in options, so no sign-in
        // state is kept in this class beyond the three clients.
        mGoogleSignInClient = GoogleSignIn.getClient(this,
                GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
        // The listener is registered with this activity, so the Tasks API removes it when the
        // activity stops and no callback reaches a stopped screen.
        mGoogleSignInClient.silentSignIn().addOnCompleteListener(this,
                new OnCompleteListener<GoogleSignInAccount>()
                {
                    @Override
                    public void onComplete(Task<GoogleSignInAccount> task)
                    {
                        // Success creates the Games clients through onConnected, and failure,
                        // including no prior consent, clears them through onDisconnected.
                        if (task.isSuccessful())
                        {
                            Log.d(TAG, "signInSilently(): success");
                            onConnected(task.getResult());
                        } else
                        {
                            Log.d(TAG, "signInSilently(): failure", task.getException());
                            onDisconnected();
                        }
                    }
                });
    }

    /**
     * Update an achievement
     */
    public void achievementSetSteps(String strAchievementId, int intSteps)
    {
        // Sets the achievement's steps to the given value rather than adding to it, and only while
        // signed in with a client available.
        if (! isSignedIn()) return;
        if (mAchievementsClient!=null)
            mAchievementsClient.setSteps(strAchievementId, intSteps);
    }

    private void onConnected(GoogleSignInAccount googleSignInAccount) {
        Log.d(TAG, "onConnected(): connected to Google APIs");

        // All three clients are built from the same account, so events and achievements refer to
        // the same player.
        mAchievementsClient = Games.getAchievementsClient(this, googleSignInAccount);
        mEventsClient = Games.getEventsClient(this, googleSignInAccount);
        mPlayersClient = Games.getPlayersClient(this, googleSignInAccount);

        // The player request completes with an empty listener, so its result is not used.
        mPlayersClient.getCurrentPlayer()
                .addOnCompleteListener(new OnCompleteListener<Player>()
                {
                    @Override
                    public void onComplete(Task<Player> task)
                    {
                    }
                });
    }

    private void onDisconnected()
    {
        Log.d(TAG,"onDisconnected()");
        // Clearing the clients makes submitEvent and achievementSetSteps skip their calls until
        // the next successful sign-in.
        mPlayersClient = null;
        mAchievementsClient  = null;
        mEventsClient  = null;
    }

    @Override
    public void openOptionsMenu()
    {
        Configuration config = getResources().getConfiguration();
        // On screens whose size class is above large, the menu is opened while the configuration
        // reports large, and the original layout value is restored right after so the rest of the
        // activity sees the real size.
        if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE)
        {
            int originalScreenLayout = config.screenLayout;
            // This replaces the whole screenLayout value, other flags included, which is why the
            // full original value is kept and written back.
            config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
            super.openOptionsMenu();
            config.screenLayout = originalScreenLayout;
        } else {
            super.openOptionsMenu();
        }
    }

    /**
     * Any exception from opening the menu is swallowed, so a tap that fails to open it has no
     * effect.
     */
    private final View.OnClickListener ButtonMenuClickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            try
            {
                openOptionsMenu();
            }
            catch (Exception ex)
            {
                //The menu could not be opened
            }

        }
    };

    /**
     * Hook run when D-pad down is pressed on the menu button; it does nothing here, and being
     * public it can be overridden.
     */
    public void OnBtnMenuDpadDown()
    {
    }

    private final View.OnKeyListener BtnMenuKeyListener = new View.OnKeyListener()
    {
        // Consumes only the key-down of D-pad centre and D-pad down; key-ups and other keys return
        // false and follow default focus handling. If opening the menu throws, the centre press is
        // not consumed.
        public boolean onKey(View v, int keyCode, KeyEvent event)
        {
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
            {
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    try
                    {
                        openOptionsMenu();
                    }
                    catch (Exception ex)
                    {
                        return false;
                    }
                    return true;
                }
            }
            else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
            {
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    OnBtnMenuDpadDown();
                    return true;
                }
            }

            return false;
        }
    };

    //################# COIN ###############
    public void setCoinVisibility(int visibility)
    {
        // Takes a View visibility constant such as View.VISIBLE or View.GONE.
        imgViewCoin.setVisibility(visibility);
    }
    private final View.OnClickListener ImageViewCoinClickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            String strPackageName = getPackageName();
            Intent mIntent = new Intent();
            // The purchase screen is started by class name under this package, with "source"
            // telling it which screen opened it.
            mIntent.setClassName(strPackageName, strPackageName + ".IAPActivity");
            mIntent.putExtra("source", "GenericLocation");
            startActivity(mIntent);
        }
    };
    private final View.OnKeyListener ImageViewCoinKeyListener = new View.OnKeyListener()
    {
        public boolean onKey(View v, int keyCode, KeyEvent event)
        {
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
            {
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    String strPackageName = getPackageName();
                    Intent mIntent = new Intent();
                    mIntent.setClassName(strPackageName, strPackageName + ".IAPActivity");
                    mIntent.putExtra("source", "GenericLocation");
                    startActivity(mIntent);
                    return true;
                }
            }
            return false;
        }
    };
    //################# End COIN ###############

    //################# EGG ###############
    private final View.OnKeyListener eggKeyListener = new View.OnKeyListener()
    {
        // Only the key-down of D-pad centre cracks the egg, so one press does not crack twice on
        // key-up.
        public boolean onKey(View v, int keyCode, KeyEvent event)
        {
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
            {
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    crackEgg();
                    return true;
                }
            }
            return false;
        }
    };
    private final View.OnClickListener eggClickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            crackEgg();
        }
    };
    //################# End EGG ###############

    //################# SHARE ###############
    public void setButtonShareVisibility(int visibility)
    {
        // Takes a View visibility constant; it can show the icon again on TV, where onCreate hides
        // it.
        imgViewShare.setVisibility(visibility);
    }
    private final View.OnKeyListener ImgViewShareKeyListener = new View.OnKeyListener()
    {
        public boolean onKey(View v, int keyCode, KeyEvent event)
        {
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
            {
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    // A failed share is logged, and the key press is consumed anyway.
                    try
                    {
                        shareScreenshot();
                    }
                    catch (Exception ex)
                    {
                        Log.e(TAG, "Exception in ImgViewShareKeyListener", ex);
                    }
                    return true;
                }
            }
            return false;
        }
    };
    private final View.OnClickListener ImgViewShareClickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            try
            {
                shareScreenshot();
            }
            catch (Exception ex)
            {
                Log.e(TAG, "Exception in ImgViewShareClickListener", ex);
            }
        }
    };
    //################# End SHARE ###############

    //################# HAND ###############
    private void startHandScaleAnimation()
    {
        // The hand view is read when the runnable runs, 300 ms later, so the scale animation goes
        // to whatever hand view is current at that moment.
        final Runnable r = new Runnable() {
            public void run() {
                Animation animation1 = AnimationUtils.loadAnimation(MyApp.getContext(), R.anim.scale_hand);
                imgViewHand.startAnimation(animation1);
            }
        };

        // A Handler built without a looper uses the calling thread's looper, so this has to be
        // called on a thread with a looper, such as the UI thread.
        new Handler().postDelayed(r, 300);
    }
    //################# End HAND ###############

    //################# LIFE CYCLE MANAGEMENT - RUNNABLE ######
    public void loadUser()
    {
        //## Show the reward earned with the last rewarded ad, if any
        if (previousRewardAmount>0)
        {
            // The reward is shown once and then cleared, so a second loadUser call shows nothing
            // until a new reward is earned.
            releaseParticlesWithAward(previousRewardAmount);
            previousRewardAmount = 0;
        }
    }

    public void releaseParticlesWithAward(int currentAward)
    {
        Utils utils = new Utils();
        int intXPos = 0;
        int intYPos = 0;

        // Centres the effect horizontally on the location view and places it half the view's
        // height above its top. With left 0, width 400, top 100 and height 300, the effects start
        // at x 200 and y -50.
        intXPos = utils.getRelativeLeft(locationView1) + (locationView1.getWidth()/2);
        intYPos = utils.getRelativeTop(locationView1) - (locationView1.getHeight()/2);
        showParticlesView(R.drawable.star, ParticleDirection.Disperse, intXPos, intYPos);
        showFlyingTextView("+" + currentAward, ParticleDirection.Disperse, intXPos, intYPos);
    }
    //################# End LIFE CYCLE MANAGEMENT - RUNNABLE ###############

    //################# NESTED CLASS RUNNABLE ##############
    private class SoundPlayer implements Runnable
    {
        /**
         * Resource id of the sound to play; it is fixed when the runnable is built.
         */
        final private int playingResId;

        public SoundPlayer(int playingResId)
        {
            this.playingResId = playingResId;
        }

        @Override
        public void run()
        {
            playSounds(playingResId);
        }
    }
    /***************************************************************************
     Play the appropriate sound
     ***************************************************************************/
    private void playSounds(int playingResId)
    {
        try
        {
            // Sound is on unless CONF_SOUNDS holds exactly "OFF"; a missing setting reads as "ON".
            SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
            String strConfigurationSounds = settings.getString("CONF_SOUNDS", "ON");
            if (strConfigurationSounds.equals("OFF"))
            {
                //It doesn't play
            }
            else
            {
                //The MediaPlayer is released in onCompletion
                mp=MediaPlayer.create(getBaseContext(), playingResId);
                // MediaPlayer.create returns null when the player cannot be made; the following
                // calls then throw and the exception is logged.
                mp.setOnCompletionListener(this);
                mp.start();
            }
        }
        catch (Exception ex)
        {
            Log.e(TAG, "Exception playing sounds", ex);
        }
    }

    private class BackupInitializer implements Runnable
    {
        /**
         * Runs utils.backupData with the application context, so the backup does not hold this
         * activity.
         */
        public BackupInitializer() {}

        @Override
        public void run()
        {
            Utils utils = new Utils();
            utils.backupData(MyApp.getContext());
        }
    }
    //################# END NESTED CLASS RUNNABLE ##############


    private void removeRewardedVideoUI()
    {
        // Does nothing while no rewarded ad is held. Otherwise it hides the video controls and
        // drops the ad, so showRewardedAd cannot show the same ad twice.
        if (myRewardedAd!=null)
        {
            if (vwSeparator!=null)
                vwSeparator.setVisibility(View.GONE);
            if (imgViewVideo!=null)
                imgViewVideo.setVisibility(View.GONE);
            if (lblVideo!=null)
                lblVideo.setVisibility(View.GONE);
            myRewardedAd=null;
        }

    }

    private void drawRewardedVideoUI()
    {
        if (vwSeparator!=null)
            vwSeparator.setVisibility(View.VISIBLE);

        // myRewardedAd must be non-null here whenever lblVideo exists, because the label reads the
        // ad's reward amount.
        int intRewardAmount = 0;
        if (imgViewVideo!=null)
        {
            Drawable videoDrawable = ContextCompat.getDrawable(this, R.drawable.btn_video);
            imgViewVideo.setImageDrawable(videoDrawable);
            imgViewVideo.setVisibility(View.VISIBLE);
        }

        if (lblVideo!=null)
        {
            intRewardAmount = myRewardedAd.getRewardItem().getAmount();
            // The reward amount fills the string's format argument; an amount of 10 is inserted as
            // 10.
            lblVideo.setText(String.format(getString(R.string.viewrewardedad), intRewardAmount));
            lblVideo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the key-down of D-pad centre opens the ad; failures are logged and the press is still
     * consumed.
     */
    private final View.OnKeyListener ImgViewVideoKeyListener = new View.OnKeyListener()
    {
        public boolean onKey(View v, int keyCode, KeyEvent event)
        {
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
            {
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    try
                    {
                        showRewardedAd();
                    }
                    catch (Exception ex)
                    {
                        Log.e(TAG, "Exception in ImgViewVideoKeyListener", ex);
                    }
                    return true;
                }
            }
            return false;
        }
    };

    private final View.OnClickListener ImgViewVideoClickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            try
            {
                showRewardedAd();
            }
            catch (Exception ex)
            {
                Log.e(TAG, "Exception in ImgViewVideoClickListener", ex);
            }
        }
    };

    /**
     * Redraws the egg from saved state. It first hides the egg and clears the crackable flag, then
     * shows the egg in progress if it belongs to this location, or may offer a new random egg when
     * no crack is in progress. The egg stays hidden on any error.
     */
    public void drawEgg()
    {
        try
        {
            imgViewEgg.clearAnimation(); //I remove any running animation
            imgViewEgg.setVisibility(View.GONE);
            isEggCrackable = false;

            Resources res = getResources();
            SharedPreferences prefs = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
            // Each value is saved as a string, and the default "0" means not set, so those values
            // are not parsed.
            String strSavedEggCrackStatus = prefs.getString("CRACK_STATUS", "0");
            String strSavedEggCrackLastTime = prefs.getString("CRACK_TIME", "0");
            String strSavedCrackTrophyId = prefs.getString("CRACK_TROPHY_ID", "0");
            String strSavedCrackLocationId = prefs.getString("CRACK_LOCATION_ID", "0");
            String strSavedTrophyStatus = prefs.getString("TROPHY_STATUS", "0");
            int intEggCrackStatus = 0;
            long lngEggCrackLastTime = 0;
            long lngElapsedSeconds = 0;

            if (!strSavedEggCrackStatus.equals("0"))
                intEggCrackStatus = Integer.parseInt(strSavedEggCrackStatus);
            if (!strSavedEggCrackLastTime.equals("0"))
                lngEggCrackLastTime = Long.parseLong(strSavedEggCrackLastTime);
            Date currentdate = new Date();
            // With no saved crack time the elapsed time runs from epoch 0, so it is very large;
            // the later checks also require a saved time above 0.
            lngElapsedSeconds = (currentdate.getTime() - lngEggCrackLastTime) / 1000;
            currentTrophyStatus = 0;

            if (!strSavedTrophyStatus.equals("0"))
                currentTrophyStatus = Long.parseLong(strSavedTrophyStatus);

            TrophyCharacter trophyCharacter;

            if (intEggCrackStatus > 0)
            {
                int iCrackLocationId = Integer.parseInt(strSavedCrackLocationId);
                int iCrackLocationIdCorrected = MyApp.getConstants().DEFAULT_LOCATION_ID;
                // A crack location outside 102 to 105 is reported as an event, replaced by
                // DEFAULT_LOCATION_ID and saved, so later calls read the corrected value.
                if (  !((iCrackLocationId==102) || (iCrackLocationId==103) || (iCrackLocationId==104) || (iCrackLocationId==105))  )
                {
                    submitEvent(getString(R.string.event_draw_egg_active_crack_location_id_wrong));
                    iCrackLocationId = iCrackLocationIdCorrected;
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("CRACK_LOCATION_ID", Integer.toString(iCrackLocationIdCorrected));
                    editor.apply();
                }

                // An egg in progress is drawn only in the location where it was first cracked, and
                // stays hidden elsewhere.
                if (  iCrackLocationId == currentLocation.getId() )
                {
                    currentTrophyCharacterId = Long.parseLong(strSavedCrackTrophyId);
                    trophyCharacter = getTrophyCharacterbyId(currentTrophyCharacterId);
                    // The drawable name comes from the container type and crack status: a
                    // container value of 2 at status 1 looks up "egg2_1" in this package.
                    int resourceId = res.getIdentifier(String.format(Locale.US, "egg%d_%d", trophyCharacter.getContainerType().getValue(), intEggCrackStatus), "drawable", getPackageName());
                    Drawable drawable = ContextCompat.getDrawable(MyApp.getContext() , resourceId);
                    imgViewEgg.setImageDrawable(drawable);
                    String description = String.format(getString(R.string.xcracks), intEggCrackStatus);
                    imgViewEgg.setContentDescription(getString(trophyCharacter.getResourceEggDescriptionId()) + description);
                    imgViewEgg.setVisibility(View.VISIBLE);

                    // Each crack waits longer: at status 2 with a 600-second delay, the egg
                    // becomes crackable 1200 seconds after the last crack.
                    if ( (lngEggCrackLastTime>0) && (lngElapsedSeconds >= ((long) MyApp.getConstants().EGG_CRACK_DELAY_SECONDS *intEggCrackStatus)) )
                    {
                        //## The egg can be cracked again
                        isEggCrackable = true;
                    }
                }
            }
            else
            {
                //A new egg appears only with a 1-in-6 chance
                TrophyCharacter randomCharacter = getRandomTrophyCharacter();
                // A null character leaves the egg hidden and not crackable from the reset at the
                // top of this method.
                if (randomCharacter!=null)
                {
                    currentTrophyCharacterId = randomCharacter.getId();
                    Drawable drawable = ContextCompat.getDrawable(MyApp.getContext(), randomCharacter.getResourceEggDrawableId());
                    imgViewEgg.setImageDrawable(drawable);

                    // No crack is in progress here, so the description always reports 0 cracks.
                    String description = String.format(getString(R.string.xcracks), intEggCrackStatus);
                    imgViewEgg.setContentDescription(getString(randomCharacter.getResourceEggDescriptionId()) + description);
                    imgViewEgg.setVisibility(View.VISIBLE);
                    isEggCrackable = true;
                }
            }

        }
        catch (Exception ex)
        {
            Log.e(TAG,"##drawEgg ex: " + ex.getMessage());
        }
    }

    /**
     * Returns null on five rolls of six. On a 0 roll it returns a random trophy that is not yet
     * hatched and whose minimum XP does not exceed currentXp, or null when none qualifies.
     */
    private TrophyCharacter getRandomTrophyCharacter()
    {
        TrophyCharacter objTrophyCharacter;
        Random rand = new Random();

        // nextInt(6) gives 0 to 5, so only 0 out of six equally likely values moves on to picking
        // a character.
        int intNewEggRoll = rand.nextInt(6);
        if (intNewEggRoll==0)
        {
            //Will return a trophy character not yet hatched
            TrophyCharacter[] characterArr = MyApp.getConstants().getTrophyCharacterList();
            int intCharacterCount = characterArr.length;
            //Shuffle the characters
            for (int i = intCharacterCount - 1; i > 0; i--)
            {
                // Swaps each position i, from the end down, with a random index between 0 and i,
                // reordering characterArr in place so that the scan below meets the characters in
                // random order.
                int j = rand.nextInt(i + 1);
                // Simple swap
                TrophyCharacter tmpCharacter = characterArr[j];
                characterArr[j] = characterArr[i];
                characterArr[i] = tmpCharacter;

            }

            for (int i=0; i<characterArr.length; i++)
            {
                objTrophyCharacter = characterArr[i];
                // A trophy qualifies when its id shares no bits with currentTrophyStatus and
                // currentXp meets its minimum XP; the first in shuffled order is returned.
                if (((objTrophyCharacter.getId() & currentTrophyStatus)<=0) && (objTrophyCharacter.getMinimumXp()<=currentXp))
                {
                    return objTrophyCharacter;
                }
            }
        }
        return null;
    }

    /**
     * Linear search of the trophy list by id; it returns null when no id matches, including the id
     * 0 left after a hatch.
     */
    private TrophyCharacter getTrophyCharacterbyId(long trophyId)
    {
        TrophyCharacter[] characterArr = MyApp.getConstants().getTrophyCharacterList();
        TrophyCharacter objTrophyCharacter;
        for (int intTrophyCharacterCount=0; intTrophyCharacterCount<characterArr.length; intTrophyCharacterCount++)
        {
            objTrophyCharacter = characterArr[intTrophyCharacterCount];
            if (objTrophyCharacter.getId()==trophyId)
                return objTrophyCharacter;
        }
        return null;
    }

    /**
     * Advances the egg through its saved states: status 0 starts a crack, statuses 1 and 2 move to
     * the next status once the delay has passed, and status 3 or more hatches once the delay has
     * passed. Each success saves score and XP, plays a sound and shows effects; an early tap
     * shakes the egg and shows the minutes left.
     */
    private void crackEgg()
    {
        try
        {
            Utils utility = new Utils();
            Resources res = getResources();

            SharedPreferences prefs = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
            String strSavedEggCrackStatus = prefs.getString("CRACK_STATUS", "0");
            String strSavedEggCrackLastTime = prefs.getString("CRACK_TIME", "0");
            String strSavedTrophyStatus = prefs.getString("TROPHY_STATUS", "0");
            int currentEggCrackStatus = 0;
            long lngEggCrackLastTime = 0;
            long lngElapsedSeconds = 0;
            int intNewCrackStatus = 0;

            if (!strSavedEggCrackStatus.equals("0"))
                currentEggCrackStatus = Integer.parseInt(strSavedEggCrackStatus);
            if (!strSavedEggCrackLastTime.equals("0"))
                lngEggCrackLastTime = Long.parseLong(strSavedEggCrackLastTime);

            Date currentdate = new Date();
            lngElapsedSeconds = (currentdate.getTime() - lngEggCrackLastTime) / 1000;
            long lngSavedTrophyStatus = 0;
            if (!strSavedTrophyStatus.equals("0"))
                lngSavedTrophyStatus = Long.parseLong(strSavedTrophyStatus);


            // Status 3 or more is the last stage, so the next allowed crack hatches the egg
            // instead of raising the status.
            if (currentEggCrackStatus >= 3)
            {
                // The delay grows with the status: with a delay of 600 seconds at status 3, a
                // hatch needs 1800 seconds since the last crack.
                if ((lngEggCrackLastTime > 0) && (lngElapsedSeconds >= ((long) MyApp.getConstants().EGG_CRACK_DELAY_SECONDS *currentEggCrackStatus)))
                {
                    //## The egg hatches
                    TrophyCharacter trophyCharacter = getTrophyCharacterbyId(currentTrophyCharacterId);

                    //## Save locally
                    int intScore = currentScore + trophyCharacter.getAward();
                    // Score and XP written here are currentScore and currentXp plus the award, and
                    // the fields follow, so a later crack on this screen adds to them. A score of
                    // 100 and an award of 25 store 125.
                    int intXp = currentXp + trophyCharacter.getAward();
                    // Adds the trophy id to the saved status. For an id that is a single bit not
                    // yet set, this equals setting that bit: 5 + 2 gives 7.
                    currentTrophyStatus = lngSavedTrophyStatus + currentTrophyCharacterId;
                    SharedPreferences.Editor editor = prefs.edit();
                    // Clearing all four crack keys puts the egg back to status 0, so a later
                    // drawEgg may offer a new random egg.
                    editor.putString("CRACK_STATUS", "0");
                    editor.putString("CRACK_TROPHY_ID", "0");
                    editor.putString("CRACK_LOCATION_ID", "0");
                    editor.putString("CRACK_TIME", "0");
                    editor.putString(MyApp.getConstants().PREFS_SCORE, Integer.toString(intScore));
                    editor.putString(MyApp.getConstants().PREFS_XP, Integer.toString(intXp));
                    editor.putString("TROPHY_STATUS",Long.toString(currentTrophyStatus));
                    editor.putString(MyApp.getConstants().PREFS_LAST_UPDATE_TIME, Long.toString(currentdate.getTime()));
                    editor.apply();
                    currentScore = intScore;
                    currentXp = intXp;

                    //## Will play sounds in a separate thread
                    playSoundsAsync(R.raw.powerup1);

                    int intXPos = utility.getRelativeLeft(imgViewEgg) + imgViewEgg.getWidth()/2;
                    int intYPos = utility.getRelativeTop(imgViewEgg) - imgViewEgg.getHeight()/2;
                    showParticlesView(R.drawable.star, ParticleDirection.Disperse, intXPos, intYPos);
                    showFlyingTextView("+" + Integer.toString(trophyCharacter.getAward()), ParticleDirection.Disperse, intXPos, intYPos);
                    imgViewEgg.setVisibility(View.GONE);

                    // The trophy is shown before currentTrophyCharacterId is reset, because
                    // showTrophyView uses the character already looked up.
                    showTrophyView(trophyCharacter);
                    currentTrophyCharacterId = 0;
                    imgViewEgg.clearAnimation();
                    imgViewEgg.setVisibility(View.GONE);
                    submitEvent(getString(R.string.event_hatch));
                }
                else
                {
                    //## I play a sound associated to generic wait
                    playSoundsAsync(R.raw.generic_wait);

                    //## I draw the animation
                    final Animation animShake = AnimationUtils.loadAnimation(MyApp.getContext(), R.anim.shake);
                    imgViewEgg.startAnimation(animShake);

                    //## I display the 'Wait a bit' message
                    long lngWaitingtime = (long) MyApp.getConstants().EGG_CRACK_DELAY_SECONDS * currentEggCrackStatus - lngElapsedSeconds; //remaining time in seconds
                    // The remaining seconds are turned into whole minutes rounded up by one: 130
                    // seconds left gives 2 + 1 = 3 minutes.
                    long lngMinutes = lngWaitingtime / 60 + 1;
                    String strMessage = String.format(getString(R.string.pleasewaitxminutes), lngMinutes);
                    Toast.makeText(MyApp.getContext(), strMessage, Toast.LENGTH_SHORT).show();
                }
            }
            else if (currentEggCrackStatus <= 0) //Egg crack for the first time
            {
                // The first crack needs a location id above 0, because that id is saved as
                // CRACK_LOCATION_ID; a location id of 0 or less only sends an event.
                if (currentLocation.getId()>0)
                {
                    // Skips eggs whose trophy bit is already in currentTrophyStatus, so an owned
                    // trophy cannot be cracked again.
                    if ( (currentTrophyCharacterId & currentTrophyStatus) <= 0) //Egg not hatched yet
                    {
                        intNewCrackStatus = 1;
                        //## Save
                        int intScore = currentScore + MyApp.getConstants().EGG_CRACK_AWARD;
                        int intXp = currentXp + MyApp.getConstants().EGG_CRACK_AWARD;
                        SharedPreferences.Editor editor = prefs.edit();
                        // Saves status 1 with the trophy, location and time. The drawEgg call that
                        // follows shows the cracked image and leaves the egg not crackable until
                        // one delay period has passed.
                        editor.putString("CRACK_STATUS", Integer.toString(intNewCrackStatus));
                        editor.putString("CRACK_TROPHY_ID", Long.toString(currentTrophyCharacterId));
                        editor.putString("CRACK_LOCATION_ID", Integer.toString(currentLocation.getId()));
                        editor.putString("CRACK_TIME",Long.toString(currentdate.getTime()));
                        editor.putString(MyApp.getConstants().PREFS_SCORE, Integer.toString(intScore));
                        editor.putString(MyApp.getConstants().PREFS_XP, Integer.toString(intXp));
                        editor.putString(MyApp.getConstants().PREFS_LAST_UPDATE_TIME, Long.toString(currentdate.getTime()));
                        editor.apply();
                        currentScore = intScore;
                        currentXp = intXp;

                        //## Will play sounds in a separate thread
                        playSoundsAsync(R.raw.eating_egg);

                        //## I draw a "+Award" message
                        int intXPos = utility.getRelativeLeft(imgViewEgg) + imgViewEgg.getWidth()/2;
                        int intYPos = utility.getRelativeTop(imgViewEgg) - imgViewEgg.getHeight()/2;
                        showParticlesView(R.drawable.star, ParticleDirection.Disperse, intXPos, intYPos);
                        showFlyingTextView("+" + Integer.toString(MyApp.getConstants().EGG_CRACK_AWARD), ParticleDirection.Disperse, intXPos, intYPos);

                        //## We refresh the image
                        drawEgg();
                        submitEvent(getString(R.string.event_crack1));
                    }
                    else
                    {
                        //Egg already hatched
                        submitEvent(getString(R.string.event_crack1_egg_already_owned));

                    }
                }
                else
                    submitEvent(getString(R.string.event_crack1_locationid_0));
            }
            else
            {
                // Statuses 1 and 2 reach here, and each allowed crack raises the status by 1, so
                // two such cracks lead to the hatch stage.
                if ((lngEggCrackLastTime > 0) && (lngElapsedSeconds >= ((long) MyApp.getConstants().EGG_CRACK_DELAY_SECONDS *currentEggCrackStatus)))
                {
                    //## Save
                    int intScore = currentScore + MyApp.getConstants().EGG_CRACK_AWARD;
                    int intXp = currentXp + MyApp.getConstants().EGG_CRACK_AWARD;
                    SharedPreferences.Editor editor = prefs.edit();
                    // The crack time is reset to now, so the next delay is counted from this
                    // crack.
                    editor.putString("CRACK_STATUS",Integer.toString(currentEggCrackStatus+1));
                    editor.putString("CRACK_TIME",Long.toString(currentdate.getTime()));
                    editor.putString(MyApp.getConstants().PREFS_SCORE, Integer.toString(intScore));
                    editor.putString(MyApp.getConstants().PREFS_XP, Integer.toString(intXp));
                    editor.putString(MyApp.getConstants().PREFS_LAST_UPDATE_TIME, Long.toString(currentdate.getTime()));
                    editor.apply();
                    currentScore = intScore;
                    currentXp = intXp;

                    //## Will play sounds in a separate thread
                    playSoundsAsync(R.raw.eating_egg);

                    //## I draw a "+Award" message
                    int intXPos = utility.getRelativeLeft(imgViewEgg) + imgViewEgg.getWidth()/2;
                    int intYPos = utility.getRelativeTop(imgViewEgg) - imgViewEgg.getHeight()/2;
                    showParticlesView(R.drawable.star, ParticleDirection.Disperse, intXPos, intYPos);
                    showFlyingTextView("+" + Integer.toString(MyApp.getConstants().EGG_CRACK_AWARD), ParticleDirection.Disperse, intXPos, intYPos);

                    drawEgg();
                    // currentEggCrackStatus still holds the value before this crack, so status 1
                    // reports the second crack and status 2 the third.
                    if (currentEggCrackStatus==1)
                        submitEvent(getString(R.string.event_crack2));
                    else if (currentEggCrackStatus==2)
                        submitEvent(getString(R.string.event_crack3));


                    // An interstitial is requested only after the second and third cracks, and it
                    // is skipped when none is loaded.
                    showInterstitial();

                }
                else
                {
                    //## I play a sound associated to generic wait
                    playSoundsAsync(R.raw.generic_wait);

                    //## I draw the animation
                    final Animation animShake = AnimationUtils.loadAnimation(MyApp.getContext(), R.anim.shake);
                    imgViewEgg.startAnimation(animShake);

                    //## I display the 'Wait a bit' message
                    final long lngWaitingtime = ((long) MyApp.getConstants().EGG_CRACK_DELAY_SECONDS) * currentEggCrackStatus - lngElapsedSeconds; //remaining time in seconds
                    // Same rounding as the hatch branch: 59 seconds left gives 0 + 1 = 1 minute.
                    long lngMinutes = lngWaitingtime / 60 + 1;
                    String strMessage = String.format(getString(R.string.pleasewaitxminutes), lngMinutes);
                    Toast.makeText(MyApp.getContext(), strMessage, Toast.LENGTH_SHORT).show();
                }
            }



        }
        catch (Exception ex)
        {
            Log.e(TAG,"##crackEgg ex: " + ex.getMessage());
        }
    }


    /**
     * Draws the view into a bitmap of its current size; a view with zero width or height makes
     * createBitmap throw, which shareScreenshot catches.
     */
    private Bitmap takeScreenShot(View v)
    {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.draw(c);
        return b;
    }

    /**
     * Writes a PNG of the location view to the cache directory and opens a share chooser for it.
     * Without a current location the name and subject parts are empty, and any failure is logged
     * without showing a chooser.
     */
    protected void shareScreenshot()
    {
        final String packageName = getPackageName();
        Intent intent;
        String strLocation = "";
        String strLocationDescription = "";

        try
        {
            //####1. Get the information needed for building the sharing intent
            Log.d(TAG, "#### call shareImage ####");
            if (currentLocation != null) {
                strLocation = currentLocation.getName();
                strLocationDescription = getString(currentLocation.getResId());
            }

            //####2. Take a screenshot and store it in cache
            Bitmap bitmap = takeScreenShot(this.locationView1);
            Date now = new Date();
            // The file name combines the location name with the current date and time, and the
            // same name is used for the stream URI below.
            String strFilename = "ScoutLegend_" + strLocation + "_" + DateFormat.format("yyyy-MM-dd_hh:mm:ss.png", now).toString();
            copyFileCacheDir(bitmap, strFilename);


            //####3. Build and execute the share intent
            intent = new Intent(Intent.ACTION_SEND);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setType("image/png");
            // The stream URI ends with strFilename, which ties the shared item to the cache file
            // written just above; the read grant flag lets the receiving app open it.
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.ralsavo.android.scoutlegend.media/img/" + strFilename));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.appName) + " - " + strLocationDescription);
            // The text holds the app name followed by a store link built from the package name.
            intent.putExtra(Intent.EXTRA_TEXT, String.format("%s\n\nhttps://play.google.com/store/apps/details?id=%s", getString(R.string.appName), packageName));
            startActivity(Intent.createChooser(intent, getString(R.string.howtoshare)));

        }
        catch (Exception ex)
        {
            Log.e(TAG, "Exception shareImage", ex);

        }
    }

    /**
     * Writes the bitmap as PNG into the cache directory, replacing any file of the same name; I/O
     * errors are logged and not thrown.
     */
    private void copyFileCacheDir(Bitmap b, String strFilename)
    {
        //It copies on cache directory and not internal storage directory
        try
        {
            File folder = getCacheDir();
            File imageFile = new File(folder, strFilename);
            String strFilePath = imageFile.getAbsolutePath();
            Path path = Paths.get(strFilePath);
            OutputStream out  = Files.newOutputStream(path);
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        }
        catch (IOException ex)
        {
            Log.e(TAG, "Exception in copyFileCacheDir", ex);
        }

    }


    //################# ROOMS, LOCATIONS, SCOUTS and DECORATIONS ###############

    protected Location getLocationById(int intLocationId)
    {

        // Returns the first location with the given id, or null when the array is null, empty or
        // has no match.
        Location objLocation;

        if ( (locationArr!=null) &&  (locationArr.length > 0) )
        {
            for (int intLocationCount=0; intLocationCount<locationArr.length; intLocationCount++)
            {
                objLocation = locationArr[intLocationCount];
                if (objLocation.getId()==intLocationId)
                    return objLocation;
            }
        }
        return null;
    }

    /**
     * Returns the first scout with the given id from the constant list, or null when none matches.
     */
    public Scout getScoutById(int intScoutId)
    {
        Scout[] scoutArr = MyApp.getConstants().getScoutList();
        Scout objScout;
        for (int intScoutCount=0; intScoutCount<scoutArr.length; intScoutCount++)
        {
            objScout = scoutArr[intScoutCount];
            if (objScout.getId()==intScoutId)
                return objScout;
        }
        return null;
    }

    /**
     * Places a pointing hand at the given margins inside roomView, replacing any hand from an
     * earlier call. The hand picture depends on the scout type, and the hand is removed after 4
     * seconds following a delayed scale animation.
     */
    public void showHand(Scout scout, int xPos, int yPos)
    {
        final int duration = 4000;
        final FrameLayout roomView = (FrameLayout) findViewById(R.id.roomView);

        if (imgViewHand!=null)
        {
            // I Remove hand image added from previous cycle
            roomView.removeView(imgViewHand);
            imgViewHand = null;
        }

        Drawable image;
        Context context = MyApp.getContext();
        Resources resources = context.getResources();
        imgViewHand = new android.widget.ImageView(getApplicationContext());

        if (scout!=null)
        {
            // The hand picture is picked by testing the Black bit of the scout type; any other
            // type, or a null scout, gets the default hand.
            if ( (scout.getType() & ScoutType.Black.getValue() ) > 0)
            {
                image  = resources.getDrawable(R.drawable.finger_left2 , null);
            }
            else
            {
                image  = resources.getDrawable(R.drawable.finger_left1 , null);
            }

        }
        else
        {
            image  = resources.getDrawable(R.drawable.finger_left1 , null);
        }

        // The view is sized to the drawable's intrinsic size, so the hand is not scaled by the
        // layout.
        final int intHandWidth = image.getIntrinsicWidth();
        final int intHandHeight = image.getIntrinsicHeight();

        imgViewHand.setImageDrawable(image);
        FrameLayout.LayoutParams handParams = new FrameLayout.LayoutParams(intHandWidth, intHandHeight);
        handParams.leftMargin = xPos;
        handParams.topMargin = yPos;
        roomView.addView(imgViewHand, handParams);

        // The hand is removed after 4000 ms. tmrHand is replaced on each call, and the previous
        // timer is cancelled so that it does not remove this hand early.
        if (tmrHand!=null)
            tmrHand.cancel();
        tmrHand = new CountDownTimer(duration, 1000) {

            public void onTick(long millisUntilFinished) {}

            public void onFinish() { roomView.removeView(imgViewHand);}

        }
                .start();

        startHandScaleAnimation();
    }

    /**
     * Counts failed purchases in preferences. Each call adds 1, and at NEP_MAX_COUNT_IAP_TRIGGER
     * it opens the purchase screen and resets the count. With a trigger of 3, the first two calls
     * show a toast and the third opens the screen and saves 0.
     */
    public void showNEPFeedback(String name)
    {
        SharedPreferences prefs = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
        String strSavedNEPCount = prefs.getString(MyApp.getConstants().PREFS_NEP_COUNT, "0");
        int intNepCount = 0;
        if (!strSavedNEPCount.equals("0"))
            intNepCount = Integer.parseInt(strSavedNEPCount);
        intNepCount +=1;
        // The count is compared after the increment, so the screen opens on the call that reaches
        // the trigger.
        if (intNepCount>=MyApp.getConstants().NEP_MAX_COUNT_IAP_TRIGGER)
        {
            //## Open the In-App Purchase screen
            submitEvent(getString(R.string.event_nep_trigger_iap));
            String strPackageName = getPackageName();
            Intent mIntent = new Intent();
            mIntent.setClassName(strPackageName, strPackageName + ".IAPActivity");
            mIntent.putExtra("source", "NEP-GenericLocation");
            startActivity(mIntent);
            intNepCount = 0;
        }
        else
        {
            String message = String.format(getString(R.string.notEnoughPointsToPurchaseX), name);
            Toast.makeText(MyApp.getContext(), message, Toast.LENGTH_SHORT).show();
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(MyApp.getConstants().PREFS_NEP_COUNT, Integer.toString(intNepCount));
        editor.apply();
    }
    /************* PUBLIC METHODS (Interface with inheritors - MUST BE PUBLIC) **********/
    public void addLocationAnimation(final AnimationDrawable animdrawable, final int intLayerIndex)
    {
        // Adds the animation as a layer at the given index of the location view.
        locationView1.addLayer(intLayerIndex, animdrawable);

        // Starting from a posted runnable lets the layer attach first, since an AnimationDrawable
        // that starts before its view is ready may not run.
        locationView1.post(new Runnable() {
            @Override
            public void run() {
                animdrawable.start();
            }
        });
    }

    /**
     * Removes every layer, so all location animations stop showing at once.
     */
    public void removeLocationAnimation()
    {
        locationView1.removeAllLayers();
    }

    /**
     * Sets the location background from the memory cache or a download. On a cache hit the
     * callback runs at once; otherwise it runs after the download. A failed download leaves the
     * image unchanged and never calls the callback.
     */
    public void setLocationImageWithUrl(final String strUrl, final Callable<Void> methodParam)
    {
        final Resources res = getResources();
        Bitmap locationBitmap = MyApp.getBitmapFromMemCache(strUrl);

        if (locationBitmap !=null) {
            Log.w(TAG, "$$$$$$ setLocationImageWithUrl::the bitmap is in cache");
            BitmapDrawable locationDrawable = new BitmapDrawable(res, locationBitmap);
            setImage(locationDrawable);
            try {
                methodParam.call();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // The download finishes later through DownloadImageTask, so the code after this method
            // must not assume the image is already set.
            downloadImageFromUrl(strUrl, new DownloadImageCallbackInterface() {
                @Override
                public void onDownloadFinished(Bitmap bmp) {
                    // Only a non-null bitmap is cached and shown, so a failed download can be
                    // retried later with the same URL.
                    if (bmp != null) {
                        MyApp.addBitmapToMemoryCache(strUrl, bmp);
                        BitmapDrawable locationDrawable = new BitmapDrawable(res, bmp);
                        setImage(locationDrawable);
                        try {
                            methodParam.call();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            });
        }

    }

    /**
     * The drawable goes in as the view's background, not as its image, so the picture set with
     * setImageResource in onCreate stays in place.
     */
    private void setImage(Drawable locationDrawable)
    {
        this.locationView1.setBackground(locationDrawable);
        this.locationView1.setAdjustViewBounds(true);
    }

    private void downloadImageFromUrl(String imageUrl, final DownloadImageCallbackInterface downloadImageCallback)
    {
        // Each call starts a new task; the callback receives the decoded bitmap or null.
        new DownloadImageTask(downloadImageCallback).execute(imageUrl);
    }

    //### START SOUNDS *$
    /***************************************************************************
    Backup user data in a separate thread
    ***************************************************************************/
    public void backupDataAsync()
    {
        // The backup runs on a new plain thread, so this call returns at once and reports no
        // result.
        final Runnable r = new BackupInitializer();
        new Thread(r).start();
    }

    /***************************************************************************
     Play the appropriate sound
     ***************************************************************************/
    public void playSoundsAsync(int playingResId)
    {
        //Plays the sound in a separate thread
        final Runnable r = new SoundPlayer(playingResId);
        // Each sound starts a new thread, so sounds started close together overlap.
        new Thread(r).start();
    }

    private void releaseMediaPlayer()
    {
        // Releases the latest player 50 ms after the lifecycle call; exceptions from release are
        // logged.
        final Runnable r = new Runnable() {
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

        // This Handler is bound to the calling thread's looper, the UI thread when called from
        // onPause or onStop.
        new Handler().postDelayed(r, 50);
    }

    //### END SOUNDS $*

    /**
     * This will automatically release the MediaPlayer when the requested sound music finish
     */
    @Override
    public void onCompletion(MediaPlayer player)
    {
        // Resets and releases the player whose sound has finished.
        if (player!=null)
        {
            player.reset();
            player.release();
        }
    }

    //################# MENU ###############
    //#### Generic menu overrides for the sub activities (inheritors)
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        // TV devices get a separate menu resource from phones and tablets.
        if (! MyApp.isTV())
        {
            inflater.inflate(R.menu.full, menu);
        }
        else
        {
            inflater.inflate(R.menu.full_tv, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        String strPackageName = getPackageName();
        Intent mIntent = new Intent();
        int itemId = item.getItemId();

        //### Home button
        if (itemId == android.R.id.home)
        {
            // Home goes back to Main with CLEAR_TOP and NEW_TASK, so the activities stacked above
            // Main are removed.
            mIntent.setClassName(strPackageName, strPackageName + ".Main");
            mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(mIntent);
            return true;
        }
        // The other items open their screens by class name in this package without extra flags, so
        // each one goes on top of the current stack.
        if (itemId == R.id.main)
        {
            mIntent.setClassName(strPackageName, strPackageName + ".Main");
            startActivity(mIntent);
            return true;
        }
        if (itemId == R.id.actions)
        {
            mIntent.setClassName(strPackageName, strPackageName + ".CareActions");
            startActivity(mIntent);
            return true;
        }
        if (itemId == R.id.clothesstore)
        {
            mIntent.setClassName(strPackageName, strPackageName + ".ClothesStore");
            startActivity(mIntent);
            return true;
        }
        if (itemId == R.id.costumelist)
        {
            mIntent.setClassName(strPackageName, strPackageName + ".CostumeList");
            startActivity(mIntent);
            return true;
        }
        if (itemId == R.id.camp)
        {
            mIntent.setClassName(strPackageName, strPackageName + ".Camp");
            startActivity(mIntent);
            return true;
        }
        if (itemId == R.id.tent)
        {
            mIntent.setClassName(strPackageName, strPackageName + ".Tent");
            startActivity(mIntent);
            return true;
        }
        if (itemId == R.id.beach)
        {
            mIntent.setClassName(strPackageName, strPackageName + ".Beach");
            startActivity(mIntent);
            return true;
        }
        if (itemId == R.id.backpack)
        {
            mIntent.setClassName(strPackageName, strPackageName + ".Backpack");
            startActivity(mIntent);
            return true;
        }
        if (itemId == R.id.trophylist)
        {
            mIntent.setClassName(strPackageName, strPackageName + ".TrophyList");
            startActivity(mIntent);
            return true;
        }
        if (itemId == R.id.account)
        {
            mIntent.setClassName(strPackageName, strPackageName + ".Settings");
            startActivity(mIntent);
            return true;
        }
        if (itemId == R.id.about)
        {
            mIntent.setClassName(strPackageName, strPackageName + ".About");
            startActivity(mIntent);
            return true;
        }
        // Unknown items fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
    //################# END MENU ###############

    //################# ANIMATIONS ###############
    private void showTrophyView(TrophyCharacter character)
    {
        // Shows the hatched trophy in a square centred on the screen for 6 seconds. Trophies with
        // an animation resource play it as the background; the others get their static drawable
        // with a scale animation.
        final int duration = 6000;
        final FrameLayout roomView = (FrameLayout) findViewById(R.id.roomView);
        LayoutInflater li = getLayoutInflater();
        final View trophyInflatedView = li.inflate(R.layout.trophysteps,roomView, false);
        android.widget.ImageView imgViewTrophySteps = (android.widget.ImageView)trophyInflatedView.findViewById(R.id.imgViewTrophySteps);

        int resourceID = character.getResourceAnimationId();
        // An animation resource id of 0 or less means none, and the static trophy drawable is
        // used.
        if (resourceID >0)
        {
            imgViewTrophySteps.setBackgroundResource(resourceID);
        }
        else
        {
            Drawable trophyDrawable = ContextCompat.getDrawable(MyApp.getContext(), character.getResourceTrophyStaticDrawableId());
            imgViewTrophySteps.setImageDrawable(trophyDrawable);
        }

        Utils utils = new Utils();
        // The density is truncated to an integer, so 2.75 becomes 2 and the square is 360 pixels
        // wide.
        int intDensity = (int) utils.getDefaultDensity();
        int intTrophyMessageImageWidth = 180 * intDensity;
        int intTrophyMessageImageHeight = intTrophyMessageImageWidth;

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        FrameLayout.LayoutParams mImgViewParams = new FrameLayout.LayoutParams(intTrophyMessageImageWidth, intTrophyMessageImageHeight);
        // The margins centre the square on the display: a 1080-pixel width with a 360-pixel square
        // gives a left margin of 540 - 180 = 360.
        mImgViewParams.leftMargin = (metrics.widthPixels/2) - (intTrophyMessageImageWidth/2);
        mImgViewParams.topMargin = (metrics.heightPixels/2) - (intTrophyMessageImageHeight/2);
        roomView.addView(trophyInflatedView, mImgViewParams);

        // The view is removed after 6 seconds, or sooner through onPause, which runs onFinish on
        // the newest timer.
        tmrTrophy = new CountDownTimer(duration, 1000) {

            public void onTick(long millisUntilFinished) {}

            public void onFinish() { roomView.removeView(trophyInflatedView);}

        }
                .start();

        if (resourceID >0)
        {
            // When an animation resource is set, its background must be an AnimationDrawable for
            // this cast to work; it starts only after the view has been added.
            AnimationDrawable trophyAnimation = (AnimationDrawable) imgViewTrophySteps.getBackground();
            trophyAnimation.start();
        }
        else
        {
            Animation animation1 = AnimationUtils.loadAnimation(MyApp.getContext(), R.anim.scale3);
            imgViewTrophySteps.startAnimation(animation1);
        }
    }

    /*
    Show three particles flying away from the given position and remove them when the animation ends
     */
    public void showParticlesView(int imgResource, ParticleDirection particleDirection, int offsetX, int offsetY)
    {
        // Three copies of the image start at the same point and each drifts to a different spot. A
        // timer of 4 × 300 = 1200 ms, matching the animation length, removes them.
        android.widget.ImageView imgViewParticle1 = new android.widget.ImageView(getApplicationContext());
        android.widget.ImageView imgViewParticle2 = new android.widget.ImageView(getApplicationContext());
        android.widget.ImageView imgViewParticle3 = new android.widget.ImageView(getApplicationContext());
        final int interval = 300;
        final int duration = interval*4;

        imgViewParticle1.setImageResource(imgResource);
        imgViewParticle2.setImageResource(imgResource);
        imgViewParticle3.setImageResource(imgResource);

        int intParticleImageWidth = 0;
        int intParticleImageHeight = 0;
        final FrameLayout roomView = (FrameLayout) findViewById(R.id.roomView);

        //## The particle size depends on the default density
        Utils utils = new Utils();
        int intDensity = (int) utils.getDefaultDensity();
        // The side is 24 times the truncated density: at density 2 each particle is 48 by 48
        // pixels.
        intParticleImageWidth = 8 * 3 * intDensity;
        intParticleImageHeight = intParticleImageWidth;

        FrameLayout.LayoutParams mImgViewParams = new FrameLayout.LayoutParams(intParticleImageWidth, intParticleImageHeight);
        mImgViewParams.leftMargin = offsetX;
        mImgViewParams.topMargin = offsetY;
        roomView.addView(imgViewParticle1, mImgViewParams);
        roomView.addView(imgViewParticle2, mImgViewParams);
        roomView.addView(imgViewParticle3, mImgViewParams);


        // The timer is stored so onPause can cancel it and remove the particles at once.
        tmrParticle = new CountDownTimer(duration, 300) {

            public void onTick(long millisUntilFinished) {}

            public void onFinish()
            {
                roomView.removeView(imgViewParticle1);
                roomView.removeView(imgViewParticle2);
                roomView.removeView(imgViewParticle3);
            }

        }
                .start();

        final DecelerateInterpolator myInterpolator = new DecelerateInterpolator();
        if (particleDirection == ParticleDirection.Disperse)
        {
            // Distances are multiples of the particle's own size: at 48 pixels the first particle
            // moves 96 right and 240 up, the second 192 right and 192 up, the third 240 right and
            // 96 up.
            final Animation animation1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, +(2.0f), Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -5.0f);
            final Animation animation2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, +(4.0f), Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -4.0f);
            final Animation animation3 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, +(5.0f), Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -2.0f);

            final long intAnimationDuration = 1200;

            animation1.setDuration(intAnimationDuration);
            animation1.setRepeatCount(0);
            animation1.setInterpolator(myInterpolator);
            // fillAfter keeps each particle at its end point until the timer removes it; for
            // directions other than Disperse the particles stay still and are removed after the
            // same 1200 ms.
            animation1.setFillAfter(true);

            animation2.setDuration(intAnimationDuration);
            animation2.setRepeatCount(0);
            animation2.setInterpolator(myInterpolator);
            animation2.setFillAfter(true);

            animation3.setDuration(intAnimationDuration);
            animation3.setRepeatCount(0);
            animation3.setInterpolator(myInterpolator);
            animation3.setFillAfter(true);

            imgViewParticle1.startAnimation(animation1);
            imgViewParticle2.startAnimation(animation2);
            imgViewParticle3.startAnimation(animation3);
        }
    }

    /**
     * Renders the phrase once as a bitmap and animates three copies outward like
     * showParticlesView, removing them after 1200 ms.
     */
    private void showFlyingTextView(String strPhrase, ParticleDirection particleDirection, int offsetX, int offsetY)
    {
        android.widget.ImageView imgViewParticle1 = new android.widget.ImageView(getApplicationContext());
        android.widget.ImageView imgViewParticle2 = new android.widget.ImageView(getApplicationContext());
        android.widget.ImageView imgViewParticle3 = new android.widget.ImageView(getApplicationContext());
        final int interval = 300;
        final int duration = interval*4;

        // The typeface is loaded from the asset file on every call.
        final Typeface tf = Typeface.createFromAsset(getAssets(), "fst_b.ttf");

        //## The text is drawn as a bitmap with the font from assets
        int textSize = 20;
        Utils myutils = new Utils();
        // All three views share one bitmap, and the layout params below take its pixel size, so
        // the text is not rescaled.
        Bitmap bitmap = myutils.textAsBitmap(strPhrase, tf, textSize);
        imgViewParticle1.setImageBitmap(bitmap);
        imgViewParticle2.setImageBitmap(bitmap);
        imgViewParticle3.setImageBitmap(bitmap);


        final FrameLayout roomView = (FrameLayout) findViewById(R.id.roomView);
        // The size of the text bitmap sets the offsets: a bitmap 60 pixels wide and 20 high moves
        // the second copy 360 pixels right and 80 up.
        FrameLayout.LayoutParams mImgViewParams = new FrameLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
        mImgViewParams.leftMargin = offsetX;
        mImgViewParams.topMargin = offsetY;
        roomView.addView(imgViewParticle1, mImgViewParams);
        roomView.addView(imgViewParticle2, mImgViewParams);
        roomView.addView(imgViewParticle3, mImgViewParams);


        tmrFlyingText = new CountDownTimer(duration, interval) {

            public void onTick(long millisUntilFinished) {}

            public void onFinish()
            {
                roomView.removeView(imgViewParticle1);
                roomView.removeView(imgViewParticle2);
                roomView.removeView(imgViewParticle3);
            }

        }
                .start();

        final DecelerateInterpolator myInterpolator = new DecelerateInterpolator();
        if (particleDirection == ParticleDirection.Disperse)
        {
            // The text copies travel further right than the star particles, spreading them to the
            // right as they rise.
            final Animation animation1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, +(2.0f), Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -6.0f);
            final Animation animation2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, +(6.0f), Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -4.0f);
            final Animation animation3 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, +(7.0f), Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);

            final long intAnimationDuration = 1200;

            animation1.setDuration(intAnimationDuration);
            animation1.setRepeatCount(0);
            animation1.setInterpolator(myInterpolator);
            animation1.setFillAfter(true);

            animation2.setDuration(intAnimationDuration);
            animation2.setRepeatCount(0);
            animation2.setInterpolator(myInterpolator);
            animation2.setFillAfter(true);

            animation3.setDuration(intAnimationDuration);
            animation3.setRepeatCount(0);
            animation3.setInterpolator(myInterpolator);
            animation3.setFillAfter(true);
            imgViewParticle1.startAnimation(animation1);
            imgViewParticle2.startAnimation(animation2);
            imgViewParticle3.startAnimation(animation3);
        }
    }
    //################# END ANIMATIONS ###############

    //################# INTERSTITIAL AD ###############
    private void setupAndLoadInterstitial()
    {
        //First of all, I check if myIntersitialAd is already created. In case don't do anything
        if (myIntersitialAd != null)
            return;

        // Returns early while an interstitial is already held; otherwise it requests a new one.
        // After a load the ad field is set and callbacks are attached, and after a failed load the
        // field is cleared.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Load an ad.
        InterstitialAd.load(MyApp.getContext(), MyApp.getConstants().ADMOB_INTERST_AD_UNIT_ID, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        // The myIntersitialAd reference will be null until an ad is loaded.
                        myIntersitialAd = interstitialAd;
                        // The callbacks drop the ad once it is shown, so it is never shown twice,
                        // and start loading the next one.
                        myIntersitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                myIntersitialAd = null;

                                //We prepare a new ad
                                setupAndLoadInterstitial();
                                // Music stopped in onAdShowedFullScreenContent is restarted here,
                                // unless something has already restarted it.
                                if (shouldRestartMusic)
                                {
                                    if (!MyApp.getIsMusicPlaying())
                                        MyApp.startPlayingMusic(MyApp.getContext());
                                }

                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show.
                                Log.d(TAG, "The ad failed to show.");
                                // If the ad never appears, music is restarted under the same rule
                                // as after a dismissal.
                                if (shouldRestartMusic)
                                {
                                    if (!MyApp.getIsMusicPlaying())
                                        MyApp.startPlayingMusic(MyApp.getContext());
                                }
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                // Make sure to set your reference to null so you don't
                                // show it a second time.
                                myIntersitialAd = null;
                                //### Here I prepare a new interstitial ad
                                setupAndLoadInterstitial();

                                // Music is stopped only if it was playing, and the flag records
                                // that it should come back after the ad.
                                if (MyApp.getIsMusicPlaying())
                                {
                                    MyApp.stopPlayingMusic();
                                    shouldRestartMusic = true;
                                }
                            }

                            @Override
                            public void onAdImpression() {
                                // Called when an impression is recorded for an ad.
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // A failed load leaves the field null, so showInterstitial skips until
                        // setupAndLoadInterstitial is called again.
                        myIntersitialAd = null;
                    }
                });
    }

    //Will show the intersitial ad - It is synchronized in order to allow only a thread to execute it
    public synchronized void showInterstitial()
    {
        // Shows the ad on currentActivity only when one is loaded; otherwise it only logs. Being
        // synchronized, one call at a time reads and uses the field.
        if (myIntersitialAd != null)
        {
            myIntersitialAd.show(currentActivity);
        }
        else
        {
            //## Remark: myIntersitialAd is null when the ad failed to load
            Log.d(TAG, "The interstitial ad wasn't ready yet.");
        }
    }
    //################# END INTERSTITIAL AD ###############

    //################# REWARDED AD ###############
    private boolean isReadyForRewardedAd()
    {
        // Ready when no reward has been earned yet, or when at least REWARD_ADS_EARN_DELAY_SECONDS
        // have passed since the last one was saved.
        boolean boolIsReady = false;
        SharedPreferences prefs = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
        String strSavedRewardAdEarnTime = prefs.getString("LAST_REWARD_AD_EARN_TIME", "0");
        long lngLastRewardAdEarnTime = 0;
        if (!strSavedRewardAdEarnTime.equals("0"))
            lngLastRewardAdEarnTime = Long.parseLong(strSavedRewardAdEarnTime);

        if (lngLastRewardAdEarnTime<=0) //No reward earned yet
        {
            boolIsReady=true;
        }
        else
        {
            //### A reward ad was previously seen and I need to check the time elapsed
            long lngCurrentDateInMilliseconds = new Date().getTime();
            long lngElapsedSeconds = (lngCurrentDateInMilliseconds - lngLastRewardAdEarnTime)/1000;
            // With a delay of 3600 seconds, a reward earned 1800 seconds ago gives false, and one
            // earned 3600 seconds ago gives true.
            if (lngElapsedSeconds>=MyApp.getConstants().REWARD_ADS_EARN_DELAY_SECONDS)
            {
                boolIsReady=true;
            }
        }

        return boolIsReady;
    }

    private void loadRewardedAd()
    {
        // Hides any controls left from an earlier ad and drops it before requesting a new one.
        removeRewardedVideoUI(); //The video can be previously present but already seen

        final AdRequest adRewardedRequest = new AdRequest.Builder().build();
        RewardedAd.load(this, MyApp.getConstants().ADMOB_REWARDED_AD_UNIT_ID,
                adRewardedRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error.
                        Log.w("$$$$$$$$$$$$$$$$$$$$$","##### myRewardedAd FAILED TO LOAD, errorCode=" + loadAdError.getCode());
                    }

                    @Override
                    public void onAdLoaded(RewardedAd rewardedAd) {
                        // The controls become visible only after the ad is stored and its
                        // callbacks are attached, so a tap on the icon always finds an ad.
                        myRewardedAd = rewardedAd;

                        myRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when ad is shown.
                                if (MyApp.getIsMusicPlaying())
                                {
                                    MyApp.stopPlayingMusic();
                                    shouldRestartMusic = true;
                                }
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when ad fails to show.
                                removeRewardedVideoUI();
                                if (shouldRestartMusic)
                                {
                                    if (!MyApp.getIsMusicPlaying())
                                        MyApp.startPlayingMusic(MyApp.getContext());
                                }
                            }


                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when ad is dismissed.
                                // The ad reference is set to null so the ad is not shown a second time.
                                removeRewardedVideoUI();
                                if (shouldRestartMusic)
                                {
                                    if (!MyApp.getIsMusicPlaying())
                                        MyApp.startPlayingMusic(MyApp.getContext());
                                }
                                loadUser(); //## Show the earned reward, if any
                            }
                        });

                        drawRewardedVideoUI();
                    }
                });
    }

    public void showRewardedAd()
    {
        // Shows the held rewarded ad. When the reward is earned, it saves score, XP and the earn
        // time at once, and the animation waits for dismissal.
        if (myRewardedAd != null)
        {
            myRewardedAd.show(this, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem)
                {
                    Log.w("$$$$$$$$$$$$$$$$$$$$$","##### onUserEarnedReward #####");
                    // Handle the reward.
                    Log.d(TAG, "The user earned the reward.");
                    //## Code to register award
                    int rewardAmount = 0;
                    Date currentdate = new Date();
                    rewardAmount = rewardItem.getAmount();

                    //## Save data
                    int localScore = currentScore + rewardAmount;
                    int localXp = currentXp + rewardAmount;
                    long lngMillisecondsCurrentDate = currentdate.getTime();
                    SharedPreferences prefs = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString(MyApp.getConstants().PREFS_LAST_UPDATE_TIME, Long.toString(lngMillisecondsCurrentDate));
                    // This saved time starts the cooldown that isReadyForRewardedAd checks before
                    // the next rewarded ad is loaded.
                    editor.putString("LAST_REWARD_AD_EARN_TIME",Long.toString(lngMillisecondsCurrentDate));
                    editor.putString(MyApp.getConstants().PREFS_SCORE, Integer.toString(localScore));
                    editor.putString(MyApp.getConstants().PREFS_XP, Integer.toString(localXp));
                    editor.apply();

                    //## The reward animation is shown in loadUser() once the ad is dismissed
                    previousRewardAmount = rewardAmount;
                    // Clears the ad and its controls right away, so the ad cannot be shown again
                    // while it is dismissed.
                    removeRewardedVideoUI();

                }
            });
        }
        else
        {
            Log.d(TAG, "The rewarded ad wasn't ready yet.");
        }
    }
    //################# END REWARDED AD ###############
}

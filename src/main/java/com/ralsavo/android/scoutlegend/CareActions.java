/*
 * Shows the stored scout's care actions as a shuffled list and lets the user perform one at a
 * time, with a cooldown between actions. On each resume, loadUser reads the saved preferences,
 * fills the list, and sets the status and countdown labels. Tapping a row calls takeCare, which
 * reloads preferences and checks the cooldown. If the cooldown has passed, it saves the new score,
 * XP and care time, reloads the screen, and starts the backup and the sound on background threads.
 * It then shows an animated steps view; after six seconds a flying "+award" text replaces it, and
 * one time in three an interstitial ad is shown after that. Timers are cancelled and the sound
 * player is released on pause and stop.
 */
package com.ralsavo.android.scoutlegend;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.ralsavo.android.babyadopter.entities.Action;
import com.ralsavo.android.util.ParticleDirection;

import java.util.Random;

/**
 * Implements the completion listener so that each sound player releases itself when its clip ends.
 */
public class CareActions extends Activity implements MediaPlayer.OnCompletionListener {

	private final String TAG = "SCTLGND - CareActions";
	/**
	 * The action last performed; showActionView and the flying-text timer read its steps and
	 * award.
	 */
	Action currentAction;
	/**
	 * Holds the most recently created sound player; each playSounds call overwrites it.
	 */
	MediaPlayer mp;
	private int currentAge = 0;
	private int currentScore = 0;
	private int currentXp = 0;
	/**
	 * The list adapter wraps this same array, so after the shuffle, list row n (after the header)
	 * is element n-1.
	 */
	Action[] actionArr; // array of all possible care actions
	private ListView lvActions;
	private TextView lblStatus;
	private TextView lblCountdown;
	private TextView lblHelp;
	private CountDownTimer tmrAction;
	private CountDownTimer tmrFlyingText;
	private CountDownTimer tmrLabelCountDown;
	private ImageView imgViewActionSteps;
	boolean isGrown = false;
	/**
	 * Epoch milliseconds of the last care action, read from CARE_TIME; 0 means no care has been
	 * taken yet.
	 */
	long previousCareTime = 0;
	/**
	 * Seconds since the last care as computed in loadUser; each countdown tick adds one, so
	 * takeCare's check keeps up without recomputing.
	 */
	long previousActionAgeSeconds = 0;
	/**
	 * Null until a load succeeds; it is cleared again once an ad is shown, so the same ad is never
	 * shown twice.
	 */
	private InterstitialAd myIntersitialAd;
	/**
	 * Set when an ad stopped the music, so the dismiss and failure callbacks know to start it
	 * again.
	 */
	private boolean shouldRestartMusic = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_OPTIONS_PANEL);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.careactions);
		lvActions = (ListView)findViewById(R.id.lvActions);
		LayoutInflater inflater = getLayoutInflater();
		
		// Add list header
		View headerView = inflater.inflate(R.layout.header_cd, lvActions, false);
		lblStatus = (TextView)headerView.findViewById(R.id.lblStatus);
		lblCountdown = (TextView)headerView.findViewById(R.id.lblCountdown);
		Button btnMenu = (Button)headerView.findViewById(R.id.btnMenu);
		btnMenu.setOnClickListener(ButtonMenuClickListener);
		btnMenu.setFocusable(true); 
		btnMenu.requestFocus();
		lvActions.addHeaderView(headerView, null, false);
		
		// The footer is also added as non-selectable, so tapping it never reaches takeCare.
		View footerView = inflater.inflate(R.layout.footer, lvActions, false);
		lblHelp = (TextView)footerView.findViewById(R.id.lblHelp);
		footerView.setFocusable(false); 
		lvActions.addFooterView(footerView, null, false);
		lvActions.setFocusable(true);
		lvActions.setItemsCanFocus(true);
		// Constants must be loaded first, because the ad eligibility check and the ad unit id both
		// read them.
		MyApp.loadConstants();
		// A failure in ad setup is only logged; the rest of the screen works without ads.
		try {
			if(MyApp.isEligibleToShowAds())
				setupAndLoadInterstitial();
		}
		catch (Exception ex){

			Log.e(TAG, "##0 " + ex.getMessage());
		}
	}
	
	/*Interstitial Ad Setup*/
	private void setupAndLoadInterstitial() {
		// Skips loading while an ad is already held.
		if (myIntersitialAd != null)
			return;
		AdRequest adRequest = new AdRequest.Builder().build();
		// Loading is asynchronous; the field is filled only later, inside onAdLoaded.
		InterstitialAd.load(MyApp.getContext(), MyApp.getConstants().ADMOB_INTERST_AD_UNIT_ID, adRequest, new InterstitialAdLoadCallback() {
			@Override
			public void onAdLoaded(@NonNull InterstitialAd ad) {
				// The myIntersitialAd reference will be null until
				// an ad is loaded.
				myIntersitialAd = ad;
				

				// When an ad shows, the field is cleared and the next ad is requested at once;
				// dismissal clears the field again and requests another ad.
				myIntersitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
					@Override
					public void onAdDismissedFullScreenContent() {
						myIntersitialAd = null;
						setupAndLoadInterstitial();
						// Music is restarted only if an ad stopped it and nothing has restarted it
						// since.
						if(shouldRestartMusic)
							if(!MyApp.getIsMusicPlaying())
								MyApp.startPlayingMusic(MyApp.getContext());
					}

					@Override
					public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
						Log.d(TAG, "The ad failed to show.");
						if(shouldRestartMusic)
							if(!MyApp.getIsMusicPlaying())
								MyApp.startPlayingMusic(MyApp.getContext());
					}

					@Override
					public void onAdShowedFullScreenContent() {
						// Clearing the field before preloading means showInterstitial cannot show
						// this ad a second time.
						myIntersitialAd = null;
						setupAndLoadInterstitial(); // preload next ad
						// Background music is paused during the ad, and the flag is set so it can
						// be resumed afterwards.
						if(MyApp.getIsMusicPlaying())
						{
							MyApp.stopPlayingMusic();
							shouldRestartMusic = true;
						}
					}

					@Override
					public void onAdImpression() {
					}
				});
			}

			@Override
			public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
				// With the field null, showInterstitial only logs that no ad is ready.
				myIntersitialAd = null;
			}
		});
	}

	/*Interstitial  Show*/
	public synchronized void showInterstitial(){
		// Show the ad if it's ready, otherwise just log it.
		if (myIntersitialAd != null)
			myIntersitialAd.show(CareActions.this);
		else
			Log.d(TAG, "The interstitial ad wasn't ready yet.");
	}

	/**
	 * Does the same cancellation as onPause, so timers are stopped whichever callback runs.
	 */
	@Override
	protected void onStop() {
		// Disable timers and release media player
		if (tmrLabelCountDown != null) {
			tmrLabelCountDown.cancel();
		}
		if (tmrAction != null) {
			tmrAction.cancel();
		}
		if (tmrFlyingText != null) {
			tmrFlyingText.cancel();
		}
		// The release itself happens about 50 ms later, through a Handler.
		releaseMediaPlayer();
		super.onStop();
	}
	/**
	 * Any exception during cleanup is swallowed so that super.onPause still runs.
	 */
	@Override
	protected void onPause() {
		// Disable timers and release media player
		try {
			if (tmrLabelCountDown != null) {
				tmrLabelCountDown.cancel();
			}
			if (tmrAction != null) {
				tmrAction.cancel();
			}
			if (tmrFlyingText != null) {
				tmrFlyingText.cancel();
			}

			releaseMediaPlayer();
			
		} catch (Exception ex){
		}
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilds the list, the status and the countdown on every resume, because onPause cancels
		// the countdown timer.
		loadUser();
	}
	/**
	 * On screens whose size class is above large, the configuration briefly reports large while
	 * the menu opens, then the real value is restored.
	 */
	@Override
	public void openOptionsMenu() {
		Configuration config = getResources().getConfiguration();
		if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE) {
			int originalScreenLayout = config.screenLayout;
			config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
			super.openOptionsMenu();
			config.screenLayout = originalScreenLayout;
		} else {
			super.openOptionsMenu();
		}
	}
	/**
	 * Leaves the list without an adapter when no CHAR_ID is stored, or when CHAR_ID or START_TIME
	 * is "0".
	 */
	private void loadUser() {
		// Loads preferences or shows a message if there is no current scout
		SharedPreferences appPrefs = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
		String charId = "0";
		String startTime = "0";
		String score = "0";
		String xp = "0";
		String lastActionId = "0";
		String careTime = "0";
		if (!appPrefs.contains("CHAR_ID")) {
			lblStatus.setText(getString(R.string.noscout));
			Toast.makeText(this, getString(R.string.noscout), Toast.LENGTH_SHORT).show();
		} else {
			charId = appPrefs.getString("CHAR_ID", "0");
			startTime = appPrefs.getString("START_TIME", "0");
			score = appPrefs.getString("SCORE", "0");
			xp = appPrefs.getString("XP", "0");
			lastActionId = appPrefs.getString("LAST_ACTION_ID", "0");
			careTime = appPrefs.getString("CARE_TIME", "0");
			if (!charId.equals("0") && !startTime.equals("0") ) {
				// With no SCORE the score starts at 3, and with no XP (or a stored "0") the XP copies
				// the score.
				currentScore = 3;
				// The presence check tells a stored "0" (score 0) apart from a missing key (score
				// 3). For example, with SCORE "7" and no XP, both score and XP become 7.
				if (appPrefs.contains("SCORE"))
					currentScore = Integer.parseInt(score);
				currentXp = currentScore;
				if (!xp.equals("0"))
					currentXp = Integer.parseInt(xp);
				long startTimeInMillis = Long.parseLong(startTime);
				// Age in days, measured from the stored start time in milliseconds.
				currentAge = new Utils().getAge(startTimeInMillis, "day");
				int lastCareId = 0;
				if (!lastActionId.equals("0"))
					lastCareId = Integer.parseInt(lastActionId);
				if (!careTime.equals("0"))
					previousCareTime = Long.parseLong(careTime);
				actionArr = MyApp.getConstants().getCareActionList();
				// The order changes on every load, so the last action is found by its id, not by
				// its position.
				shuffleArray();
				String status = getString(R.string.noactions);
				if (previousCareTime > 0) {
					// For example, a care saved 90 000 ms ago gives 90.
					previousActionAgeSeconds = (new java.util.Date().getTime() - previousCareTime) / 1000;
					String lastActionName = "N/A";
					// With no stored action id, the status names the last action "N/A".
					if (lastCareId > 0) {
						Action a = getActionById(lastCareId);
						lastActionName = a.getName();
					}
					status = String.format(getString(R.string.lastcarex), lastActionName) ;
				}
				lblStatus.setText(status);
				ActionListAdapter listAdapter = new ActionListAdapter(actionArr);
				lvActions.setAdapter(listAdapter);
				lvActions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {
						// Position 0 is the header, so position 3 maps to actionArr[2].
						if(position > 0)
							takeCare(position-1);
					}
				});
				lvActions.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position,
							long id) {
						// Hides the highlight when focus rests on the header, for example when
						// moving with a D-pad.
						if (position == 0) {
						    // Setting the selector to transparent color
						    lvActions.setSelector(R.color.transparent);
						  } else {
						    // restoring the default selector
						    lvActions.setSelector(R.color.greentrans);
						  }
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
				lvActions.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				lvActions.setSelector(R.color.greentrans);
				lvActions.setDrawSelectorOnTop(true);				
				// The help text joins two formatted strings, filled with the default award and the
				// delay in minutes.
				String helpHtmlString = String.format(getString(R.string.careblurb1), MyApp.getConstants().CARE_AWARD_DEFAULT) + "\n" +
									String.format(getString(R.string.careblurb2), MyApp.getConstants().CARE_DELAY_MINUTES);
				lblHelp.setText(helpHtmlString);
				// A care time of 0 means no action has been taken yet, so the screen is ready
				// straight away.
				if (previousCareTime == 0) {
					lblCountdown.setText(getString(R.string.readyforactions));
					lblCountdown.setTextColor(ContextCompat.getColor(MyApp.getContext(), R.color.green));
				} 
				else
				{
					// The delay is compared in seconds; a 10-minute delay needs 600 elapsed
					// seconds.
					if(previousActionAgeSeconds >= MyApp.getConstants().CARE_DELAY_MINUTES * 60L)  //delay has passed, show ready
					{
						lblCountdown.setText(getString(R.string.readyforactions));
						lblCountdown.setTextColor(ContextCompat.getColor(MyApp.getContext(), R.color.green));
					}
					else
					{
						//delay has not passed yet, start countdown
						long millis = MyApp.getConstants().CARE_DELAY_MINUTES * 60000L - previousActionAgeSeconds * 1000;
						// With a 10-minute delay and 90 s elapsed, the wait is 600000 - 90000 =
						// 510000 ms, so the countdown starts at 8 min 30 s.
						if(millis > 0)
							startCountdown(millis);
					}
				}
			}
		}
	}

	/**
	 * Cancels any earlier countdown so that only one timer updates the label; it ticks once per
	 * second.
	 */
	private void startCountdown(long initialWaitTime) {
		if (tmrLabelCountDown != null) {
			tmrLabelCountDown.cancel();
			tmrLabelCountDown = null;
		}
		tmrLabelCountDown = new CountDownTimer(initialWaitTime, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {				
				int mins = 0;
				// Below one minute, the seconds come straight from the milliseconds: 45000 gives 0
				// min 45 s, and 510000 gives 8 min 30 s.
				int secs = (int)millisUntilFinished / 1000;
				if (millisUntilFinished >= 60000) {					
					mins = (int) (millisUntilFinished / 60000);
					secs = (int) ((millisUntilFinished % 60000) / 1000);
				}
				lblCountdown.setText(String.format(getString(R.string.pleasewaitxminutesyseconds), mins, secs));
				lblCountdown.setTextColor(ContextCompat.getColor(MyApp.getContext(), R.color.red));
				// Adds one second per tick so that takeCare's cooldown check follows the
				// countdown.
				previousActionAgeSeconds++;
			}
			@Override
			public void onFinish() {
				lblCountdown.setText(R.string.readyforactions);
				lblCountdown.setTextColor(ContextCompat.getColor(MyApp.getContext(), R.color.green));
				previousActionAgeSeconds++;
			}
		}.start();
	}
	
	/**
	 * Runs on a SoundPlayer thread and plays nothing when CONF_SOUNDS is "OFF"; a missing setting
	 * counts as "ON".
	 */
	private void playSounds(int sound_id) {
		try {
			SharedPreferences appPrefs = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
			String ynSounds = appPrefs.getString("CONF_SOUNDS", "ON");
			if (ynSounds.equals("OFF"))
				return;
			// Any failure, including a player that could not be created, ends in the catch and is
			// only logged.
			mp = MediaPlayer.create(getBaseContext(), sound_id);
			mp.setOnCompletionListener(this);
			mp.start();
		} catch (Exception ex) {
			Log.e(TAG, "Exception playing sounds", ex);
		}
	}

	/**
	 * Refreshes score, XP, age and care time without touching the views or
	 * previousActionAgeSeconds; the cooldown check relies on the value loadUser set and the ticks
	 * added since.
	 */
	private void loadFreshPrefs(){
		// Reloads the current scout's preferences
		SharedPreferences appPrefs = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
		String charId = "0";
		String startTime = "0";
		String score = "0";
		String xp = "0";
		String careTime = "0";
		charId = appPrefs.getString("CHAR_ID", "0");
		startTime = appPrefs.getString("START_TIME", "0");
		score = appPrefs.getString(MyApp.getConstants().PREFS_SCORE, "0");
		xp = appPrefs.getString(MyApp.getConstants().PREFS_XP, "0");
		careTime = appPrefs.getString("CARE_TIME", "0");
		if (!charId.equals("0") && !startTime.equals("0") ) {
			currentScore = 3;
			if (appPrefs.contains("SCORE"))
				currentScore = Integer.parseInt(score);
			currentXp = currentScore;
			if (!xp.equals("0"))
				currentXp = Integer.parseInt(xp);
			long startTimeInMillis = Long.parseLong(startTime);
			currentAge = new Utils().getAge(startTimeInMillis, "day");
			if (!careTime.equals("0"))
				previousCareTime = Long.parseLong(careTime);
		}
	}

	private void takeCare(int careActionIndex) {
		loadFreshPrefs();
		final java.util.Date now = new java.util.Date();
		// A care is blocked only when one was taken before and fewer than CARE_DELAY_MINUTES * 60
		// seconds have passed.
		if (previousCareTime != 0 && (previousActionAgeSeconds < MyApp.getConstants().CARE_DELAY_MINUTES * 60L)) {
			playSoundsAsync(R.raw.generic_wait);
			// With a 600 s delay and 90 s elapsed, this gives 510 / 60 + 1 = 9 minutes.
			long nextAllowedActionFromMinutes = (MyApp.getConstants().CARE_DELAY_MINUTES * 60L - previousActionAgeSeconds) / 60 + 1;
			Toast.makeText(this, String.format(getString(R.string.pleasewaitxminutes), nextAllowedActionFromMinutes), Toast.LENGTH_SHORT).show();
		}
		else {
			// The index comes from the click handler, and it matches the shuffled array the
			// adapter shows.
			currentAction = actionArr[careActionIndex];
			// The action's award is added to both the score and the XP.
			int newScore = currentScore + currentAction.getAward();
			int newXp = currentXp + currentAction.getAward();
			long lastCareTime = now.getTime();
			SharedPreferences appPrefs = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
			SharedPreferences.Editor ed = appPrefs.edit();
			ed.putString("CARE_TIME", Long.toString(lastCareTime));
			ed.putString(MyApp.getConstants().PREFS_LAST_UPDATE_TIME, Long.toString(lastCareTime));
			ed.putString("LAST_ACTION_ID", Integer.toString(currentAction.getId()));
			ed.putString(MyApp.getConstants().PREFS_SCORE, Integer.toString(newScore));
			ed.putString(MyApp.getConstants().PREFS_XP, Integer.toString(newXp));
			// apply() updates the in-memory preferences at once, so loadUser just below already
			// reads the new values.
			ed.apply();
			// Reshuffles the list and, with almost zero seconds elapsed, starts a countdown for
			// the full delay.
			loadUser();
			// The backup and the sound each run on their own new thread, so neither blocks the UI.
			backupDataAsync();
			playSoundsAsync(currentAction.getSoundResId());
			// Must come after currentAction is set, because the view uses that action's steps
			// resource.
			showActionView();
			if (!MyApp.isTV())
				Toast.makeText(this, currentAction.getName(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Fisher–Yates shuffle in place: each index from the last down to 1 swaps with a random index
	 * from 0 to itself. Arrays of zero or one element are left unchanged.
	 */
	private void shuffleArray() {
		Random rand = new Random();
		for (int i = actionArr.length - 1; i > 0; i--) {
			int index = rand.nextInt(i + 1);
			// Simple swap
			Action a = actionArr[index];
			actionArr[index] = actionArr[i];
			actionArr[i] = a;
		}
	}
	
	/**
	 * Linear search by id; returns the first match, or null when no action has that id.
	 */
	private Action getActionById(int actionId) {
		Action a = null;
		for (int i=0; i < actionArr.length; i ++){
			if(actionArr[i].getId() == actionId) {
				a = actionArr[i];
				break;
			}
		}
		return a;
	}

	/**
	 * The header button opens the menu through the openOptionsMenu override above.
	 */
	private final View.OnClickListener ButtonMenuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			openOptionsMenu();
		}
	};


	/**
	 * Releases the player that just finished; this is the parameter, which can differ from the mp
	 * field.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		if (mp != null) {
			mp.reset();
			mp.release();
		}
	}

	/**
	 * The 100 ms delay lets the newly added steps view attach before its frame animation starts.
	 */
	private void startActionAnimation() {
		Handler h = new Handler();
		h.postDelayed(this.actionAnimationRunnable, 100);
	}

	/**
	 * Centres a 180 dp square steps view over the root layout, then removes it after six seconds
	 * and shows the award text.
	 */
	private void showActionView(){
		try{
			final FrameLayout rootView = (FrameLayout)findViewById(R.id.careActionsView);
			LayoutInflater mInflater = getLayoutInflater();
			final View actionView = mInflater.inflate(R.layout.actionsteps, rootView, false);
			imgViewActionSteps = (ImageView)actionView.findViewById(R.id.imgViewActionSteps);
			imgViewActionSteps.setBackgroundResource(currentAction.getStepsResId());	
			int targetWidthDp = 180;
			int targetHeightDp = 180; 
			// The density is cast to int before multiplying, so 2.0 gives 360 px and 1.5 gives 180
			// px.
			int targetWidthPx = (int)new Utils().getDefaultDensity() * targetWidthDp;
			int targetHeightPx = (int)new Utils().getDefaultDensity() * targetHeightDp;
			int screenWidthPx = getResources().getDisplayMetrics().widthPixels;
			int screenHeightPx = getResources().getDisplayMetrics().heightPixels;
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(targetWidthPx, targetHeightPx);
			// For example, on a screen 1080 px wide with a 360 px view, the left margin is 540 -
			// 180 = 360.
			params.leftMargin = (screenWidthPx / 2 - targetWidthPx / 2);
			params.topMargin = (screenHeightPx / 2 - targetHeightPx / 2);
			rootView.addView(actionView, params);
			// Remove the action view once the animation has had time to play
			tmrAction = new CountDownTimer(6000, 1000) { 
				@Override
				public void onTick(long millisUntilFinished) {
				}

				@Override
				public void onFinish() {
					// Drawable callbacks are detached before the view is removed, so the animation
					// no longer holds a reference to it.
					unbindDrawables(actionView);
					rootView.removeView(actionView);
					// The award text always starts at the fixed margins 100, 100.
					if (currentAction != null)
						showFlyingTextView("+" + Integer.toString(currentAction.getAward()), ParticleDirection.Disperse, 100, 100);
				}
			}.start();
			startActionAnimation();
		}
		catch (Exception ex){
			// Only exceptions that carry a message are logged; the view may have been added before
			// the failure.
			if (ex.getMessage() != null)
				Log.e(TAG, ex.getMessage());
		}
	}

	/**
	 * Adds three copies of the text bitmap at the same spot. Only Disperse moves them; for any
	 * other direction they stay still until the 1200 ms timer removes them.
	 */
	private void showFlyingTextView(String text, ParticleDirection direction, int leftMargin, int topMargin){
		// prepare 3 imageViews
		final ImageView imgViewParticle1 = new ImageView(this.getApplicationContext());
		final ImageView imgViewParticle2 = new ImageView(this.getApplicationContext());
		final ImageView imgViewParticle3 = new ImageView(this.getApplicationContext());
		// The typeface is loaded from assets again on every call.
		Typeface tf = Typeface.createFromAsset(getAssets(),"fst_b.ttf");
		int fontSizeInPt = 20;
		Bitmap textBitmap = new Utils().textAsBitmap(text, tf, fontSizeInPt);
		imgViewParticle1.setImageBitmap(textBitmap);
		imgViewParticle2.setImageBitmap(textBitmap);
		imgViewParticle3.setImageBitmap(textBitmap);
		final FrameLayout rootView = (FrameLayout)findViewById(R.id.careActionsView);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(textBitmap.getWidth(), textBitmap.getHeight());
		params.leftMargin = leftMargin;
		params.topMargin = topMargin;
		rootView.addView(imgViewParticle1, params);
		rootView.addView(imgViewParticle2, params);
		rootView.addView(imgViewParticle3, params);
		int toLeft1 = 0;
		int toLeft2 = 0;
		int toLeft3 = 0;
		int toTop1 = 0;
		int toTop2 = 0;
		int toTop3 = 0;
		// Prepare animation
		tmrFlyingText = new CountDownTimer(1200, 300) {
			@Override
			public void onTick(long millisUntilFinished) {
			}
			@Override
			public void onFinish() {
				rootView.removeView(imgViewParticle1);
				rootView.removeView(imgViewParticle2);
				rootView.removeView(imgViewParticle3);
				//once in 3 times show ad after flyingtext finish
				Random rand = new Random();
				// nextInt(3) returns 0, 1 or 2, so the ad is attempted on about a third of
				// finishes.
				int randomNum = rand.nextInt(3); //once in 3 times, trigger interstitial ad.
				if(randomNum == 0)
					showInterstitial();
			}
		}.start();
		DecelerateInterpolator sDecelerator = new DecelerateInterpolator();

		if (direction == ParticleDirection.Disperse) {
			// These are multiples of the view's own size (RELATIVE_TO_SELF). For a 40×30 px
			// bitmap, particle 1 ends 80 px to the right and 180 px up.
			toLeft1 = 2;
			toLeft2 = 6;
			toLeft3 = 7;
			toTop1 = -6;
			toTop2 = -4;
			toTop3 = -1;

			// Calculate animation
			TranslateAnimation fadeOut1 = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF , toLeft1,
					Animation.RELATIVE_TO_SELF , 0.0f,
					Animation.RELATIVE_TO_SELF , toTop1
					);
			
			TranslateAnimation fadeOut2 = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF , toLeft2,
					Animation.RELATIVE_TO_SELF , 0.0f,
					Animation.RELATIVE_TO_SELF , toTop2
					);
			
			TranslateAnimation fadeOut3 = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF , toLeft3,
					Animation.RELATIVE_TO_SELF , 0.0f,
					Animation.RELATIVE_TO_SELF , toTop3
					);

			fadeOut1.setDuration(1200);
			fadeOut1.setRepeatCount(0);
			fadeOut1.setInterpolator(sDecelerator);
			// fillAfter keeps each copy at its end point until the timer removes it, which is
			// timed to match the 1200 ms animation.
			fadeOut1.setFillAfter(true);
			
			fadeOut2.setDuration(1200);
			fadeOut2.setRepeatCount(0);
			fadeOut2.setInterpolator(sDecelerator);
			fadeOut2.setFillAfter(true);
			
			fadeOut3.setDuration(1200);
			fadeOut3.setRepeatCount(0);
			fadeOut3.setInterpolator(sDecelerator);
			fadeOut3.setFillAfter(true);

			imgViewParticle1.startAnimation(fadeOut1);
			imgViewParticle2.startAnimation(fadeOut2);
			imgViewParticle3.startAnimation(fadeOut3);
		}
	}
	
	/**
	 * Each sound gets a new thread, so the player is created off the UI thread.
	 */
	private void playSoundsAsync(int sound_id) {
		SoundPlayer soundPlayer = new SoundPlayer(sound_id);
		Thread soundPlayerThread = new Thread(soundPlayer);
		soundPlayerThread.start();
	}
	private void backupDataAsync(){
		BackupInitializer backupInitializer = new BackupInitializer();
		Thread backupInitializerThread = new Thread(backupInitializer);
		backupInitializerThread.start();
	}
	
	/**
	 * The steps resource must be a frame animation, because the background is cast to
	 * AnimationDrawable here.
	 */
	private final Runnable actionAnimationRunnable = new Runnable(){
		@Override
		public void run() {
			AnimationDrawable frameAnimation = (AnimationDrawable) imgViewActionSteps.getBackground();
			frameAnimation.start();   
		}
	};
	
	private class BackupInitializer implements Runnable {
		public BackupInitializer() {
		}
		@Override
		public void run() {
			// The backup runs with this activity as its context.
			new Utils().backupData(CareActions.this);
		}
	}
	
	private class SoundPlayer implements Runnable 
	{
		private final int playingResId;

		public SoundPlayer(int _sound_id) {
			this.playingResId = _sound_id;
		}
		@Override
		public void run() {
			// Plays from the worker thread; playSounds still applies the sound setting.
			playSounds(this.playingResId);
		}
	}
	
	/**
	 * The release is posted 50 ms later on the thread that calls this method.
	 */
	private void releaseMediaPlayer() {
		new Handler().postDelayed(this.releaseMediaPlayerRunnable, 50);		
	}

	private final Runnable releaseMediaPlayerRunnable = new Runnable(){
		@Override
		public void run() {
			try {
				// Releases only the last player stored in mp.
				if (mp != null)
					mp.release();
			} catch (Exception ex) {
				Log.e(TAG,"Exception in releaseMediaPlayerRunnable.run", ex);
			}
		}
	};
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		 // TV devices get their own menu resource.
		 if(!MyApp.isTV())
			 inflater.inflate(R.menu.full, menu);
		 else
			 inflater.inflate(R.menu.full_tv, menu);
		return true;
	}
	/**
	 * Each item starts the screen whose class name is this package plus a fixed suffix. Only the
	 * home item adds NEW_TASK and CLEAR_TOP, and "actions" opens this same screen again.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		String packageName = getPackageName();
		Intent i = new Intent();
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			i.setClassName(packageName, packageName + ".Main");
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			return true;
		}
		if (itemId == R.id.main) {
			 i.setClassName(packageName, packageName+".Main");
			 startActivity(i);
			 return true;
		}
		if (itemId == R.id.actions) {
			 i.setClassName(packageName, packageName+".CareActions");
			 startActivity(i);
			 return true;
		}
		if (itemId == R.id.clothesstore) {
			 i.setClassName(packageName, packageName+".ClothesStore");
			 startActivity(i);
			 return true;
		}
		if (itemId == R.id.costumelist) {
			 i.setClassName(packageName, packageName+".CostumeList");
			 startActivity(i);
			 return true;
		}
		if (itemId == R.id.camp) {
			 i.setClassName(packageName, packageName+".Camp");
			 startActivity(i);
			 return true;
		}
		if (itemId == R.id.tent) {
			 i.setClassName(packageName, packageName+".Tent");
			 startActivity(i);
			 return true;
		}
		if (itemId == R.id.beach) {
			 i.setClassName(packageName, packageName+".Beach");
			 startActivity(i);
			 return true;
		}
		if (itemId == R.id.backpack) {
			 i.setClassName(packageName, packageName+".Backpack");
			 startActivity(i);
			 return true;
		}
		if (itemId == R.id.trophylist) {
			 i.setClassName(packageName, packageName+".TrophyList");
			 startActivity(i);
			 return true;
		}
		if (itemId == R.id.account) {
			 i.setClassName(packageName, packageName+".Settings");
			 startActivity(i);
			 return true;
		}
		if (itemId == R.id.about) {
			 i.setClassName(packageName, packageName+".About");
			 startActivity(i);
			 return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears drawable callbacks and child views across the whole root layout after the
		// activity is destroyed.
		unbindDrawables(findViewById(R.id.careActionsView));
		System.gc();
	}
	
	/**
	 * Walks the tree depth-first, clearing each background's callback before removing children.
	 * AdapterView is skipped because it does not support removeAllViews, and errors are logged.
	 */
	private void unbindDrawables(View view) {
		try{
			if (view.getBackground() != null) {
				view.getBackground().setCallback(null);
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					unbindDrawables(((ViewGroup) view).getChildAt(i));
				}
				if (!(view instanceof AdapterView)) {
					((ViewGroup)view).removeAllViews();
				}
			}
		} catch (Exception ex) {
			Log.e(TAG,"Exception in unbindDrawables", ex);
		}
	}
}

/*
 * Runs the home screen. onResume calls loadUser, which reads shared preferences: with no CHAR_ID
 * it lists the scouts, and a click on one calls chooseScout to store the choice, start time and
 * starting score and XP; otherwise it shows the name, score, costume animation and a food list
 * whose click calls feed. feed refuses a meal until FEEDING_DELAY minutes have passed since
 * LAST_FEED_TIME, then raises score and XP by the food's award, sets the reminder, plays the
 * eating animation and reloads. Sounds and backups each run on a new thread, and the last
 * MediaPlayer, kept in mp, is released after onPause.
 */
package com.ralsavo.android.scoutlegend;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsavo.android.babyadopter.entities.FoodItem;
import com.ralsavo.android.scoutlegend.entities.Scout;

import java.util.Date;
import java.util.Locale;

/**
 * The main screen. Without a scout it offers the scouts to choose from; with one it shows the
 * scout in its costume with its score and the foods to feed it. Each meal sets the reminder alarm.
 */
public class Main extends Activity implements MediaPlayer.OnCompletionListener {

	private final String TAG = "SCTLGND - Main";
	/**
	 * The player most recently created by playSounds; written from sound threads and released by
	 * releaseMediaPlayerRunnable.
	 */
	MediaPlayer mp;
	private int currentScore = 0;
	private int currentXp = 0;
	/**
	 * Time of the last meal in milliseconds, 0 when the scout has never eaten.
	 */
	private long previousFeedTime = 0;
	private TextView lblStatus;
	private ImageView imgViewScout;
	private ListView lvMain;
	/**
	 * Removes the eating view after six seconds; cancelled in onPause.
	 */
	private CountDownTimer tmrEating;
	/**
	 * The array loadUser bound to the food list; a clicked row position indexes it.
	 */
	FoodItem[] foodArr;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before the content view is set.
		requestWindowFeature(Window.FEATURE_OPTIONS_PANEL);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		lblStatus = (TextView) findViewById(R.id.lblStatus);
		imgViewScout = (ImageView) findViewById(R.id.imgViewScout);
		lvMain = (ListView) findViewById(R.id.lvMain);
		Button btnMenu = (Button) findViewById(R.id.btnMenu);
		btnMenu.setOnClickListener(ButtonMenuClickListener);
		btnMenu.setFocusable(true);
		btnMenu.requestFocus();
		// Loads the constants that loadUser, run from onResume after onCreate, reads for its
		// preference names and lists.
		MyApp.loadConstants();
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadUser();
	}

	@Override
	protected void onPause() {
		// The eating timer is stopped and the last player released as the screen leaves the
		// foreground.
		if (tmrEating != null)
			tmrEating.cancel();
		releaseMediaPlayer();
		super.onPause();
	}

	@Override
	public void openOptionsMenu() {
		Configuration config = getResources().getConfiguration();
		// Screen sizes above LARGE are reported as LARGE only for the duration of the super call.
		if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE) {
			int originalScreenLayout = config.screenLayout;
			config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
			super.openOptionsMenu();
			config.screenLayout = originalScreenLayout;
		} else {
			super.openOptionsMenu();
		}
	}

	private void loadUser() {
		SharedPreferences appPrefs = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
		if (!appPrefs.contains("CHAR_ID")) {
			// No scout yet: offer the scouts.
			lblStatus.setText(getString(R.string.noscout));
			imgViewScout.setVisibility(View.GONE);
			final Scout[] scoutArr = MyApp.getConstants().getScoutList();
			// Row positions index scoutArr, so the adapter and the listener share one array.
			lvMain.setAdapter(new ScoutListAdapter(scoutArr));
			lvMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					chooseScout(scoutArr[position]);
				}
			});
			return;
		}
		String charId = appPrefs.getString("CHAR_ID", "0");
		String startTime = appPrefs.getString("START_TIME", "0");
		String score = appPrefs.getString(MyApp.getConstants().PREFS_SCORE, "0");
		String xp = appPrefs.getString(MyApp.getConstants().PREFS_XP, "0");
		String feedTime = appPrefs.getString("LAST_FEED_TIME", "0");
		String newName = appPrefs.getString("NEW_NAME", "");
		// A scout id or start time of "0" leaves the screen as it was.
		if (charId.equals("0") || startTime.equals("0"))
			return;
		// The same defaults as every other screen: a missing score is 3 and XP follows the score.
		currentScore = 3;
		if (appPrefs.contains(MyApp.getConstants().PREFS_SCORE))
			currentScore = Integer.parseInt(score);
		currentXp = currentScore;
		// SCORE "20" with no stored XP gives XP 20.
		if (!xp.equals("0"))
			currentXp = Integer.parseInt(xp);
		previousFeedTime = 0;
		if (!feedTime.equals("0"))
			previousFeedTime = Long.parseLong(feedTime);

		Scout scout = getScoutById(Integer.parseInt(charId));
		// A non-empty NEW_NAME replaces the scout's own name in the status line.
		String charName = newName.length() > 0 ? newName : scout.getName();
		lblStatus.setText(charName + "\n" + String.format(getString(R.string.currentscorexpoints), currentScore));
		imgViewScout.setVisibility(View.VISIBLE);
		drawCurrentScout(scout, appPrefs);

		foodArr = MyApp.getConstants().getFoodList();
		// The adapter gets the last feed time along with the foods.
		lvMain.setAdapter(new FoodItemListAdapter(foodArr, previousFeedTime));
		lvMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				feed(foodArr[position]);
			}
		});
	}

	/**
	 * Shows the animation that Settings shows for the costume and the pieces of it the scout owns.
	 */
	private void drawCurrentScout(Scout scout, SharedPreferences appPrefs) {
		// COSTUME_ID holds the costume's bit; each status value is a bitmask of the costumes whose
		// piece is owned, reduced here to 0 or 1. With costume 4 and SHOES_STATUS "6", 6 & 4 = 4
		// gives shoes 1; HAT_STATUS "3" gives 3 & 4 = 0.
		int costumeId = Integer.parseInt(appPrefs.getString("COSTUME_ID", "0"));
		int gotShoes = (Integer.parseInt(appPrefs.getString("SHOES_STATUS", "0")) & costumeId) > 0 ? 1 : 0;
		int gotHat = (Integer.parseInt(appPrefs.getString("HAT_STATUS", "0")) & costumeId) > 0 ? 1 : 0;
		int gotAccessory = (Integer.parseInt(appPrefs.getString("ACC_STATUS", "0")) & costumeId) > 0 ? 1 : 0;
		// Locale.US keeps the digits ASCII whatever the device language, so scout 2 in costume 4
		// with shoes only looks up layout char_2_4_1_0_0; getIdentifier returns 0 when no such
		// layout exists.
		int resourceId = getResources().getIdentifier(String.format(Locale.US, "char_%d_%d_%d_%d_%d", scout.getId(), costumeId, gotShoes, gotHat, gotAccessory), "layout", getPackageName());
		imgViewScout.setBackgroundResource(resourceId);
		// A missing layout leaves no background, and a drawable that is not an animation list is
		// shown without starting.
		if (imgViewScout.getBackground() instanceof AnimationDrawable)
			((AnimationDrawable) imgViewScout.getBackground()).start();
	}

	private void chooseScout(Scout scout) {
		// Start time, score, XP and last update time go in one edit, and score and XP both start
		// at START_AWARD.
		String now = Long.toString(new Date().getTime());
		String startAward = Integer.toString(MyApp.getConstants().START_AWARD);
		SharedPreferences.Editor ed = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE).edit();
		ed.putString("CHAR_ID", Integer.toString(scout.getId()));
		ed.putString("START_TIME", now);
		ed.putString(MyApp.getConstants().PREFS_SCORE, startAward);
		ed.putString(MyApp.getConstants().PREFS_XP, startAward);
		ed.putString(MyApp.getConstants().PREFS_LAST_UPDATE_TIME, now);
		ed.apply();
		backupDataAsync();
		playSoundsAsync(R.raw.generic_success);
		Toast.makeText(this, scout.getName(), Toast.LENGTH_SHORT).show();
		// With CHAR_ID now stored, loadUser swaps the scout list for the food list; apply has
		// already updated the in-memory values it reads.
		loadUser();
	}

	private void feed(FoodItem food) {
		long now = new Date().getTime();
		long elapsedSeconds = (now - previousFeedTime) / 1000;
		// FEEDING_DELAY is in minutes and turned into seconds; 60L keeps the product in long
		// arithmetic.
		long delaySeconds = MyApp.getConstants().FEEDING_DELAY * 60L;
		// A first meal (previousFeedTime 0) is never delayed. With a 30-minute delay, a meal 100 s
		// after the last leaves 1700 s, and the toast shows 1700 / 60 + 1 = 29 minutes.
		if (previousFeedTime > 0 && elapsedSeconds < delaySeconds) {
			playSoundsAsync(R.raw.generic_wait);
			// Whole minutes left plus one, as CareActions counts them.
			long minutesLeft = (delaySeconds - elapsedSeconds) / 60 + 1;
			Toast.makeText(this, String.format(getString(R.string.pleasewaitxminutes), minutesLeft), Toast.LENGTH_SHORT).show();
			return;
		}
		SharedPreferences.Editor ed = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE).edit();
		// Score and XP both rise by the award, from the values loadUser last read; LAST_FEED_TIME
		// starts the next delay.
		ed.putString(MyApp.getConstants().PREFS_SCORE, Integer.toString(currentScore + food.getAward()));
		ed.putString(MyApp.getConstants().PREFS_XP, Integer.toString(currentXp + food.getAward()));
		ed.putString("LAST_FEED_TIME", Long.toString(now));
		ed.putString(MyApp.getConstants().PREFS_LAST_UPDATE_TIME, Long.toString(now));
		ed.apply();
		setReminderAlarm(now);
		backupDataAsync();
		playSoundsAsync(food.getSoundResId());
		showEatingView(food);
		Toast.makeText(this, food.getName(), Toast.LENGTH_SHORT).show();
		// Reloading rebinds the food list with the new feed time and redraws the score.
		loadUser();
	}

	/**
	 * One alarm, ALARM_MILLIS after the meal, for OnAlarmReceiver; the same PendingIntent replaces
	 * the alarm of the meal before.
	 */
	private void setReminderAlarm(long mealTime) {
		Intent intent = new Intent(this, OnAlarmReceiver.class);
		// Request code 0 with the same explicit intent yields the same PendingIntent each time,
		// updated in place by FLAG_UPDATE_CURRENT; FLAG_IMMUTABLE gives the mutability flag newer
		// Android versions require.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP counts wall-clock time and wakes the device when the alarm goes off.
		alarmManager.set(AlarmManager.RTC_WAKEUP, mealTime + MyApp.getConstants().ALARM_MILLIS, pendingIntent);
	}

	private void showEatingView(FoodItem food) {
		try {
			final FrameLayout rootView = (FrameLayout) findViewById(R.id.mainView);
			LayoutInflater inflater = getLayoutInflater();
			// Inflated against rootView without attaching, so the layout gets FrameLayout
			// parameters; it is then added with its own size and margins.
			final View eatingView = inflater.inflate(R.layout.actionsteps, rootView, false);
			ImageView imgViewSteps = (ImageView) eatingView.findViewById(R.id.imgViewActionSteps);
			imgViewSteps.setBackgroundResource(food.getStepsResId());
			// The cast truncates the density before the multiplication: a density of 2.75 gives 2
			// * 180 = 360 px square.
			int sizePx = (int) new Utils().getDefaultDensity() * 180;
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(sizePx, sizePx);
			// The margins centre the square: a 1080 px wide screen and a 360 px size give a left
			// margin of 540 - 180 = 360.
			params.leftMargin = getResources().getDisplayMetrics().widthPixels / 2 - sizePx / 2;
			params.topMargin = getResources().getDisplayMetrics().heightPixels / 2 - sizePx / 2;
			rootView.addView(eatingView, params);
			((AnimationDrawable) imgViewSteps.getBackground()).start();
			// The eating view goes away once the animation has had time to play.
			tmrEating = new CountDownTimer(6000, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
				}

				@Override
				public void onFinish() {
					// onTick has no work; only the end of the six seconds matters.
					rootView.removeView(eatingView);
				}
			}.start();
		} catch (Exception ex) {
			// Any failure, such as a steps resource that is not an animation list, is logged and
			// no animation plays; the score change is already stored.
			Log.e(TAG, "Exception in showEatingView", ex);
		}
	}

	/**
	 * Linear search of the scout list; null when no scout has the id.
	 */
	private Scout getScoutById(int scoutId) {
		for (Scout scout : MyApp.getConstants().getScoutList()) {
			if (scout.getId() == scoutId)
				return scout;
		}
		return null;
	}

	private final View.OnClickListener ButtonMenuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			openOptionsMenu();
		}
	};

	private void playSounds(int soundId) {
		try {
			SharedPreferences appPrefs = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
			// Sounds play unless CONF_SOUNDS is exactly "OFF".
			if (appPrefs.getString("CONF_SOUNDS", "ON").equals("OFF"))
				return;
			// Runs on a SoundPlayer thread, and each call overwrites mp with a new player.
			// MediaPlayer.create returns null on failure, and the exception that follows is caught
			// and logged.
			mp = MediaPlayer.create(getBaseContext(), soundId);
			mp.setOnCompletionListener(this);
			mp.start();
		} catch (Exception ex) {
			Log.e(TAG, "Exception playing sounds", ex);
		}
	}

	@Override
	public void onCompletion(MediaPlayer player) {
		// Each finished player is reset and released here, whether or not mp still refers to it.
		if (player != null) {
			player.reset();
			player.release();
		}
	}

	private void playSoundsAsync(int soundId) {
		new Thread(new SoundPlayer(soundId)).start();
	}

	private void backupDataAsync() {
		new Thread(new BackupInitializer()).start();
	}

	private class SoundPlayer implements Runnable {
		private final int playingResId;

		public SoundPlayer(int soundId) {
			this.playingResId = soundId;
		}

		@Override
		public void run() {
			playSounds(playingResId);
		}
	}

	private class BackupInitializer implements Runnable {
		@Override
		public void run() {
			new Utils().backupData(Main.this);
		}
	}

	private void releaseMediaPlayer() {
		// The Handler is made on the calling thread, the UI thread in onPause, and releases mp 50
		// ms later.
		new Handler().postDelayed(releaseMediaPlayerRunnable, 50);
	}

	private final Runnable releaseMediaPlayerRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				if (mp != null)
					mp.release();
			} catch (Exception ex) {
				Log.e(TAG, "Exception in releaseMediaPlayerRunnable.run", ex);
			}
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// TV devices get their own menu resource.
		if (!MyApp.isTV())
			inflater.inflate(R.menu.full, menu);
		else
			inflater.inflate(R.menu.full_tv, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		String packageName = getPackageName();
		Intent i = new Intent();
		switch (item.getItemId()) {
			case android.R.id.home:
				// CLEAR_TOP closes the screens above an existing Main in the task, so going home
				// does not stack another copy on top.
				i.setClassName(packageName, packageName + ".Main");
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				return true;
			// Targets are named by a class name built from getPackageName(), so each activity must
			// live in a package of that name; these plain starts stack on the current screen.
			case R.id.main: i.setClassName(packageName, packageName + ".Main"); startActivity(i); return true;
			case R.id.actions: i.setClassName(packageName, packageName + ".CareActions"); startActivity(i); return true;
			case R.id.clothesstore: i.setClassName(packageName, packageName + ".ClothesStore"); startActivity(i); return true;
			case R.id.costumelist: i.setClassName(packageName, packageName + ".CostumeList"); startActivity(i); return true;
			case R.id.camp: i.setClassName(packageName, packageName + ".Camp"); startActivity(i); return true;
			case R.id.tent: i.setClassName(packageName, packageName + ".Tent"); startActivity(i); return true;
			case R.id.beach: i.setClassName(packageName, packageName + ".Beach"); startActivity(i); return true;
			case R.id.backpack: i.setClassName(packageName, packageName + ".Backpack"); startActivity(i); return true;
			case R.id.trophylist: i.setClassName(packageName, packageName + ".TrophyList"); startActivity(i); return true;
			case R.id.account: i.setClassName(packageName, packageName + ".Settings"); startActivity(i); return true;
			case R.id.about: i.setClassName(packageName, packageName + ".About"); startActivity(i); return true;
		}
		// Ids not listed fall through to the default handling.
		return super.onOptionsItemSelected(item);
	}
}

/*
 * Shows the scout's costumes in a list under a header row holding the current score and a menu
 * button, and lets the user wear a costume they own. Each onResume reads the scout from shared
 * preferences and rebuilds the list. A tap rereads the preferences and tests the costume id
 * against the CLOTHES_STATUS bits. It then either refuses with a failure sound, or stores
 * COSTUME_ID, plays a success sound and returns to Main after one second. Sounds play on
 * short-lived threads through the shared mp field, which pause, stop and playback completion
 * release.
 */
package com.ralsavo.android.scoutlegend;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsavo.android.scoutlegend.entities.Option;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CostumeList extends Activity implements MediaPlayer.OnCompletionListener {
	
	/**
	 * Last player created by playSounds; each new sound overwrites this reference, and a player is
	 * released either by onCompletion or by releaseMediaPlayerRunnable.
	 */
	MediaPlayer mp;
	
	/**
	 * Snapshot of the saved scout, filled by loadUser and refreshed by loadFreshPrefs;
	 * currentCharId is set only in loadUser and picks the drawable names in getCostumeList. All
	 * stay 0 while no scout is saved.
	 */
	int currentCharId = 0;
	int currentAge = 0;
	int currentScore = 0;
	int currentCostumeId = 0;
	int currentClothesStatus = 0;
	
	private TextView lblStatus;
	private ListView lvCostumes;
	
	private final String TAG = "SCTLGND - CostumeList";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so this runs first.
        this.requestWindowFeature(Window.FEATURE_OPTIONS_PANEL);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.costumelist);
		
		this.lvCostumes = (ListView) this.findViewById(R.id.lvCostumes);
		
		//Inflate header layout
		LayoutInflater inflater = getLayoutInflater();
		// Inflated against the list without attaching it, so its layout params come from the
		// ListView; it becomes row 0 of the list.
		View header = inflater.inflate(R.layout.header, lvCostumes, false);
		this.lblStatus = (TextView) header.findViewById(R.id.lblStatus);
		Button btnMenu = (Button) header.findViewById(R.id.btnMenu);
		btnMenu.setOnClickListener(ButtonMenuClickListener);
		btnMenu.setFocusable(true);
		btnMenu.requestFocus();
		// Passing false makes the header unselectable, and it is added here, before loadUser sets
		// an adapter, so each costume row sits one position after its array index.
		this.lvCostumes.addHeaderView(header, null, false);
		// Lets the focusable menu button inside the header take focus during key navigation.
		this.lvCostumes.setItemsCanFocus(true);
		
		// Runs before any MyApp.getConstants() call in this activity, including the one in
		// loadUser reached from onResume.
		MyApp.loadConstants();
		try {
	    	if (!MyApp.isTV()) {
				SharedPreferences mainSettings = this.getSharedPreferences(MyApp.getConstants().PREFS_NAME, 0);
				String isIAPUser = mainSettings.getString("IAP_USER","0");
				isIAPUser.equals("1");
			}
		}
		catch (Exception ex) {
			// A failure here is only logged; the activity still finishes starting.
			Log.e(this.TAG, "##0 " + ex.getMessage());
		}
	}
	
	@Override
	protected void onStop() {
		// The release is posted 50 ms later, so the player is freed after the activity has
		// stopped.
		releaseMediaPlayer();
		super.onStop();
	}
	
	@Override
	protected void onPause() {
		try {
			// Any exception is swallowed so super.onPause always runs, which the framework
			// requires.
			releaseMediaPlayer();
		}
		catch (Exception ex) {
			//Ignore errors
		}
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume picks up score or wardrobe changes made while this screen was
		// hidden.
		this.loadUser();
	}
	
	@Override
	public void openOptionsMenu() {
		//Temporarily report a large screen so the menu also opens on extra large screens
		Configuration config = getResources().getConfiguration();
	    // Only sizes above LARGE take this branch; the original layout value is put back right
	    // after the call, so later code reads the real size.
	    if((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE) {
	        int originalScreenLayout = config.screenLayout;
	        config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
	        super.openOptionsMenu();
	        config.screenLayout = originalScreenLayout;
	    } else {
	        super.openOptionsMenu();
	    }
	}
	
	// Button events
	private View.OnClickListener ButtonMenuClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			openOptionsMenu(); // Open main menu
		}
	};
	
	/**
	 * Needs lblStatus and lvCostumes from onCreate. Without CHAR_ID it only shows and toasts the
	 * no-scout text; with CHAR_ID or START_TIME equal to "0" it returns before setting an adapter,
	 * so the list shows just the header.
	 */
	private void loadUser() {
		SharedPreferences mainSettings = this.getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
		if (!mainSettings.contains("CHAR_ID")) {
			lblStatus.setText(getString(R.string.noscout));
			Toast.makeText(CostumeList.this, getString(R.string.noscout), Toast.LENGTH_SHORT).show();
		}
		else {
			String charId = mainSettings.getString("CHAR_ID", "0");
			String startTime = mainSettings.getString("START_TIME", "0");
			String score = mainSettings.getString("SCORE", "0");
			String costumeId = mainSettings.getString("COSTUME_ID", "0");
			String clothesStatus = mainSettings.getString("CLOTHES_STATUS", "0");

			if (charId.equals("0") || startTime.equals("0")) {
				return;
			}
			
			this.currentScore = 3; //Set default points for scouts
			// Only a missing score is shown as 3; a stored "0" stays 0. A non-numeric stored
			// value throws NumberFormatException from onResume.
			if (mainSettings.contains("SCORE")) {
				this.currentScore = Integer.parseInt(score);
			}
			
			// Parsed before getCostumeList runs below, which needs it to build the drawable names.
			this.currentCharId = Integer.parseInt(charId);
			long charStartTime = Long.parseLong(startTime);
			Utils u = new Utils();
			this.currentAge = u.getAge(charStartTime, "day");
			this.currentCostumeId = Integer.parseInt(costumeId);
			this.currentClothesStatus = Integer.parseInt(clothesStatus);
			// Uses the score just parsed, so the header shows 3 when SCORE is absent.
			this.lblStatus.setText(String.format(getString(R.string.currentscorexpoints), this.currentScore));
			
			//Show current clothes and ownership status
			OptionListAdapter costumeListAdapter = new OptionListAdapter(getCostumeList(), this.currentCostumeId);
			this.lvCostumes.setAdapter(costumeListAdapter);		
			// Listeners are set again on each resume; the latest one replaces the earlier.
			this.lvCostumes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					//Skip the header row (position = 0)
	                if (position > 0)
	                    changeClothes(position - 1);
				}
			});
			
			// Fires on key or trackball selection; a transparent selector on position 0 keeps the
			// header from looking highlighted.
			this.lvCostumes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			    @Override
			    public void onItemSelected(AdapterView<?> parentView, View v, int position, long id) {          
			    	//Hide item selector when position = 0 (header)
			        if(position==0)
			        	lvCostumes.setSelector(R.color.transparent);
			        else 
			            lvCostumes.setSelector(R.color.greentrans);
			    }
			    @Override
			    public void onNothingSelected(AdapterView<?> parentView) {
			    }
			});
			// Single choice mode with the selector drawn over rows keeps the chosen row tinted
			// green.
			this.lvCostumes.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
			this.lvCostumes.setSelector(R.color.greentrans);
			this.lvCostumes.setDrawSelectorOnTop(true);
		}
	}
	
	/**
	 * Runs on a worker thread from SoundPlayer. CONF_SOUNDS defaults to ON, so any stored value
	 * other than OFF plays the sound. If MediaPlayer.create returns null, the NullPointerException
	 * that follows is caught and logged here.
	 */
	private void playSounds(int resId) {
		try {
	    	SharedPreferences mainSettings = this.getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
	    	String playSounds = mainSettings.getString("CONF_SOUNDS", "ON");
	    	
	    	if (!playSounds.equals("OFF")) {
				// Each call creates a new player and overwrites mp; the earlier player is left to
				// its completion listener.
				this.mp = MediaPlayer.create(this.getBaseContext(), resId);
				mp.setOnCompletionListener(this);
				mp.start();
	    	}
		}
		catch (Exception ex) {
			Log.e(this.TAG, "Exception playing sounds", ex);
		}
	}
	
	/**
	 * Same parsing as loadUser without the UI work or the character id. If CHAR_ID or START_TIME
	 * reads "0", the fields keep the values from the previous load.
	 */
	private void loadFreshPrefs() {
		//Note: Current scout status can change between view load (user access to list) and item click (user action)
		SharedPreferences mainSettings = this.getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);		
		String charId = mainSettings.getString("CHAR_ID", "0");
		String startTime = mainSettings.getString("START_TIME", "0");
		String score = mainSettings.getString("SCORE", "0");
		String costumeId = mainSettings.getString("COSTUME_ID", "0");
		String clothesStatus = mainSettings.getString("CLOTHES_STATUS", "0");
		
		if (charId.equals("0") || startTime.equals("0")) {
			return;
		}
		
		this.currentScore = 3; //Set default points for scouts
		if (mainSettings.contains("SCORE")) {
			this.currentScore = Integer.parseInt(score);
		}
		long charStartTime = Long.parseLong(startTime);
		Utils u = new Utils();
		this.currentAge = u.getAge(charStartTime, "day");
		this.currentCostumeId = Integer.parseInt(costumeId);
		this.currentClothesStatus = Integer.parseInt(clothesStatus);
	}
	
	/**
	 * costumeIndex is the list position minus the header. Ownership is a bit test: with
	 * CLOTHES_STATUS 5 (binary 101), a costume id of 4 gives 4 & 5 = 4 and can be worn, while id 2
	 * gives 2 & 5 = 0 and is refused. A refused tap writes nothing and stays on this screen.
	 */
	private void changeClothes(int costumeIndex) {
		this.loadFreshPrefs();
		// Rebuilds the array and indexes it directly; an index past its end throws
		// ArrayIndexOutOfBoundsException.
		Option costumeSetting = this.getCostumeList()[costumeIndex];
		if ((costumeSetting.getId() & this.currentClothesStatus) <= 0) {
			//User doesn't own this item
			String errorNoClothes = String.format(getString(R.string.errorNoCostumeOwnership), costumeSetting.getName());
			this.playSoundsAsync(R.raw.generic_failure);
			Toast.makeText(CostumeList.this, errorNoClothes, Toast.LENGTH_SHORT).show();
		}
		else {
			//Update user config
			SharedPreferences mainSettings =this.getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
			SharedPreferences.Editor prefsEditor = mainSettings.edit();
			prefsEditor.putString("COSTUME_ID", Integer.toString(costumeSetting.getId()));
			// apply writes to disk in the background, but SharedPreferences serves the new value
			// from memory at once, so Main reads it.
			prefsEditor.apply();
			this.playSoundsAsync(R.raw.generic_success2);
			Toast.makeText(CostumeList.this, costumeSetting.getName(), Toast.LENGTH_SHORT).show();
			// Navigation is delayed, so the toast and sound start while this list is still
			// visible.
			this.goToMain();
		}
	}
	
	/**
	 * Sets on each Option the drawable id for this scout and costume, formatting the name from
	 * currentCharId and the costume id. Locale.US keeps the numbers in ASCII digits so the
	 * resource name matches; getIdentifier returns 0 when no drawable has that name. The Option
	 * objects returned by the constants are modified in place.
	 */
	private Option[] getCostumeList() {
		Resources res = this.getResources();
		List<Option> l = new ArrayList<Option>();
		Option[] costumeList = MyApp.getConstants().getCostumeList();
		for (int i = 0; i < costumeList.length; i++) {
			costumeList[i].setResId(res.getIdentifier(String.format(Locale.US, MyApp.getConstants().CLOTHES_RES_FORMATTER, this.currentCharId, costumeList[i].getId()), "drawable", this.getPackageName()));
			l.add(costumeList[i]);
		}
		
		return l.toArray(new Option[l.size()]);
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		// Cleanup on sound completion
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			mediaPlayer.release();
		}
	}
	
	/**
	 * finish is called before startActivity; the target is the package name plus .Main, so the
	 * class must sit in this package.
	 */
	private Runnable goToMainRunnable = new Runnable() {
		public void run() {
			CostumeList.this.finish();
			Intent nextScreen = new Intent();
			nextScreen.setClassName(CostumeList.this.getPackageName(), CostumeList.this.getPackageName() + ".Main");
			CostumeList.this.startActivity(nextScreen);
		}
	};
	
	//Navigation methods
	private void goToMain() {
 	   // Handler bound to the calling thread's looper, the main thread here since goToMain runs
 	   // from a list click.
 	   Handler h = new Handler();
 	   h.postDelayed(this.goToMainRunnable, 1000);
	}
	
	//Sound methods
	private class SoundPlayer implements Runnable {
		
		private int playingResId;
		
		public SoundPlayer(int resId) {
			this.playingResId = resId;
		}
		
		public void run()
		{
			// MediaPlayer.create and start run on this worker thread rather than the UI thread.
			CostumeList.this.playSounds(this.playingResId);
		}
	}
	
	//Spawn sound player thread
	private void playSoundsAsync(int resId) {
		// Each call starts a new thread that ends once playSounds returns.
		SoundPlayer sp = new SoundPlayer(resId);
		new Thread(sp).start();
	}
	
	//Dispose media player
	private final Runnable releaseMediaPlayerRunnable = new Runnable() {
		// Releases whatever player mp holds when the post fires; exceptions from release are
		// logged, not rethrown.
		public void run() {
			try {
				if (CostumeList.this.mp != null) {
					CostumeList.this.mp.release();
				}
			}
			catch (Exception ex) {
				Log.e(TAG, "Exception in releaseMediaPlayerRunnable.run", ex);
			}
		}
	};
	
	private void releaseMediaPlayer() {
		// The 50 ms delay runs the release on the main thread after the lifecycle callback has
		// returned.
		Handler h = new Handler();
 	   	h.postDelayed(this.releaseMediaPlayerRunnable, 50);
	}
	
	//Options Menu methods - Initial creation
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater inflater = this.getMenuInflater();
    	// TV devices get the full_tv menu, all others the full one.
    	if (!MyApp.isTV()) {
    		inflater.inflate(R.menu.full, menu);
    	}
    	else {
    		inflater.inflate(R.menu.full_tv, menu);
    	}
        return true;
    }
	
	//Options Menu handler method
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

	   String strPackageName = CostumeList.this.getPackageName();
	   Intent intent = new Intent();
	   
	   // Handle item selection
	   switch (item.getItemId()) {
       case android.R.id.home:
	      intent.setClassName(strPackageName, strPackageName + ".Main");
	      // The action bar home button clears activities above an existing Main instead of
	      // stacking a new one.
	      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	      startActivity(intent);
	      return true;
	   	   case R.id.main:
	      intent.setClassName(strPackageName, strPackageName + ".Main");
	      startActivity(intent);
	      return true;
	   	   case R.id.actions:
	      intent.setClassName(strPackageName, strPackageName + ".CareActions");
	      startActivity(intent);
	      return true;
	   	   case R.id.clothesstore:
	      intent.setClassName(strPackageName, strPackageName + ".ClothesStore");
	      startActivity(intent);
	      return true;
	   	   case R.id.costumelist:
	      // Starts another copy of this screen on top of the current one.
	      intent.setClassName(strPackageName, strPackageName + ".CostumeList");
	      startActivity(intent);
	      return true;
	   	   case R.id.camp:
	      intent.setClassName(strPackageName, strPackageName + ".Camp");
	      startActivity(intent);
	      return true;
	   	   case R.id.tent:
	      intent.setClassName(strPackageName, strPackageName + ".Tent");
	      startActivity(intent);
	      return true;
	   	   case R.id.beach:
		  intent.setClassName(strPackageName, strPackageName + ".Beach");
		  startActivity(intent);
		  return true;
	   		case R.id.backpack:
		  intent.setClassName(strPackageName, strPackageName + ".Backpack");
		  startActivity(intent);
		  return true;
	   		case R.id.trophylist:
		  intent.setClassName(strPackageName, strPackageName + ".TrophyList");
		  startActivity(intent);
		  return true;
	   	   case R.id.account:
	      intent.setClassName(strPackageName, strPackageName + ".Settings");
	      startActivity(intent);
	      return true;
	   	   case R.id.about:
	   	  intent.setClassName(strPackageName, strPackageName + ".About");
	   	  startActivity(intent);
	   	  return true;
	   	   default:
	      return super.onOptionsItemSelected(item);
	   }
	}
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    // Walks the view tree from the root layout after super.onDestroy, dropping background
	    // callbacks so the drawables no longer point at views.
	    unbindDrawables(findViewById(R.id.costumeListView));
	    System.gc();
	}
	
	//Clean up layout resources to avoid leaks
	private void unbindDrawables(View view) {
		// Recursive: children are unbound before their parent's views are removed. AdapterView is
		// skipped for removeAllViews because it throws UnsupportedOperationException; a null view
		// is caught and logged.
		try {
		    if (view.getBackground() != null) {
		        view.getBackground().setCallback(null);
		    }
		    if (view instanceof ViewGroup) {
		        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
		            unbindDrawables(((ViewGroup) view).getChildAt(i));
		        }
		        if (!(view instanceof AdapterView)) {
		            ((ViewGroup) view).removeAllViews();
		        }
		    }
		}
		catch (Exception ex) {
			Log.e(this.TAG, "Exception in unbindDrawables", ex);
		}
	}
}

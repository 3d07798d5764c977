package com.ralsavo.android.scoutlegend;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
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
import com.ralsavo.android.scoutlegend.entities.Option;
import com.ralsavo.android.scoutlegend.entities.OptionType;
import com.ralsavo.android.util.ImageView;

import java.util.Locale;

public class ClothesStore extends Activity implements OnCompletionListener {
	MediaPlayer mp;
	private InterstitialAd myIntersitialAd;
	
	private final String TAG = "SCTLGND - ClothesStore";

	private TextView lblStatus;
	int currentCharId = 0;
	int currentAge = 0;
	int currentScore = 0;
	int currentClothesStatus = 0;
	int currentShoesStatus = 0;
	int currentHatStatus = 0;
	int currentAccStatus = 0;

	//
	// OnCreate
	//	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView; asking for one afterwards
        // throws.
        requestWindowFeature(Window.FEATURE_OPTIONS_PANEL);
        
        super.onCreate(savedInstanceState);		
		setContentView(R.layout.clothesstore);
		
		lblStatus = (TextView) findViewById(R.id.lblStatus);
		Button mBtnMenu = (Button) findViewById(R.id.btnMenu);
		mBtnMenu.setOnClickListener(ButtonMenuClickListener);
		
		mBtnMenu.setFocusable(true);
        mBtnMenu.requestFocus();
        
        // Load constants
  		MyApp.loadConstants();		
				
		try {
			//
			// Requests interstitial ad
			//
			if (!MyApp.isTV()) {
				SharedPreferences prefs = this.getSharedPreferences(MyApp.getConstants().PREFS_NAME, 0);					
				// If user hasn't already paid for ad free, then load the interstitial ads
				if (!prefs.getString("IAP_USER","0").equals("1")) {
					setupAndLoadInterstitial();
				} //if
	        } //if					
		} catch (Exception e) {		
			Log.e(TAG, "##0 " + e.getMessage());
		} //try
	}
	
	private boolean shouldRestartMusic = false;
	/**
	 * Creates and loads an interstitial ad.
	 */
	private void setupAndLoadInterstitial() {
		// Do not load an ad if one was already loaded
		if (myIntersitialAd != null) {
			// An ad that is already loaded is kept and not requested again.
			return;
		} //if
		
		SharedPreferences prefs = this.getSharedPreferences(MyApp.getConstants().PREFS_NAME, 0);					
		// If user hasn't already paid for ad free, then load the interstitial ads
		if (!prefs.getString("IAP_USER","0").equals("1")) {
			// Create the interstitial.
			AdRequest adRequest = new AdRequest.Builder().build();
			
			// The ad is loaded with the application context, but it is shown with this activity in
			// showInterstitial.
			InterstitialAd.load(MyApp.getContext(),MyApp.getConstants().ADMOB_INTERST_AD_UNIT_ID, adRequest,
					new InterstitialAdLoadCallback() {
						@Override
						public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
							myIntersitialAd = interstitialAd;
							myIntersitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
								@Override
								public void onAdDismissedFullScreenContent() {
									// Called when ad is dismissed.
									// Set the ad reference to null so you don't show the ad a second time.
									myIntersitialAd = null;
									// Reload the ad.
									setupAndLoadInterstitial();
									
									// Music restarts only if it was stopped for an ad and has not
									// been started again meanwhile.
									if (shouldRestartMusic && !MyApp.getIsMusicPlaying()) {
										MyApp.startPlayingMusic(MyApp.getContext());
									} //if
								}

								@Override
								public void onAdFailedToShowFullScreenContent(AdError adError) {
									// Called when ad fails to show.
									Log.d(TAG, "The ad failed to show.");
									
	  								if (shouldRestartMusic && !MyApp.getIsMusicPlaying()) {
										MyApp.startPlayingMusic(MyApp.getContext());
									} //if									
								} //onAdFailedToShowFullScreenContent
								
								@Override
								public void onAdImpression() {
									// Called when an impression is recorded for an ad.
								} //onAdImpression

								@Override
								public void onAdShowedFullScreenContent() {
									// Called when ad is shown.
									// Make sure to set the ad var to null so you don't
									// show the ad a second time.
									myIntersitialAd = null;
									
									// Reloads the next interstitial ad
									setupAndLoadInterstitial();
									
									// Music is stopped only while an ad is on screen. The flag
									// lets either the dismissal or a failed show start it again.
									if (MyApp.getIsMusicPlaying()) {
										MyApp.stopPlayingMusic();
										shouldRestartMusic = true;
									} //if
								} //onAdShowedFullScreenContent
							}); //setFullScreenContentCallback
						} //onAdLoaded
						
						// Nothing retries after a failed load; only a later call to
						// setupAndLoadInterstitial requests a new ad.
						@Override
						public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
							// The previous interstitial ad won't download until the user revisits
			                // this Activity.
			                
			                // The ad didn't load
			                myIntersitialAd = null;
						} //onAdFailedToLoad				
		 			});
		} //if
	}	

	/**
	 * Shows an interstitial ad in full screen.
	 */
	public synchronized void showInterstitial() {
		// With no loaded ad, the purchase goes on without one.
		if (myIntersitialAd != null) {	
			myIntersitialAd.show(this);
		} else {
			Log.d(TAG, "The interstitial ad wasn't ready yet.");
		} //if
	}
	
	//
	// OnStop
	//
	@Override
	protected void onStop() {
		releaseMediaPlayer();
		super.onStop();
	}
	
	//
	// OnPause
	//
	@Override
	protected void onPause() {
		try {
			releaseMediaPlayer();
		} catch (Exception e) {
			// Ignored
		} //try
		super.onPause();
	}
	
	//
	// OnResume
	//
	@Override
	protected void onResume() {		
		super.onResume();
		loadUser();
	}	
	
	//
	// openOptionsMenu
	//
	@Override
	public void openOptionsMenu() {
		Configuration config = getResources().getConfiguration();
		// On screens bigger than large, the options panel is opened while the configuration
		// reports a large screen. The real screenLayout value is put back straight after, so the
		// rest of the app still sees the true size.
		if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE) {
			int originalScreenLayout = config.screenLayout;
			config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
			super.openOptionsMenu();
			config.screenLayout = originalScreenLayout;
		} else {
			super.openOptionsMenu();
		} //if
	}
	
	//
	// loadUser
	//
	private void loadUser() {
		SharedPreferences prefs = this.getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
		
		// If no scout has been created yet
		if (!prefs.contains("CHAR_ID")) {
			// With no CHAR_ID stored, no buttons are drawn and the status label only shows the
			// no-scout text.
			lblStatus.setText(getString(R.string.noscout));
			Toast.makeText(ClothesStore.this, getString(R.string.noscout), Toast.LENGTH_SHORT).show();
		} else {
			String charId = prefs.getString("CHAR_ID","0");
			String charStartTime = prefs.getString("START_TIME","0");
			String currentScoreS = prefs.getString("SCORE","0");
			String clothesStatus = prefs.getString("CLOTHES_STATUS","0");
			String shoesStatus = prefs.getString("SHOES_STATUS","0");
			String hatStatus = prefs.getString("HAT_STATUS","0");
			String accStatus = prefs.getString("ACC_STATUS","0");
			
			// Nothing is drawn when CHAR_ID or START_TIME holds the default "0". Each status is
			// stored as a decimal string and must parse as an int.
			if (!charId.equals("0") && !charStartTime.equals("0")) {
				// Default score is 3
				currentScore = 3;
				// Only a missing score reads as the default of 3; a score of exactly zero stays 0.
				if (prefs.contains("SCORE")) {
					currentScore = Integer.parseInt(currentScoreS);
				} //if
				currentCharId = Integer.parseInt(charId);
				long startTime = Long.parseLong(charStartTime);
				Utils utilRef = new Utils();				
				currentAge = utilRef.getAge(startTime, "day");
				currentClothesStatus = Integer.parseInt(clothesStatus);
				currentShoesStatus = Integer.parseInt(shoesStatus);
				currentHatStatus = Integer.parseInt(hatStatus);
				currentAccStatus = Integer.parseInt(accStatus);
				lblStatus.setText(String.format((getString(R.string.currentscorexpoints)), currentScore));
				drawButtons();
			} //if
		} //if
	}
	
	//
	// loadFreshPrefs
	//	
    private void loadFreshPrefs() {
    	SharedPreferences prefs = this.getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
    	
		String charId = prefs.getString("CHAR_ID","0");
		String charStartTime = prefs.getString("START_TIME","0");
		String currentScoreS = prefs.getString("SCORE","0");
		String clothesStatus = prefs.getString("CLOTHES_STATUS","0");
		String shoesStatus = prefs.getString("SHOES_STATUS","0");
		String hatStatus = prefs.getString("HAT_STATUS","0");
		String accStatus = prefs.getString("ACC_STATUS","0");
		
		// Same rules as loadUser: "0" ids skip the update, and a missing score becomes 3.
		if (!charId.equals("0") && !charStartTime.equals("0")) {
			// Default score is 3
			currentScore = 3;
			if (prefs.contains("SCORE")) {
				currentScore = Integer.parseInt(currentScoreS);
			} //if
			long startTime = Long.parseLong(charStartTime);
			Utils utilRef = new Utils();				
			currentAge = utilRef.getAge(startTime, "day");
			currentClothesStatus = Integer.parseInt(clothesStatus);
			currentShoesStatus = Integer.parseInt(shoesStatus);
			currentHatStatus = Integer.parseInt(hatStatus);
			currentAccStatus = Integer.parseInt(accStatus);
		} //if
    }
    
    private int getClothesItemWidth() {
    	Drawable sampleDrawable = ContextCompat.getDrawable(MyApp.getContext(), R.drawable.optn_clothes_1_1);
		return sampleDrawable.getIntrinsicWidth();	    	
    }
    
    //
	// drawButtons
	//
	private void drawButtons() {
		Resources res = getResources();
		
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.buttonLayout);
		// drawButtons runs on every onResume, so old views are removed first to keep the items
		// from stacking.
		layout.removeAllViews();
		
		// The intrinsic width of one clothes drawable sets the grid cell for every section, so all
		// rows are laid out as if every item were that wide. Example: a width of 120 gives
		// sideMargin 20, topMargin 40 and textLabelTopMargin 10.
		int clothesItemWidth = getClothesItemWidth();
		int sideMargin = clothesItemWidth / 6;
		int topMargin = clothesItemWidth / 3;
		int textLabelTopMargin = clothesItemWidth / 12;		
		
		/////////////////////////////////
		// CLOTHES ITEMS
		/////////////////////////////////
		Option[] clothesItemList = MyApp.getConstants().getClothesItemList();
		Option option;
		String resourceName;
		for (int i = 0; i < clothesItemList.length; i++) {
			option = clothesItemList[i];
			
			// Create the button
			resourceName = String.format(Locale.US, MyApp.getConstants().CLOTHES_RES_FORMATTER, currentCharId, option.getId());
			// getIdentifier returns 0 when no drawable has the built name. The name depends on
			// both the character id and the option id.
			int clothesId =  res.getIdentifier(resourceName, "drawable", getPackageName());
			
			ImageView oClothesItem = new ImageView(this);
			oClothesItem.setTag(option);
			oClothesItem.setImageDrawable(ContextCompat.getDrawable(MyApp.getContext(), clothesId));
			// Adapt layout parameters				
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Column x is textLabelTopMargin + i * (width + sideMargin); with width 120, item 2
			// sits at 10 + 2 * 140 = 290. The row offset uses ClothesSectionCount - 4 here, and -
			// 3, - 2 and - 1 in the later sections, so the four sections stack one row step (width
			// + topMargin, 160 here) apart.
			layoutParams.setMargins(textLabelTopMargin + (i * (clothesItemWidth + sideMargin)), textLabelTopMargin + ((clothesItemWidth + (topMargin / 1)) * (MyApp.getConstants().ClothesSectionCount - 4)), 0, 0);
			
			oClothesItem.setFocusable(true);
			// Only the first clothes item takes the initial focus, so D-pad navigation starts at
			// the top-left item.
			if (i == 0) {
				// Set current focus
				oClothesItem.requestFocus();
			} //if
			
			// Create the accompanying check image
			android.widget.ImageView imgCheck = new android.widget.ImageView(this);
			// Adapt layout parameters
			RelativeLayout.LayoutParams checkLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// The check icon uses the same top-left corner as the item. It is added to the layout
			// after the item, so it is drawn on top of it.
			checkLayoutParams.setMargins(textLabelTopMargin + (i * (clothesItemWidth + sideMargin)), textLabelTopMargin + ((clothesItemWidth + (topMargin / 1)) * (MyApp.getConstants().ClothesSectionCount - 4)), 0, 0);				

			// Create the accompanying label
			TextView oClothesItemLabel = new TextView(this);
			// Adapt layout parameters
			RelativeLayout.LayoutParams labelLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// The label starts one item width below the item's top, so the text sits directly
			// under the image.
			labelLayoutParams.setMargins(textLabelTopMargin + (i * (clothesItemWidth + sideMargin)), textLabelTopMargin + ((clothesItemWidth + (topMargin / 1)) * (MyApp.getConstants().ClothesSectionCount - 4)) + clothesItemWidth, sideMargin, 0);				
			oClothesItemLabel.setGravity(Gravity.TOP);
			oClothesItemLabel.setPadding(0, 10, 0, 0);
			
			//
			// Check to which icon the clothes item should use
			//
			if ((currentClothesStatus & option.getId()) > 0) {
				oClothesItem.setBackgroundResource(R.layout.tile_blue);
				oClothesItemLabel.setText(String.format(getString(R.string.xalreadypurchased), option.getName()));
				oClothesItemLabel.setTextColor(Color.BLACK);
				imgCheck.setImageDrawable(ContextCompat.getDrawable(MyApp.getContext(), R.drawable.checked));
			} else if (currentScore >= option.getPrice()) {   // If the player has enough points
				oClothesItem.setBackgroundResource(R.layout.tile_green);
				oClothesItemLabel.setText(String.format(Locale.US, "%s\n%s: %d %s", getString(R.string.buttonPurchase), option.getName(), option.getPrice(), res.getString(R.string.points)));
				oClothesItemLabel.setTextColor(Color.BLACK);
				imgCheck.setImageDrawable(ContextCompat.getDrawable(MyApp.getContext(), R.drawable.cart));
			} else {   // Otherwise, if the player has not enough points
				oClothesItem.setBackgroundResource(R.layout.tile_red);
				oClothesItemLabel.setText(String.format(Locale.US, "%s\n%s: %d %s", getString(R.string.locked), option.getName(), option.getPrice(), res.getString(R.string.points)));
				oClothesItemLabel.setTextColor(ContextCompat.getColor(MyApp.getContext(), R.color.red));
				imgCheck.setImageDrawable(ContextCompat.getDrawable(MyApp.getContext(), R.drawable.locker));
			} //if

			// Set the listener
			oClothesItem.setOnKeyListener(btnKeyListener);
			oClothesItem.setOnClickListener(btnClickListener);				
			oClothesItem.setFocusable(true);
			
			// Add the clothes item
			layout.addView(oClothesItem, layoutParams);
			layout.addView(oClothesItemLabel, labelLayoutParams);
			// The order of addView sets the drawing order: item first, then label, then check.
			layout.addView(imgCheck, checkLayoutParams);
		} //for
		
		/////////////////////////////////
		// SHOES ITEMS
		/////////////////////////////////
		Option[] shoesItemList = MyApp.getConstants().getShoesItemList();
		for (int i = 0; i < shoesItemList.length; i++) {
			option = shoesItemList[i];			

			// Create the button
			resourceName = String.format(Locale.US, MyApp.getConstants().SHOES_RES_FORMATTER, currentCharId, option.getId());
			int shoesId =  res.getIdentifier(resourceName, "drawable", getPackageName());
			
			ImageView oShoesItem = new ImageView(this);
			oShoesItem.setTag(option);
			oShoesItem.setImageDrawable(ContextCompat.getDrawable(MyApp.getContext(), shoesId));
			// Adapt layout parameters					
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(textLabelTopMargin + (i * (clothesItemWidth + sideMargin)), textLabelTopMargin + ((clothesItemWidth + (topMargin / 1)) * (MyApp.getConstants().ClothesSectionCount - 3)), sideMargin, 0);
			
			oShoesItem.setFocusable(true);
			// Create the accompanying check image
			android.widget.ImageView imgCheck = new android.widget.ImageView(this);
			//Adapt layout parameters
			RelativeLayout.LayoutParams checkLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			checkLayoutParams.setMargins(textLabelTopMargin + (i * (clothesItemWidth + sideMargin)), textLabelTopMargin + ((clothesItemWidth + (topMargin / 1)) * (MyApp.getConstants().ClothesSectionCount - 3)), 0, 0);				

			// Create the accompanying label
			TextView oShoesItemLabel = new TextView(this);					
			
			// Adapt layout parameters
			RelativeLayout.LayoutParams labelLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			labelLayoutParams.setMargins(textLabelTopMargin + (i * (clothesItemWidth + sideMargin)), textLabelTopMargin + ((clothesItemWidth + (topMargin / 1)) * (MyApp.getConstants().ClothesSectionCount - 3)) + clothesItemWidth, 0, 0);				
			oShoesItemLabel.setGravity(Gravity.TOP);
			oShoesItemLabel.setPadding(0, 10, 0, 0);

			//
			// Check to which icon the shoes item should use
			//
			if ((currentShoesStatus & option.getId()) > 0) {
				oShoesItem.setBackgroundResource(R.layout.tile_blue);
				oShoesItemLabel.setText(String.format(getString(R.string.xalreadypurchased), option.getName()));
				oShoesItemLabel.setTextColor(Color.BLACK);
				imgCheck.setImageDrawable(ContextCompat.getDrawable(MyApp.getContext(), R.drawable.checked));
			} else if (currentScore >= option.getPrice() && (currentClothesStatus & option.getId()) > 0) {  // If the player has enough points and the required clothes items				 
				oShoesItem.setBackgroundResource(R.layout.tile_green);
				oShoesItemLabel.setText(String.format(Locale.US, "%s\n%s: %d %s", getString(R.string.buttonPurchase), option.getName(), option.getPrice(), res.getString(R.string.points)));
				oShoesItemLabel.setTextColor(Color.BLACK);
				imgCheck.setImageDrawable(ContextCompat.getDrawable(MyApp.getContext(), R.drawable.cart));					
			} else {  // Otherwise, if the player does not have enough points or the required items
				oShoesItem.setBackgroundResource(R.layout.tile_red);
				oShoesItemLabel.setText(String.format(Locale.US, "%s\n%s: %d %s", getString(R.string.locked), option.getName(), option.getPrice(), res.getString(R.string.points)));
				oShoesItemLabel.setTextColor(ContextCompat.getColor(MyApp.getContext(), R.color.red));
				imgCheck.setImageDrawable(ContextCompat.getDrawable(MyApp.getContext(), R.drawable.locker));					
			} //if
			
			// Set the listener
			oShoesItem.setOnKeyListener(btnKeyListener);
			oShoesItem.setOnClickListener(btnClickListener);
			oShoesItem.setFocusable(true);					
			
			// Add the shoes item
			layout.addView(oShoesItem, layoutParams);
			layout.addView(oShoesItemLabel, labelLayoutParams);
			layout.addView(imgCheck, checkLayoutParams);
		} //for				
		
		/////////////////////////////////
		// HAT ITEMS
		/////////////////////////////////
		Option[] hatItemList = MyApp.getConstants().getHatItemList();
		for (int i = 0; i < hatItemList.length; i++) {
			option = hatItemList[i];

			// Create the button
			resourceName = String.format(Locale.US, MyApp.getConstants().HATS_RES_FORMATTER, currentCharId, option.getId());
			int hatId =  res.getIdentifier(resourceName, "drawable", getPackageName());
			
			ImageView oHatItem = new ImageView(this);
			oHatItem.setTag(option);
			oHatItem.setImageDrawable(ContextCompat.getDrawable(MyApp.getContext(), hatId));
			// Adapt layout parameters				
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(textLabelTopMargin + (i * (clothesItemWidth + sideMargin)), textLabelTopMargin + ((clothesItemWidth + (topMargin / 1)) * (MyApp.getConstants().ClothesSectionCount - 2)), sideMargin, 0);				

			oHatItem.setFocusable(true);					
			
			// Create the accompanying check image
			android.widget.ImageView imgCheck = new android.widget.ImageView(this);
			// Adapt layout parameters
			RelativeLayout.LayoutParams checkLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			checkLayoutParams.setMargins(textLabelTopMargin + (i * (clothesItemWidth + sideMargin)), textLabelTopMargin + ((clothesItemWidth + (topMargin / 1)) * (MyApp.getConstants().ClothesSectionCount - 2)), 0, 0);				

			// Create the accompanying label
			TextView oHatItemLabel = new TextView(this);					
			// Adapt layout parameters
			RelativeLayout.LayoutParams labelLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			labelLayoutParams.setMargins(textLabelTopMargin + (i * (clothesItemWidth + sideMargin)), textLabelTopMargin + ((clothesItemWidth + (topMargin / 1)) * (MyApp.getConstants().ClothesSectionCount - 2)) + clothesItemWidth, 0, 0);				
			oHatItemLabel.setGravity(Gravity.TOP);
			oHatItemLabel.setPadding(0, 10, 0, 0);

			//
			// Check to which icon the hat item should use
			//
			if ((currentHatStatus & option.getId()) > 0) {
				oHatItem.setBackgroundResource(R.layout.tile_blue);
				oHatItemLabel.setText(String.format(getString(R.string.xalreadypurchased), option.getName()));
				oHatItemLabel.setTextColor(Color.BLACK);
				imgCheck.setImageDrawable(ContextCompat.getDrawable(MyApp.getContext(), R.drawable.checked));
			} else if (currentScore >= option.getPrice() && (currentClothesStatus & option.getId()) > 0 && (currentShoesStatus & option.getId()) > 0) {  // If the player has enough points and the required clothes & shoes items
				oHatItem.setBackgroundResource(R.layout.tile_green);
				oHatItemLabel.setText(String.format(Locale.US, "%s\n%s: %d %s", getString(R.string.buttonPurchase), option.getName(), option.getPrice(), res.getString(R.string.points)));
				oHatItemLabel.setTextColor(Color.BLACK);
				imgCheck.setImageDrawable(ContextCompat.getDrawable(MyApp.getContext(), R.drawable.cart));					
			} else {  // Otherwise, if the player does not have enough points or the required items
				oHatItem.setBackgroundResource(R.layout.tile_red);
				oHatItemLabel.setText(String.format(Locale.US, "%s\n%s: %d %s", getString(R.string.locked), option.getName(), option.getPrice(), res.getString(R.string.points)));
				oHatItemLabel.setTextColor(ContextCompat.getColor(MyApp.getContext(), R.color.red));
				imgCheck.setImageDrawable(ContextCompat.getDrawable(MyApp.getContext(), R.drawable.locker));					
			} //if

			// Set the listener
			oHatItem.setOnKeyListener(btnKeyListener);
			oHatItem.setOnClickListener(btnClickListener);
			oHatItem.setFocusable(true);					
			
			// Add the hat item
			layout.addView(oHatItem, layoutParams);
			layout.addView(oHatItemLabel, labelLayoutParams);
			layout.addView(imgCheck, checkLayoutParams);
		} //for				
		
		/////////////////////////////////
		// ACC ITEMS
		/////////////////////////////////
		Option[] accItemList = MyApp.getConstants().getAccItemList();
		for (int i = 0; i < accItemList.length; i++) {
			option = accItemList[i];

			// Create the button
			resourceName = String.format(Locale.US, MyApp.getConstants().ACC_RES_FORMATTER, currentCharId, option.getId());
			int accId =  res.getIdentifier(resourceName, "drawable", getPackageName());
			
			ImageView oAccItem = new ImageView(this);
			oAccItem.setTag(option);
			oAccItem.setImageDrawable(ContextCompat.getDrawable(MyApp.getContext(), accId));
			// Adapt layout parameters				
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(textLabelTopMargin + (i * (clothesItemWidth + sideMargin)), textLabelTopMargin + ((clothesItemWidth + (topMargin / 1)) * (MyApp.getConstants().ClothesSectionCount - 1)), sideMargin, 0);										

			oAccItem.setFocusable(true);					
			
			// Create the accompanying check image
			android.widget.ImageView imgCheck = new android.widget.ImageView(this);
			// Adapt layout parameters
			RelativeLayout.LayoutParams checkLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			checkLayoutParams.setMargins(textLabelTopMargin + (i * (clothesItemWidth + sideMargin)), textLabelTopMargin + ((clothesItemWidth + (topMargin / 1)) * (MyApp.getConstants().ClothesSectionCount - 1)), 0, 0);				
			
			// Create the accompanying label
			TextView oAccItemLabel = new TextView(this);					
			// Adapt layout parameters
			RelativeLayout.LayoutParams labelLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);				
			labelLayoutParams.setMargins(textLabelTopMargin + (i * (clothesItemWidth + sideMargin)), textLabelTopMargin + ((clothesItemWidth + (topMargin / 1)) * (MyApp.getConstants().ClothesSectionCount - 1)) + clothesItemWidth, 0, 0);				
			oAccItemLabel.setGravity(Gravity.TOP);
			oAccItemLabel.setPadding(0, 10, 0, 0);

			//
			// Check to which icon the accessory item should use
			//
			if ((currentAccStatus & option.getId()) > 0) {
				oAccItem.setBackgroundResource(R.layout.tile_blue);
				oAccItemLabel.setText(String.format(getString(R.string.xalreadypurchased), option.getName()));
				oAccItemLabel.setTextColor(Color.BLACK);
				imgCheck.setImageDrawable(ContextCompat.getDrawable(MyApp.getContext(), R.drawable.checked));
			} else if (currentScore >= option.getPrice() && (currentClothesStatus & option.getId()) > 0 && (currentShoesStatus & option.getId()) > 0 && (currentHatStatus & option.getId()) > 0) {  // If the player has enough points and the required clothes & shoes & hats items
				oAccItem.setBackgroundResource(R.layout.tile_green);
				oAccItemLabel.setText(String.format(Locale.US, "%s\n%s: %d %s", getString(R.string.buttonPurchase), option.getName(), option.getPrice(), res.getString(R.string.points)));
				oAccItemLabel.setTextColor(Color.BLACK);
				imgCheck.setImageDrawable(ContextCompat.getDrawable(MyApp.getContext(), R.drawable.cart));					
			} else {  // Otherwise, if the player does not have enough points or the required items
				oAccItem.setBackgroundResource(R.layout.tile_red);
				oAccItemLabel.setText(String.format(Locale.US, "%s\n%s: %d %s", getString(R.string.locked), option.getName(), option.getPrice(), res.getString(R.string.points)));
				oAccItemLabel.setTextColor(ContextCompat.getColor(MyApp.getContext(), R.color.red));
				imgCheck.setImageDrawable(ContextCompat.getDrawable(MyApp.getContext(), R.drawable.locker));					
			} //if
			
			// Set the listener
			oAccItem.setOnKeyListener(btnKeyListener);
			oAccItem.setOnClickListener(btnClickListener);
			oAccItem.setFocusable(true);					
			
			// Add the accessory item
			layout.addView(oAccItem, layoutParams);
			layout.addView(oAccItemLabel, labelLayoutParams);
			layout.addView(imgCheck, checkLayoutParams);
		} //for				
	}	

	//
	// ButtonMenuClickListener
	//
	private final OnClickListener ButtonMenuClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {				
			openOptionsMenu();
		} //onClick
	};		

	/** Listener for the center key of the D-pad. */
    private final OnKeyListener btnKeyListener = new OnKeyListener() {
		@Override
		public boolean onKey(View view, int keyCode, KeyEvent event) {
			// Check if the center key was pressed
			if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
				// Only the key-down of the center key buys, so one press makes one purchase
				// attempt. Returning true consumes that event here.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					purchaseCostumeOption(view);
					return true;
				} //if
			} //if
			// Other keys are not consumed, so normal D-pad navigation between items still works.
			return false;
		} //onKey
	};
	
	//
	// OnClickListener 
	//		
	private final OnClickListener btnClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			purchaseCostumeOption(view);
		} //onClick
	};
	
	private void playSounds(int resid) {
    	try {			
    		SharedPreferences prefs = this.getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
    		// If sounds are on
			if (!prefs.getString("CONF_SOUNDS","ON").equals("OFF")) {
				// This runs on a background thread started by playSoundsAsync. Each call replaces
				// mp with a new player, and onCompletion resets and releases the player that
				// finished.
				this.mp = MediaPlayer.create(getBaseContext(), resid);
				this.mp.setOnCompletionListener(this);
				this.mp.start();
			} //if			
		} catch (Exception e) {
			Log.e(TAG, "Exception playing sounds", e);
		} //try
    } //playSound 

	private void purchaseCostumeOption(View view) {
		String statusKey = "CLOTHES_STATUS";
		
		// Reads the stored status and score again right before buying, so the check uses what was
		// last saved rather than the values from the last draw. currentCharId is not read again
		// here.
		loadFreshPrefs();
		
		// drawButtons sets an Option as the tag of every view that has these listeners, so the
		// cast holds for them.
		Option option = (Option) view.getTag();
		// Each status is a bit set of option ids. A purchase only goes ahead when the option's
		// bits are not yet set, so adding the id here acts as setting them: status 5 plus id 2
		// gives 7.
		if (option.getType() == OptionType.Clothes) {
			statusKey = "CLOTHES_STATUS";
			//Check if the option is already purchased
			if ((currentClothesStatus & option.getId()) <= 0) {
				//Purchase the option
				int price = option.getPrice();					
				int score = currentScore - price;					// Calculate the new score after purchase
				if (score >= 0) {									// If there is enough points for the purchase
					//Create a new flag containing the added costume ID
					int newSubStatus = currentClothesStatus + option.getId();
					// Open the preferences editor
					SharedPreferences mSharedPref = this.getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
					// Only clothes purchases also record COSTUME_ID as the last chosen option.
					SharedPreferences.Editor sharedPrefEdit = mSharedPref.edit();
					// Persist the new sub status
					sharedPrefEdit.putString(statusKey, Integer.toString(newSubStatus));					
					// Also save the last option
					sharedPrefEdit.putString("COSTUME_ID", Integer.toString(option.getId()));
					// Persist the new score
					sharedPrefEdit.putString("SCORE", Integer.toString(score));
					// apply() updates the in-memory preferences at once and writes to disk later.
					// A later read in this process, such as loadFreshPrefs or the Main screen,
					// already sees the new score and status.
					sharedPrefEdit.apply();

					// The codes 1, 2, 4 and 8 stand for clothes, shoes, hat and accessory.
					// onPurchaseSuccess shows an ad only for 2, 4 and 8.
					onPurchaseSuccess(1);
				} else { 										// If the player has not enough points
					onPurchaseFailure(view, FailureType.NotEnoughPoints);					
				} //
			} else {										// If the player has already purchased this clothes item
				onPurchaseFailure(view, FailureType.AlreadyPurchased);
			} //if
		} else if (option.getType() == OptionType.Shoes) {
			statusKey = "SHOES_STATUS";
			//Check if the option is already purchased
			if ((currentShoesStatus & option.getId()) <= 0) {
				//Check if the requirements (clothes) for purchase are met
				int price = option.getPrice();					
				int score = currentScore - price;					// Calculate the new score after purchase
				// Shoes need the same id bits already set in the clothes status. When that item is
				// missing, the failure is also reported as NotEnoughPoints, the same as a short
				// score.
				if (score >= 0 && (currentClothesStatus & option.getId()) > 0) {			// If there is enough points for the purchase
					//Purchase the option
					//Create a new flag containing the added costume ID
					int newSubStatus = currentShoesStatus + option.getId();
					// Open the preferences editor
					SharedPreferences mSharedPref = this.getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
					SharedPreferences.Editor sharedPrefEdit = mSharedPref.edit();
					// Persist the new sub status
					sharedPrefEdit.putString(statusKey, Integer.toString(newSubStatus));					
					// Persist the new score
					sharedPrefEdit.putString("SCORE", Integer.toString(score));
					sharedPrefEdit.apply();

					onPurchaseSuccess(2);
				} else {
					onPurchaseFailure(view, FailureType.NotEnoughPoints);
				} //if
			} else {
				onPurchaseFailure(view, FailureType.AlreadyPurchased);
			} //if										
		} else if (option.getType() == OptionType.Hat) {
			statusKey = "HAT_STATUS";
			//Check if the option is already purchased
			if ((currentHatStatus & option.getId()) <= 0) {
				//Check if the requirements (clothes and shoes) for purchase are met
				int price = option.getPrice();					
				int score = currentScore - price;					// Calculate the new score after purchase
				// A hat needs its id bits set in both the clothes and the shoes status. Any
				// missing item is reported as NotEnoughPoints.
				if (score >= 0 && (currentClothesStatus & option.getId()) > 0 && (currentShoesStatus & option.getId()) > 0) {			// If there is enough points for the purchase
					//Purchase the option
					//Create a new flag containing the added costume ID
					int newSubStatus = currentHatStatus + option.getId();
					// Open the preferences editor
					SharedPreferences mSharedPref = this.getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
					SharedPreferences.Editor sharedPrefEdit = mSharedPref.edit();
					// Persist the new sub status
					sharedPrefEdit.putString(statusKey, Integer.toString(newSubStatus));					
					// Persist the new score
					sharedPrefEdit.putString("SCORE", Integer.toString(score));
					sharedPrefEdit.apply();

					onPurchaseSuccess(4);
				} else {
					onPurchaseFailure(view, FailureType.NotEnoughPoints);
				} //if
			} else {
				onPurchaseFailure(view, FailureType.AlreadyPurchased);
			} //if										
		} else if (option.getType() == OptionType.Accessory) {
			statusKey = "ACC_STATUS";
			//Check if the option is already purchased
			if ((currentAccStatus & option.getId()) <= 0) {
				//Check if the requirements (clothes, shoes and hat) for purchase are met
				int price = option.getPrice();					
				int score = currentScore - price;					// Calculate the new score after purchase
				// An accessory needs its id bits set in the clothes, shoes and hat status. Any
				// missing item is reported as NotEnoughPoints.
				if (score >= 0 && (currentClothesStatus & option.getId()) > 0 && (currentShoesStatus & option.getId()) > 0 && (currentHatStatus & option.getId()) > 0) {			// If there is enough points for the purchase
					//Purchase the option
					//Create a new flag containing the added costume ID
					int newSubStatus = currentAccStatus + option.getId();
					// Open the preferences editor
					SharedPreferences mSharedPref = this.getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
					SharedPreferences.Editor sharedPrefEdit = mSharedPref.edit();
					// Persist the new sub status
					sharedPrefEdit.putString(statusKey, Integer.toString(newSubStatus));					
					// Persist the new score
					sharedPrefEdit.putString("SCORE", Integer.toString(score));
					sharedPrefEdit.apply();

					onPurchaseSuccess(8);
				} else {
					onPurchaseFailure(view, FailureType.NotEnoughPoints);
				} //if
			} else {
				onPurchaseFailure(view, FailureType.AlreadyPurchased);
			} //if										
		} //if
	}
	
	private void onPurchaseSuccess(int optionTypeCode) {
		playSoundsAsync(R.raw.generic_success);
		Toast.makeText(ClothesStore.this, getString(R.string.purchasedSuccessfully), Toast.LENGTH_SHORT).show();
		// Backup user data
		backupDataAsync();
		
		// Show an interstitial ad every hat, shoes or accessory shopping
		if (optionTypeCode == 2 || optionTypeCode == 4 || optionTypeCode == 8) {
			// The ad is shown on this activity. goToMain then finishes it one second later,
			// whether or not the ad is still on screen.
			showInterstitial();
		} //if
		
		goToMain();
	} //onPurchaseSuccess
	
	private void onPurchaseFailure(View view, FailureType failureType) {
		Option option = (Option) view.getTag();
		
		playSoundsAsync(R.raw.generic_failure);
		// The shake is played on the tapped item, so the failure is tied to that item.
		view.startAnimation(AnimationUtils.loadAnimation(MyApp.getContext(), R.anim.shake));
		
		if (failureType == FailureType.NotEnoughPoints) {
			Toast.makeText(ClothesStore.this, String.format(getString(R.string.notEnoughPointsToPurchaseX), option.getName()), Toast.LENGTH_SHORT).show();
		} else if (failureType == FailureType.AlreadyPurchased) {
			Toast.makeText(ClothesStore.this, String.format(getString(R.string.xalreadypurchased), option.getName()), Toast.LENGTH_SHORT).show();
		} //if
	} //onPurchaseFailure
	
	// OnCompletionListener
	@Override
	public void onCompletion(MediaPlayer mp) {
		if (mp != null) {
			mp.reset();
			mp.release();
		} //if
	}  //onCompletion

	private void backupDataAsync() {
		BackupInitializer bi = new BackupInitializer();
		// The backup runs on its own thread so the purchase flow is not blocked, and it holds a
		// reference to this activity until it ends.
		new Thread(bi).start();
	} //backupDataAsync
	
	private class BackupInitializer implements Runnable {
		public BackupInitializer() {}
		@Override
		public void run() {
			// Back up user data
			Utils utilRef = new Utils();
			utilRef.backupData(ClothesStore.this);
		} //run
	} //
	
	private final Runnable goToMainRunnable = new Runnable() {
		@Override
		public void run() {
			// This store is finished before Main is started, so going back from Main does not
			// return to it.
			finish();
			Intent myIntent = new Intent();
			myIntent.setClassName(getPackageName(), getPackageName()+".Main");
			startActivity(myIntent);			
		} //run
	};
	
	private void goToMain() {
		Handler goToMainHandler = new Handler();
		// The one second delay leaves time for the success toast and sound before this screen is
		// finished and Main is started.
		goToMainHandler.postDelayed(goToMainRunnable, 1000);
	} //goToMain		

	// Plays sounds asynchronously
	private class SoundPlayer implements Runnable {
		private int playingResId;
		
		public SoundPlayer(int resId) {
			playingResId = resId;
		} //SoundPlayer
		
		@Override
		public void run() {
			playSounds(playingResId);
		} //run
	} //SoundPlayer
	
	private void playSoundsAsync(int soundId) {
		SoundPlayer soundPlayer = new SoundPlayer(soundId);
		new Thread(soundPlayer).start();
	} //playSoundsAsync

	// Releases the media player asynchronously
	private final Runnable releaseMediaPlayerRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				// mp is only read when the runnable runs, so it releases whichever player is
				// current then. Errors are only logged.
				if (mp != null) {
					mp.release();
				} //if
			} catch (Exception e) {
				Log.e(TAG, "Exception in releaseMediaPlayerRunnable.run", e);
			} //try
		} //run
	};
	
	//
	// ReleaseMediaPlayer
	//
	private void releaseMediaPlayer() {
		Handler releaseHandler = new Handler();
		// The release is posted to this thread's looper and runs 50 ms later, not immediately.
		// onPause and onStop each post one.
		releaseHandler.postDelayed(releaseMediaPlayerRunnable, 50);
	}

	//
	// onCreateOptionsMenu
	//
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();						// Initialize menu inflater
        
		if (!MyApp.isTV()) {											// If the app is not running on TV
	        inflater.inflate(R.menu.full, menu);						// Inflate with full menu
		} else {														// Otherwise, if it is running on TV
	        inflater.inflate(R.menu.full_tv, menu);						// Inflate with full TV menu
		} //if
    	
        return true;
    }

	//
	// onOptionsItemSelected
	//	    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	String packageName = getPackageName();
    	Intent myIntent = new Intent();
    	int itemId = item.getItemId();

    	if (itemId == android.R.id.home) {								// Back to main	
        	myIntent.setClassName(packageName, packageName+".Main");
        	// CLEAR_TOP brings an existing Main to the front and closes the screens above it,
        	// instead of stacking a new Main.
        	myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);                			
			startActivity(myIntent);  			        	
        	return true;
    	}
    	if (itemId == R.id.main) {										// Main
        	myIntent.setClassName(packageName, packageName+".Main");
			startActivity(myIntent);
        	return true;
    	}
    	if (itemId == R.id.actions) {									// Care actions	
        	myIntent.setClassName(packageName, packageName+".CareActions");			     				
			startActivity(myIntent);			
        	return true;
    	}
    	if (itemId == R.id.clothesstore) {								// Shops
        	// Choosing the store from its own menu starts a fresh instance of this screen on top
        	// of the current one.
        	myIntent.setClassName(packageName, packageName+".ClothesStore");
			startActivity(myIntent);			
        	return true;
    	}
    	if (itemId == R.id.costumelist) {								// Wardrobe
        	myIntent.setClassName(packageName, packageName+".CostumeList");
			startActivity(myIntent);			
        	return true;
    	}
    	if (itemId == R.id.camp) {										// Adventure menu
        	myIntent.setClassName(packageName, packageName+".Camp");
			startActivity(myIntent);
        	return true;
    	}
    	if (itemId == R.id.tent) {										// Tent
        	myIntent.setClassName(packageName, packageName+".Tent");
			startActivity(myIntent);
        	return true;
    	}
    	if (itemId == R.id.beach) {										// Beach
        	myIntent.setClassName(packageName, packageName+".Beach");
			startActivity(myIntent);
        	return true;
    	}
    	if (itemId == R.id.backpack) {									// Backpack
        	myIntent.setClassName(packageName, packageName+".Backpack");
			startActivity(myIntent);
        	return true;
    	}
    	if (itemId == R.id.trophylist) {								// Trophy room
        	myIntent.setClassName(packageName, packageName+".TrophyList");
			startActivity(myIntent);
        	return true;
    	}
    	if (itemId == R.id.account) {									// Settings
        	myIntent.setClassName(packageName, packageName+".Settings");
			startActivity(myIntent);
        	return true;
    	}
    	if (itemId == R.id.about) {										// About
        	myIntent.setClassName(packageName, packageName+".About");
			startActivity(myIntent);
        	return true;
    	}
    	return super.onOptionsItemSelected(item);						// Unknown
    } //onOptionsItemSelected
    
    //
	// onDestroy
	//	    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		// Drawable callbacks are cleared so the drawables no longer hold on to this activity's
		// views after it is destroyed.
		unbindDrawables(findViewById(R.id.clothesStoreView));
		System.gc();
	}
	
    //
	// unbindDrawables
	//
	private void unbindDrawables(View view) {
		try {
			if (view.getBackground() != null) {
				view.getBackground().setCallback(null);
			} //if
			if (view instanceof ViewGroup) {
				for (int i = 0; i<((ViewGroup) view).getChildCount(); i++) {
					unbindDrawables(((ViewGroup) view).getChildAt(i));
				} //for
				// AdapterView does not support removeAllViews and throws, so its children are left
				// attached.
				if (!(view instanceof AdapterView)) {
					((ViewGroup) view).removeAllViews();
				} //if
			} //if
		} catch (Exception e) {
			Log.e(TAG, "Exception in unbindDrawables", e);
		} //try		
	} 	    
}

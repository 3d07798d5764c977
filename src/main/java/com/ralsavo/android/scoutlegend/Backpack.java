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

public class Backpack extends GenericLocation { 
    
    ///gui
    private ImageView imgViewItem;
    private TextView lblItem;
    private TextView lblHelp2;
    private TextView lblStatus; 
    
    private int currentBackpackId = 0;
    Scout currentScout;
    
    @Override
    public void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState);
		
        lblStatus = (TextView)super.findViewById(R.id.lblStatus);
        TextView lblHelp1 = (TextView)super.findViewById(R.id.lblHelp1);
        lblHelp2 = (TextView)super.findViewById(R.id.lblHelp2);
        lblItem = (TextView)super.findViewById(R.id.lblItem);
        // The layout must use the custom ImageView subclass for this cast to succeed.
        imgViewItem = (com.ralsavo.android.util.ImageView)super.findViewById(R.id.imgViewItem);
        imgViewItem.setOnClickListener(ImgViewItemClickListener);
        imgViewItem.setOnKeyListener(ImgViewItemKeyListener);
        imgViewItem.setFocusable(true);
        
        String roomName = getString(R.string.strBackpack);
        lblHelp1.setText(String.format(getString(R.string.roomblurb), roomName));
    } 
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	// The screen reloads on every resume so changes made in other screens appear here.
    	loadUser();
    }
  
    @Override
    public void loadUser(){  
    	
    	super.loadUser();
    	//set the current running activity
    	super.setCurrentActivity(this);
    	
    	//load the location array
		locationArr = MyApp.getConstants().getLocationList();
        currentLocation = super.getLocationById(103);
    		
        //get the saved scout id
        int currentScoutId = 0;
        String start;
        SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
		// Without a saved scout, this shows the no-scout message and the base image, then stops
		// before any egg or store is drawn.
		if(settings.contains("CHAR_ID"))
			currentScoutId = Integer.parseInt(settings.getString("CHAR_ID", "0")); 
		else{
			// no scout
			lblStatus.setText(getString(R.string.noscout));
			super.setLocationImageWithUrl(MyApp.getConstants().PRFX_BACKPACK_BCK + "0.jpg",
					new Callable<Void>() { public Void call() {return null;}});
			//show toast
			Toast.makeText(this, getString(R.string.noscout), Toast.LENGTH_SHORT).show();
			return;
		}
		start = settings.getString("START_TIME", "0");
		String savedScore = settings.getString("SCORE", "0");
		String savedXp = settings.getString("XP", "0");		
		String savedBackpackId = settings.getString("BACKPACK_ID", "0");
		
		// A start time of "0" means no scout has started. Nothing more is drawn, and currentScout
		// keeps its earlier value.
		if(currentScoutId==0 || start.equals("0")){
			return;
		}else{
			
			//get the current scout from the list
			currentScout = super.getScoutById(currentScoutId);
		}
		
		//get the current score  
		currentScore = 3;
		// A missing score loads as 3; a stored "0" stays 0.
		if(settings.contains("SCORE"))
			currentScore = Integer.parseInt(savedScore);	
		
		//get the current xp
		currentXp = currentScore; //default
		// When no XP is stored, XP falls back to the score.
		if(!savedXp.equals("0"))
			currentXp = Integer.parseInt(savedXp);
		
		//get the start time
		long startTime = Long.parseLong(start);
		lblStatus.setText(String.format(getString(R.string.currentscorexpoints), currentScore));
		
		//get the age
		Utils util = new Utils();
		// Age is counted in days from the saved start time.
		currentAge = util.getAge(startTime, "day");
		
		//always draw the egg
		currentBackpackId = Integer.parseInt(savedBackpackId);
		// The egg is drawn before the store section, because that section checks the egg's
		// visibility and readiness.
		super.drawEgg();
		
    	//load the section
    	drawLocationSection();

        //load the store section
    	drawLocationStoreSection();
    	
    	//set the focus
		btnMenu.requestFocus();
    }   
    
    private void loadFreshPrefs(){
    	
    	//refresh the pref vars first
        int currentScoutId = 0;
        String start;
        SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
		if(settings.contains("CHAR_ID"))
			currentScoutId = Integer.parseInt(settings.getString("CHAR_ID", "0")); 
		else
			return;
		start = settings.getString("START_TIME", "0");
		String savedScore = settings.getString("SCORE", "0");
		String savedXp = settings.getString("XP", "0");		
		String savedBackpackId = settings.getString("BACKPACK_ID", "0");
		
		if(currentScoutId==0 || start.equals("0")){
			return;
		}else{
			
			//get the current scout from the list
			currentScout = super.getScoutById(currentScoutId);
		}
		
		//get the current score  
		currentScore = 3;
		if(settings.contains("SCORE"))
			currentScore = Integer.parseInt(savedScore);	
		
		//get the current xp
		currentXp = currentScore; //default
		if(!savedXp.equals("0"))
			currentXp = Integer.parseInt(savedXp);
		
		//get the start time
		long startTime = Long.parseLong(start);
		//get the age
		Utils util = new Utils();
		currentAge = util.getAge(startTime, "day");
		        		
        //get the current backpack
		currentBackpackId = Integer.parseInt(savedBackpackId);
    }
    
    @Override
	public void OnBtnMenuDpadDown(){
		//by default it is on the room itself
		//However if an item is available then set the focus on it
		if(imgViewItem.getVisibility()==View.VISIBLE){
			imgViewItem.requestFocus();
		}else if(imgViewEgg.getVisibility()==View.VISIBLE){
			imgViewEgg.requestFocus();
		}
	}

    private View.OnClickListener ImgViewItemClickListener = new View.OnClickListener() {
        public void onClick(View view) { 
        	
        	purchaseItem();
        }
    };
    
    //////////////////////////////////////////////////////////////////////////////////////
    private View.OnKeyListener ImgViewItemKeyListener = new View.OnKeyListener() { 
		public boolean onKey(View view, int keyCode, KeyEvent event) { 
			
			// Only key-down events act, so one press triggers once. Other keys return false and
			// pass on.
			if(keyCode==KeyEvent.KEYCODE_DPAD_CENTER && event.getAction()==KeyEvent.ACTION_DOWN)
        	{  
				purchaseItem();
        		return true;
        	}
			//if dpad up then set the focus to the menu btn
			else if(keyCode==KeyEvent.KEYCODE_DPAD_UP && event.getAction()==KeyEvent.ACTION_DOWN)
        	{
				btnMenu.requestFocus();
        		return true;
        	}
			//if dpad right then set the focus to the coin icon
			else if(keyCode==KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction()==KeyEvent.ACTION_DOWN)
        	{
				imgViewCoin.requestFocus();
        		return true;
        	}
			//if dpad down then set the focus to the egg if visible, else the coin
			else if(keyCode==KeyEvent.KEYCODE_DPAD_DOWN && event.getAction()==KeyEvent.ACTION_DOWN)
        	{
				if(imgViewEgg.getVisibility()==View.VISIBLE){
					imgViewEgg.requestFocus();
				}else{
					//focus the coin
					imgViewCoin.requestFocus();
				}
        		return true;
        	}
			
			//otherwise return false;
			return false;       	
		} 		   
	};    
    /////////////////////////////////////////////////////////////////////////
    //////////////other methods/////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////  
    public void drawLocationSection() { 
    	//draw the image
		super.setLocationImageWithUrl(MyApp.getConstants().PRFX_BACKPACK_BCK + Integer.toString(currentBackpackId) + ".jpg",
				new Callable<Void>() { public Void call() {return null;}});

    	//////the text///////////////////    	
        
        //get the room items
        String currentRoomItems = super.getItemsNamesFromItemListBySceneId(MyApp.getConstants().getBackpackItemList(), currentBackpackId);

        String roomName = getString(R.string.strBackpack);
        // An empty item-name string selects the no-items text.
        if(currentRoomItems.length() > 0)
        	lblHelp2.setText(String.format(getString(R.string.roomcontainsitems), roomName, currentRoomItems));
        else
        	lblHelp2.setText(String.format(getString(R.string.roomnoitems), roomName));
    }
    
    public void drawLocationStoreSection() {    	
    	
    	// Only the last list entry's id is compared. Once the current id reaches it, the store,
    	// item and coin are hidden.
    	if(currentBackpackId >= MyApp.getConstants().getBackpackItemList()[MyApp.getConstants().getBackpackItemList().length-1].getId()){
    		//hide all the items
    		lblItem.setVisibility(ImageView.GONE);
    		imgViewItem.setVisibility(ImageView.GONE);

    		//hide the coin too
    		super.setCoinVisibility(View.GONE);
    	}else{
    		int nextId = this.currentBackpackId + 1;
    		final Utils utl = new Utils();
	    	// The item shown comes from the index custLog returns for currentBackpackId + 1.
	    	int itemIndex = utl.custLog(nextId, 2);
	    	final Item nextItem = MyApp.getConstants().getBackpackItemList()[itemIndex];
	    	
	    	//show the price with the name
	    	int price = nextItem.getPrice();
	    	// The same text is used as the icon's content description.
	    	String priceText = nextItem.getName() + "\n" + getString(R.string.price) + ": " + price;
	    	lblItem.setText(priceText);
	    	
	    	//////////////icon
	    	Drawable myDrawable = ContextCompat.getDrawable(MyApp.getContext(), nextItem.getResId());
	    	imgViewItem.setImageDrawable(myDrawable);
	    	imgViewItem.setContentDescription(priceText);
	    	
			//animate item icon
	    	Animation scaleAnimation = AnimationUtils.loadAnimation(MyApp.getContext(), R.anim.scale_img_item);
			imgViewItem.startAnimation(scaleAnimation);
	    	
	    	//////////////hand
			if(imgViewEgg.getVisibility()==View.VISIBLE && super.isEggReadyForCrackOrHatch()){
				//if the egg is ready for cracking or hatching then show the hand on it
				imgViewEgg.post(new Runnable() {
					public void run() {
						int handCoordX1 = utl.getRelativeLeft(imgViewEgg) + (imgViewEgg.getWidth() / 2);
		    			int handCoordY1 = utl.getRelativeTop(imgViewEgg) - imgViewEgg.getHeight();
		    			
		    			showHand(currentScout, handCoordX1, handCoordY1);
					}
				});
			}else if(currentScore >= price){
				//if we have enough money then show the dpad hand
	    		imgViewItem.post(new Runnable() {
	    			public void run() {
	    	    			int handCoordX1 = utl.getRelativeLeft(imgViewItem) + (imgViewItem.getWidth() / 2);
	    	    			int handCoordY1 = utl.getRelativeTop(imgViewItem) - imgViewItem.getHeight(); 
	    	    			showHand(currentScout, handCoordX1, handCoordY1);
	    	    		}
	    	    	});
	    	}
    		    	
	    	//////   
			//set the coin
			super.setCoinVisibility(View.VISIBLE);			
    	}
   	    	
    }
    
    private void purchaseItem(){
    	
    	//first load the fresh preference variables
    	loadFreshPrefs();
    	
    	//check if backpack is the last one
    	int nextId = this.currentBackpackId + 1;
    	Utils utl = new Utils();
    	int itemIndex = utl.custLog(nextId, 2);
    	if(itemIndex < MyApp.getConstants().getBackpackItemList().length){
    		//make sure the current user has enough points to buy
			
	    	//get the next backpack item
	    	Item nextItem = MyApp.getConstants().getBackpackItemList()[itemIndex];	    	
	    			    	
	    	int price = nextItem.getPrice();
	    	//add the current backpack id and the item id
	    	int newBackpackId = this.currentBackpackId + nextItem.getId();    	
	    	
	    	int newScore = this.currentScore - price;
	    	
	    	// newScore is the score left after paying. The buy only goes ahead if it is not
	    	// negative, e.g. score 10, price 4 saves 6.
	    	if(newScore >= 0) {
	        	String backpackId = Integer.toString(newBackpackId);
	        	//save the new backpack and score
	        	SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
	        	SharedPreferences.Editor ed = settings.edit(); 
				// The backpack id and score are written in one apply. apply updates the in-memory
				// preferences at once, so the loadUser call below reads the new values.
				ed.putString("BACKPACK_ID", backpackId);
				ed.putString("SCORE", Integer.toString(newScore));
				//xp is left unchanged
				ed.apply();
				
				//set the achievement steps from the backpack index
				if(itemIndex < 9)
					super.achievementSetSteps(getString(R.string.achievement_compass_backpack), itemIndex+1);
				super.achievementSetSteps(getString(R.string.achievement_laptop_backpack), itemIndex+1);
				
	    		//save zee data
				super.backupDataAsync();	
				
			    //play a sound
				playSoundsAsync(R.raw.generic_success);
				
				//////messaging///////////
				Toast.makeText(this, 
						nextItem.getName() + " " + getString(R.string.purchasedSuccessfully), 
						Toast.LENGTH_SHORT).show();
					
				//////particles///////////
				super.showParticlesView(R.drawable.star, ParticleDirection.Disperse, 100, 100);
				
				//draw the user
				loadUser();
	    	}else{
	    		//play a sound
				playSoundsAsync(R.raw.generic_failure);
				//dont have enough points error
				
				//animate item icon
		    	Animation scaleAnimation = AnimationUtils.loadAnimation(MyApp.getContext(), R.anim.shake);
				imgViewItem.startAnimation(scaleAnimation);
				
				//show not enough points feeback
				super.showNEPFeedback(nextItem.getName());
	    	}		
    	}
    }
}

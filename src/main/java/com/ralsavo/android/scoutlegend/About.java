/*
 * Shows the app's version, opens the privacy policy page, and offers an options menu that jumps to
 * the game's other screens. onCreate inflates the layout, wires both buttons, focuses the menu
 * button and then calls loadData to fill the version label. The menu button routes through the
 * overridden openOptionsMenu, which adjusts the reported screen size on very large screens.
 * onCreateOptionsMenu picks a TV or non-TV menu, and onOptionsItemSelected turns each item id into
 * an explicit intent for a class in this package.
 */
package com.ralsavo.android.scoutlegend;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class About extends Activity { 

    ///gui
	private Button btnPrivacyPolicy;
	private TextView lblVersion;
    
    //onClick
	private final View.OnClickListener ButtonMenuClickListener = new View.OnClickListener() {
    	public void onClick(View v) {
    		// Calls this activity's own override, so the large-screen size adjustment also applies
    		// to button presses.
    		openOptionsMenu();
    	}
    };
    
    private final View.OnClickListener ButtonPrivacyPolicyClickListener = new View.OnClickListener() {
        public void onClick(View view) {
        	// ACTION_VIEW with the parsed URI lets the system choose which installed app shows the
        	// page.
        	Uri webUri = Uri.parse(MyApp.getConstants().PRIVACY_POLICY_URL);
    		Intent intent = new Intent(Intent.ACTION_VIEW, webUri);
    		startActivity(intent);        	
        }
    };
    
    /////////////////////////////////////////////////////////////////////////
    //////////////other methods/////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// Window features must be requested before content is added, so this comes before
    	// setContentView.
    	super.requestWindowFeature(Window.FEATURE_OPTIONS_PANEL);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        
        lblVersion = (TextView) findViewById(R.id.lblVersion);
        
        btnPrivacyPolicy = (Button) findViewById(R.id.btnPrivacyPolicy);
        btnPrivacyPolicy.setOnClickListener(ButtonPrivacyPolicyClickListener);
        btnPrivacyPolicy.setFocusable(true);
        
        Button btnMenu = (Button) findViewById(R.id.btnMenu);
        btnMenu.setOnClickListener(ButtonMenuClickListener);
        btnMenu.setFocusable(true);
        // Gives D-pad and TV navigation a starting focus on the menu button.
        btnMenu.requestFocus();
    	
        // Must run after lblVersion is looked up, since loadData writes into it.
        loadData();
    }
    
    @Override
    protected void onStop() {
    	super.onStop();     
    }
    
    @Override
    public void onPause() {
        super.onPause();   
    }
    
    
    @Override
    public void openOptionsMenu() {
    	Configuration config = getResources().getConfiguration();
         // The mask keeps only the size bits, so only sizes above LARGE, such as XLARGE, take this
         // branch.
         if((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE) {
             int originalScreenLayout = config.screenLayout;
             // Replacing the whole field also clears its other layout bits, which the restore
             // below puts back.
             config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
             super.openOptionsMenu();
             // Restores the real value so the rest of the activity sees the unchanged
             // configuration.
             config.screenLayout = originalScreenLayout;
         } else {
             super.openOptionsMenu();
         }
    }
    
    
    private void loadData() { 
    	// Stays empty if the package lookup fails, so the label is blanked rather than left with
    	// layout text.
    	String version = "";
    	
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			// R.string.version is a format string whose placeholder receives versionName.
			version = String.format(getString(R.string.version), packageInfo.versionName);
		} catch (PackageManager.NameNotFoundException ex) {
			Log.e("About", "Exception in loadData", ex);
		}
    	lblVersion.setText(version);
    }
    
    ///////////////////////////////////////////////////////////////////////////////////
    //////////////options menu/////////////////////////////////////////////////////////
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    //if android tv
	    if(!MyApp.isTV())
	    	inflater.inflate(R.menu.full, menu);
	    else
	    	inflater.inflate(R.menu.full_tv, menu);
	    
	    // Returning true lets the inflated menu be shown.
	    return true;
	}	
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Targets are named as package plus class name strings, so each one must exist under this
		// same package.
		String pkg = getPackageName();
		  // Handle item selection
	    Intent intent = new Intent();
	    
		int itemId = item.getItemId();
		// android.R.id.home is the action bar's home button; the flags bring an existing Main
		// forward and clear the activities above it, while the other items only stack a new
		// activity.
		if (itemId == android.R.id.home) {
			//mainmenu			
			intent.setClassName(pkg,pkg + ".Main");
		    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    startActivity(intent);
		    return true;
		} else if (itemId == R.id.main) {
			//mainmenu			
			intent.setClassName(pkg,pkg + ".Main");
		    startActivity(intent);
		    return true;
		}else if (itemId == R.id.actions) {
			//actions 			
			intent.setClassName(pkg,pkg + ".CareActions");
		    startActivity(intent);
		    return true;
		} else if (itemId == R.id.clothesstore) {
			//clothes store 			
			intent.setClassName(pkg,pkg + ".ClothesStore");
		    startActivity(intent);
		    return true;
		} else if (itemId == R.id.costumelist) {
			//costumelist 			
			intent.setClassName(pkg,pkg + ".CostumeList");
		    startActivity(intent);
		    return true;
		} else if (itemId == R.id.camp) {
			//camp 			
			intent.setClassName(pkg,pkg + ".Camp");
		    startActivity(intent);
		    return true;
		} else if (itemId == R.id.tent) {
			//tent 			
			intent.setClassName(pkg,pkg + ".Tent");
		    startActivity(intent);
		    return true;
		} else if (itemId == R.id.beach) {
			//beach 			
			intent.setClassName(pkg,pkg + ".Beach");
		    startActivity(intent);
		    return true;
		} else if (itemId == R.id.backpack) {
			//backpack 			
			intent.setClassName(pkg,pkg + ".Backpack");
		    startActivity(intent);
		    return true;
		} else if (itemId == R.id.trophylist) {
			//trophylist 			
			intent.setClassName(pkg,pkg + ".TrophyList");
		    startActivity(intent);
		    return true;
		} else if (itemId == R.id.account) {
			//account 			
			intent.setClassName(pkg,pkg + ".Settings");
		    startActivity(intent);
		    return true;
		} else if (itemId == R.id.about) {
			//about 			
			intent.setClassName(pkg,pkg + ".About");
		    startActivity(intent);
		    return true;
		} else {
			// Ids not handled here are passed to the framework.
			return super.onOptionsItemSelected(item);
		}
	}
	
}

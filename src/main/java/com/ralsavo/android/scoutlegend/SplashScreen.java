/*
 * Shows the splash layout while a background thread runs the shared mobile ads setup, then closes
 * the splash and opens the Main activity.
 */
package com.ralsavo.android.scoutlegend;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SplashScreen extends Activity{
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.splash);

        Thread thread = new Thread() {
            public void run() {
                try {
                    // Runs off the main thread, so the splash stays visible during setup.
                    MyApp.initializeMobileAds();
                } catch (Exception e) {
                    // Go on to the main screen even if ad setup fails.
                } finally {
                    SplashScreen.this.finish();
                    Intent mainIntent = new Intent();
                    // Targets Main by class name within this package.
                    mainIntent.setClassName(getPackageName(), getPackageName()+".Main");
                    SplashScreen.this.startActivity(mainIntent);
                }

            }
        };
        thread.start();
    }
}

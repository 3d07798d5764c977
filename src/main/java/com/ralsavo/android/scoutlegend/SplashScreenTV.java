/*
 * Shows the splash layout, then a background thread closes it and opens the Main activity at once,
 * with no ads setup.
 */
package com.ralsavo.android.scoutlegend;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SplashScreenTV extends Activity{
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.splash);

        Thread thread = new Thread() {
            public void run() {
                {
                    SplashScreenTV.this.finish();
                    Intent mainIntent = new Intent();
                    // The full class name is this package name plus .Main, e.g.
                    // com.ralsavo.android.scoutlegend.Main.
                    mainIntent.setClassName(getPackageName(), getPackageName()+".Main");
                    SplashScreenTV.this.startActivity(mainIntent);
                }

            }
        };
        thread.start();
    }
}

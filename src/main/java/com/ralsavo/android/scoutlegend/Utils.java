/*
 * Stateless helpers shared by the game screens: elapsed time since a timestamp in whole days,
 * hours, minutes or seconds, an integer logarithm, a view's offset from its root view, and screen
 * width and density read from the app context's display metrics. textAsBitmap renders a string
 * into a black-text bitmap, and backupData asks the Android backup service to schedule a backup.
 */
package com.ralsavo.android.scoutlegend;

import android.app.backup.BackupManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;

import java.util.Date;

public class Utils {
    public Utils() {

    }
    /**
     * Any type other than "hour", "minute" or "second" counts in days. The result is floored, so
     * 36 hours with "day" gives 1. A start time in the future gives a negative age, for example -1
     * for half a day ahead.
     */
    public int getAge(long startTime, final String type) {
        int age = 0;
        long now = new Date().getTime();
        long millis = now - startTime;

        if (type.equals("hour")) {
            float millisInHour = 1000 * 60 * 60;
            age = (int) Math.floor(millis / millisInHour);
        } else if (type.equals("minute")) {
            float millisInMinute = 1000 * 60;
            age = (int) Math.floor(millis / millisInMinute);
        } else if (type.equals("second")) {
            float millisInSecond = 1000;
            age = (int) Math.floor(millis / millisInSecond);
        } else {
            // default, in days
            float millisInDay = 1000 * 60 * 60 * 24;
            age = (int) Math.floor(millis / millisInDay);
        }

        return age;
    }

    public int custLog(final int x, final int base)
    {
        // The int cast truncates toward zero, so 10 in base 2, about 3.32, gives 3.
        return (int) (Math.log(x) / Math.log(base));
    }

    public int getRelativeLeft(final View myView) {
        if (myView == null) {
            return 0;
        }
        else if (myView.getParent() == myView.getRootView()) {
            return myView.getLeft();
        }
        else {
            return myView.getLeft() + getRelativeLeft((View) myView.getParent());
        }
    }

    public int getRelativeTop(final View myView) {
        if (myView == null) {
            return 0;
        }
        else if (myView.getParent() == myView.getRootView()) {
            return myView.getTop();
        }
        else {
            return myView.getTop() + getRelativeTop((View) myView.getParent());
        }
    }


    private float getScreenDensity() {
        return MyApp.getContext().getResources().getDisplayMetrics().density;
    }

    public float getDefaultDensity() {
        float baseDensity = getScreenDensity();
        // density is at least 2
        if (baseDensity < 2) {
            baseDensity = 2f;
        }
        return baseDensity;
    }
    // device width, in pixels
    public int getScreenWidth() {
        return MyApp.getContext().getResources().getDisplayMetrics().widthPixels;
    }
    // device width, in pixels, adjusted by density
    public int getScreenRawWidth() {
        int dwidth = MyApp.getContext().getResources().getDisplayMetrics().widthPixels;
        float density = getScreenDensity();

        // guard against an invalid density
        if(density <= 0.0) {
            return 0;
        }
        // Converts pixels to density-independent units, for example 1080 px at density 2.625 gives
        // 411.
        return (int) ((float) dwidth / density);
    }

    public Bitmap textAsBitmap(String text, Typeface custFonts, int textSize) {
        // get baseline density
        float baseDensity = getDefaultDensity();

        // draw the paint
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // With the clamped density, a textSize of 12 gives a 24 px font on a density-1 screen.
        paint.setTextSize(textSize * baseDensity);
        paint.setColor(Color.BLACK);
        paint.setTypeface(custFonts);
        paint.setTextAlign(Paint.Align.LEFT);
        float baseline = -paint.ascent(); // ascent() is negative
        int width = (int) (paint.measureText(text) + 0.5f); // round
        // Height is ascent plus descent rounded up at .5, and the text is drawn on the baseline so
        // nothing is clipped.
        int height = (int) (baseline + paint.descent() + 0.5f);
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawText(text, 0, baseline, paint);
        return image;
    }

    public void backupData(Context context) {
        try {
            // notify the backup service that data has changed
            BackupManager backupManager = new BackupManager(context);
            // Only marks the data as changed; the backup service chooses when the backup actually
            // runs.
            backupManager.dataChanged();
        } catch (Exception ex) {
            Log.e("Utils:backupData", "Scheduling backup failed");
        }
    }

}

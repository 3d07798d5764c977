package com.ralsavo.android.scoutlegend;

import android.app.Application;
import android.app.UiModeManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.util.LruCache;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Arrays;
import java.util.List;

/**
 * Application subclass that keeps process-wide state in statics: the instance, the background
 * music player and a bitmap cache. It observes the process lifecycle to start and stop the music.
 */
public class MyApp extends Application implements LifecycleObserver
{
    private static final String TAG = "MyApp";
    private static MyApp instance;
    private static Constants constants;
    private static boolean isMusicPlaying = false;
    private static MediaPlayer mpMusic;         // Background music.
    private static LruCache<String, Bitmap> memoryCache;    // Cache for images.

    // Runnable for releasing the given media player. A player created after the stop is not
    // touched by it.
    private static Runnable releaseMediaPlayerRunnable(final MediaPlayer mpMusic)
    {
        return new Runnable()
        {
            public void run()
            {
                try
                {
                    // mpMusic stays null until music has started at least once, for example when music
                    // is turned off in preferences.
                    if (mpMusic != null)
                    {
                        mpMusic.stop();
                        mpMusic.release();
                    }
                }
                catch (Exception ex) { Log.e("MyApp", "Exception in releaseMediaPlayerRunnable.run", ex); }
            }
        };
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        // Registering with ProcessLifecycleOwner makes the callbacks below fire for the whole app,
        // not for each activity.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        // Get max available VM memory.
        // Stored in KiloBytes as LruCache takes an int in its constructor.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // Use 1/8th of the available memory for this memory cache.
        final int cacheSize = maxMemory / 8;

        // The cache limit and the entry sizes are both in kilobytes. With a 256 MB heap, maxMemory
        // is 262144 KB, so the cache holds up to 32768 KB of bitmaps.
        final LruCache<String, Bitmap> tmpCache = new LruCache<String, Bitmap>(cacheSize)
        {
            @Override
            protected int sizeOf(String key, Bitmap bitmap)
            {
                // Must use the same unit as cacheSize. A 100x100 ARGB_8888 bitmap is 40000 bytes
                // and counts as 39.
                return bitmap.getByteCount() / 1024;
            }
        };

        // Until onCreate runs, memoryCache is null and the cache methods below cannot be used.
        memoryCache = tmpCache;
    }

    // Process lifecycle callbacks:
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppBackgrounded()
    {
        // ON_PAUSE and ON_STOP both arrive on the way out. The second call does nothing because
        // stopPlayingMusic returns early when the flag is already false.
        stopPlayingMusic();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onAppPaused()
    {
        stopPlayingMusic();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onAppResumed()
    {
        // ON_START and ON_RESUME both arrive on the way in. Only the first one creates a player,
        // because startPlayingMusic checks isMusicPlaying.
        startPlayingMusic(MyApp.instance);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppForegrounded()
    {
        startPlayingMusic(MyApp.instance);
    }


    // Add bitmap to memory cache (if it is not already on the cache).
    public static void addBitmapToMemoryCache(String key, Bitmap bitmap)
    {
        // An existing entry is kept rather than replaced. A null key or null bitmap is ignored.
        if ((key != null) && (bitmap != null) && (getBitmapFromMemCache(key) == null)) memoryCache.put(key, bitmap);
    }

    // Get bitmap from memory cache.
    public static Bitmap getBitmapFromMemCache(String key)
    {
        // LruCache.get throws NullPointerException on a null key.
        return memoryCache.get(key);
    }

    /**
     * Returns true only when a new player was created and started. Any exception is swallowed and
     * reported as false.
     */
    public static boolean startPlayingMusic(Context context)
    {
        boolean result = false;

        try
        {
            loadConstants();
            SharedPreferences sctlgndData = getContext().getSharedPreferences(constants.PREFS_NAME, Context.MODE_PRIVATE);
            String confMusic = sctlgndData.getString("CONF_MUSIC", "ON");
            // A missing CONF_MUSIC counts as ON. The flag stops a second player from being created
            // over a running one.
            if (!confMusic.equals("OFF") && !isMusicPlaying)
            {
                mpMusic = MediaPlayer.create(context, R.raw.theme);
                mpMusic.setLooping(true);
                mpMusic.setVolume(0.26f, 0.26f);
                mpMusic.start();
                // Set only after start() returns, so a failure in create or start leaves the flag
                // false.
                isMusicPlaying = true;
                result = true;
            }
        }
        catch (Exception ignored) { }

        return result;
    }

    public static boolean stopPlayingMusic()
    {
        boolean result = false;

        if (isMusicPlaying)
        {
            releaseMediaPlayer();
            isMusicPlaying = false;
            result = true;
        }

        return result;
    }

    private static void releaseMediaPlayer()
    {
        // Release the media player shortly after, on a new Handler.
        Handler myHandler = new Handler();
        // new Handler() binds to the calling thread's Looper and throws on a thread without one.
        // The delay is in milliseconds.
        myHandler.postDelayed(releaseMediaPlayerRunnable(mpMusic), 50);
    }

    public MyApp()
    {
        // Set in the constructor, before onCreate, so getContext works as soon as the Application
        // object exists.
        MyApp.instance = this;
    }

    public static Context getContext()
    {
        return instance;
    }

    public static boolean getIsMusicPlaying()
    {
        return isMusicPlaying;
    }

    public static void setIsMusicPlaying(boolean newIsMusicPlaying)
    {
        // Changes only the flag; no player is started or released.
        isMusicPlaying = newIsMusicPlaying;
    }

    // Load constants variable if needed.
    public static void loadConstants()
    {
        if (constants == null)
        {
            constants = new Constants();
        }
    }

    // Get constants.
    public static Constants getConstants()
    {
        loadConstants();
        return constants;
    }

    // Returns true if device is TV, false otherwise.
    public static boolean isTV()
    {
        // The UI mode is checked first. The feature flags cover devices that do not report
        // television mode.
        UiModeManager uiModeManager = (UiModeManager) instance.getSystemService(UI_MODE_SERVICE);
        if ((uiModeManager != null) && (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION))
        {
            return true;
        }

        PackageManager packageManager = instance.getPackageManager();
        // Any one of these features is enough to treat the device as a TV.
        return packageManager.hasSystemFeature("com.google.android.tv")
                || packageManager.hasSystemFeature("amazon.hardware.fire_tv")
                || packageManager.hasSystemFeature("android.software.live_tv");
    }

    // Initialize Mobile Ads library, get ready to request ads.
    public static boolean initializeMobileAds()
    {
        // Initialize the Mobile Ads SDK and set the list of test devices.
        MobileAds.initialize(getContext(), new OnInitializationCompleteListener()
        {
            // Test device IDs are applied only after initialization completes.
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus)
            {
                // Test devices list.
                List<String> testDeviceIds = Arrays.asList("C8205E5CBD4634BBDB725127A7E61B3D", "3F417351F02B3180EE9E04822458B38F", "B2F16A4FA12920C4E172E0C8E4B70616");
                RequestConfiguration.Builder configurationBuilder = new RequestConfiguration.Builder();
                configurationBuilder.setTestDeviceIds(testDeviceIds);
                RequestConfiguration configuration = configurationBuilder.build();
                MobileAds.setRequestConfiguration(configuration);
            }
        });

        // Returns true as soon as initialization is requested. Completion is reported later to the
        // listener.
        return true;
    }

    // Return true if the user is eligible to show the ads inside the app.
    public static boolean isEligibleToShowAds()
    {
        // Never show ads on TV devices.
        if (isTV())
        {
            return false;
        }

        // User that has not created a character is not eligible to show ads.
        SharedPreferences sctlgndData = getContext().getSharedPreferences(constants.PREFS_NAME, Context.MODE_PRIVATE);
        // Only the presence of CHAR_ID matters, not its value.
        if (!sctlgndData.contains("CHAR_ID"))
        {
            return false;
        }

        String iapUser = sctlgndData.getString("IAP_USER", "0");
        String lastTimePlayedIapString = sctlgndData.getString(getConstants().PREFS_LAST_IAP_TIME, "0");
        long lastTimePlayedIap = 0;
        // IAP_USER is stored as a string, and "1" marks a purchaser. Ads come back only when the
        // age is strictly greater than IAP_PURCHASE_NO_ADS_DAYS. With 30, day 30 still hides ads
        // and day 31 shows them.
        if (iapUser.equals("1"))
        {
            // User with in-app purchase.
            // Convert last time played IAP string to long.
            if (!lastTimePlayedIapString.equals("0"))
            {
                // A stored "0" leaves the time at 0. A non-numeric value makes Long.parseLong
                // throw NumberFormatException to the caller.
                lastTimePlayedIap = Long.parseLong(lastTimePlayedIapString);
            }

            // Get how many days ago did the user play with IAP for the last time.
            int ageInDays = new Utils().getAge(lastTimePlayedIap, "day");

            // Show ads again only once the no-ads period of the in-app purchase has passed.
            return ageInDays > getConstants().IAP_PURCHASE_NO_ADS_DAYS;
        }
        else
        {
            // User without in-app purchase is eligible to show ads.
            return true;
        }
    }
}

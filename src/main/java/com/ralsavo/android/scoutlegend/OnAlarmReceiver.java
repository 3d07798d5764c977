/*
 * Shows one reminder notification each time the alarm broadcast arrives. onReceive stores the
 * context in appCtxt, then reads CONF_SOUNDS from the SCTLGND_DATA preferences and passes the
 * result to showNotification. showNotification creates a high-importance channel: a sounding one
 * or a separate silent one. It then posts a notification with a fixed id that opens Main when
 * tapped. Both methods log and swallow any exception, so a failure never escapes the receiver.
 */
package com.ralsavo.android.scoutlegend;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;

public class OnAlarmReceiver extends BroadcastReceiver
{
    /**
     * Every alarm posts under this same id, so a new notification replaces one still showing
     * instead of adding a second.
     */
    private final int NOTIFICATION_ID = 1;
    /**
     * Used as is when sounds are on; the silent channel appends "_silent" to it.
     */
    private final String CHANNEL_ID = "sctlgnd_channel_05";
    private final String CHANNEL_NAME = "Scout Legend notification";
    private NotificationManager mNotificationMngr;
    private Context appCtxt;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        try
        {
            // Must be set before showNotification runs, since every system call there goes through
            // appCtxt.
            appCtxt = context;

            // Get preference to know if notification should include sound.
            SharedPreferences sctlgndData = context.getSharedPreferences("SCTLGND_DATA", Context.MODE_PRIVATE);
            String confSounds = sctlgndData.getString("CONF_SOUNDS", "ON");
            // Only the exact string "OFF" disables sound; a missing key falls back to "ON", and
            // any other value, such as "off", counts as on.
            boolean bConfSounds = !confSounds.equals("OFF");

            showNotification(bConfSounds);
        }
        catch (Exception ex) { Log.e("OnAlarmReceiver", "Exception in onReceive", ex); }
    }

    private void showNotification(boolean bConfSounds)
    {
        try
        {
            mNotificationMngr = (NotificationManager) appCtxt.getSystemService(Context.NOTIFICATION_SERVICE);

            // Create intent for notification.
            Intent contentIntent = new Intent(appCtxt, Main.class);
            // The extra's key is the package name plus ".fromNotification", so the launched
            // activity can tell it was opened from this notification.
            contentIntent.putExtra(appCtxt.getPackageName()+".fromNotification", true);
            // Starting an activity from a receiver's context needs a new task.
            contentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Request code 0 and FLAG_IMMUTABLE, so whoever fires the pending intent cannot alter
            // its extras.
            PendingIntent contentPendingIntent = PendingIntent.getActivity(appCtxt, 0, contentIntent, PendingIntent.FLAG_IMMUTABLE);

            // Media, resources and other initializations.
            Uri ringURI = Uri.parse("android.resource://" + appCtxt.getPackageName() + "/2131427331");
            Resources resources = appCtxt.getResources();

            // API >= 26 requires notification channel and 'NotificationCompat.Builder('+CHANNEL_ID+')' parameter.
            // Without sounds a channel of its own is used, since a channel keeps its first sound.
            String channelId = bConfSounds ? CHANNEL_ID : CHANNEL_ID + "_silent";
            // Recreating a channel with an existing id is allowed, so this runs on every alarm;
            // the channel's sound stays as first created.
            NotificationChannel mChannel = new NotificationChannel(channelId, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.GREEN);
            mChannel.setDescription(resources.getString(R.string.hungryScout));

            // The sound uses notification usage attributes, and the badge is enabled only on the
            // sounding channel.
            if (bConfSounds)
            {
                AudioAttributes attributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build();
                mChannel.setSound(ringURI, attributes);
                mChannel.setShowBadge(true);
            }
            else mChannel.setSound(null, null);

            mNotificationMngr.createNotificationChannel(mChannel);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(appCtxt, channelId);
            mBuilder.setContentIntent(contentPendingIntent);
            mBuilder.setSmallIcon(R.drawable.notification_icon);

            // Sets the sound on the builder as well; silent builds leave it unset.
            if (bConfSounds) mBuilder.setSound(ringURI);

            // Green light, on for 1000 ms and off for 1000 ms.
            mBuilder.setLights(Color.GREEN, 1000, 1000);
            mBuilder.setWhen(System.currentTimeMillis());
            mBuilder.setShowWhen(true);
            // Tapping the notification both opens Main and removes it.
            mBuilder.setAutoCancel(true);
            mBuilder.setContentTitle(resources.getString(R.string.appName));
            mBuilder.setContentText(resources.getString(R.string.hungryNotification));

            // Build notification and issue it.
            Notification notification = mBuilder.build();
            mNotificationMngr.notify(NOTIFICATION_ID, notification);
        }
        catch (Exception ex) { Log.e("OnAlarmReceiver", "Exception in showNotification", ex); }
    }
}

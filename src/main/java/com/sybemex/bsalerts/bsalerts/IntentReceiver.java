/*
 * Turns incoming push broadcasts with the C2DM/GCM receive action into a system notification. The
 * "message" extra becomes the text and the application label becomes the title, and tapping the
 * notification opens AlertsContainerActivity. Broadcasts with any other action are ignored. Every
 * notification is posted under one fixed ID, so a new message replaces one that is still showing.
 */
package com.sybemex.bsalerts.bsalerts;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

public class IntentReceiver extends BroadcastReceiver {


    /**
     * Resolves the manifest label through its resource ID, so the title is the string for the
     * current configuration.
     */
    public static String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        return context.getString(stringId);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Bundle extras = intent.getExtras();

        if (action.equals("com.google.android.c2dm.intent.RECEIVE")) {

            // A broadcast without the "message" extra gets a notification with empty text.
            final Object rawMessage = extras == null ? null : extras.get("message");
            // toString lets non-String extras still become the notification text.
            final String message = rawMessage == null ? "" : rawMessage.toString();



            SharedPreferences prefs = context.getSharedPreferences("AlertConfiguration", Context.MODE_PRIVATE);
            prefs.getInt("lastTabSwitchCookie", 0);

            Intent notificationIntent = new Intent(context, AlertsContainerActivity.class);

            // Needed because the activity is started from a receiver context rather than from an
            // activity.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            PendingIntent pIntent = PendingIntent.getActivity(context, 0, notificationIntent, 16 | PendingIntent.FLAG_IMMUTABLE);



            NotificationManager mNotifyMgr =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            Uri notificationsounduri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            android.support.v4.app.NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(context)
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setSound(notificationsounduri)
                            .setContentTitle(getApplicationName(context))
                            .setContentText(message)
                            .setContentIntent(pIntent)
                            .setAutoCancel(true)
                            .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);


            // getNotification builds the Notification. The LED settings are applied to the built
            // object because the builder chain sets none.
            Notification notification = mBuilder.getNotification();
            // Without this flag the LED fields are not used. The LED blinks opaque red, 300 ms on
            // and 1000 ms off, for a 1.3 s cycle.
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
            notification.ledARGB = Color.argb(255, 255, 0, 0);
            notification.ledOnMS = 300;
            notification.ledOffMS = 1000;


            // Posting with the same ID replaces the earlier notification instead of adding
            // another.
            mNotifyMgr.notify(28193, notification);


        }


    }

}

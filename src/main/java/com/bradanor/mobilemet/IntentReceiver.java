/*
 * A broadcast receiver that turns each push message into a notification. When the push receive
 * action arrives, it reads the message text and lets the app's push handler know. It then builds
 * an intent that opens LandingPageActivity on the standard alerts tab with the inbox showing. The
 * intent is posted in a notification with sound, vibration and a coloured light. Any other action
 * is ignored.
 */
package com.bradanor.mobilemet;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.sybemex.bsalerts.bsalerts.AlertsContainerFragment;

/**
 * Handles incoming push messages and posts a notification that opens the alerts tab
 */
public class IntentReceiver extends BroadcastReceiver {

    /**
     * Resolves the app label resource to its text, used as the notification title.
     */
    public static String getApplicationName(Context context) {
        return context.getString(
                context.getApplicationInfo().labelRes
        );
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Bundle extras = intent.getExtras();
        if(action.equals("com.google.android.c2dm.intent.RECEIVE")) {
            // An absent message leaves the notification text empty.
            String message = "";
            if(extras != null) {
                if(extras.get("message") != null) {
                    message = extras.get("message").toString();
                }
            }
            SybeMexApplication baronApp = SybeMexApplication.getInstance();
            if(baronApp != null)
                baronApp.notifyPushNotificationHandler();
            SharedPreferences settings = context.getSharedPreferences("AlertConfiguration", Context.MODE_PRIVATE);
            // The stored cookie is only read here and is passed on plus one, for example 4 becomes
            // 5; LandingPageActivity forwards it with the tab request.
            int tabSwitchCookie = settings.getInt("lastTabSwitchCookie", 0);

            Intent showStatus = new Intent(context, LandingPageActivity.class);
            showStatus.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            showStatus.putExtra("tab", SybeMexApplication.TabType.STD_ALERTS.toString());
            showStatus.putExtra("tabSwitchCookie", tabSwitchCookie + 1);
            AlertsContainerFragment.showInboxOnLoad();  // make sure we see the inbox on the alerts page

            // Request code 0 and the immutable flag, so the system cannot alter the wrapped
            // intent.
            PendingIntent pending = PendingIntent.getActivity(context, 0, showStatus, 16 | PendingIntent.FLAG_IMMUTABLE);

            NotificationManager notificationMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // The small icon depends on whether the device runs Lollipop or later.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.drawable.ic_noti_icon : R.drawable.ic_stat_alert)
                    .setSound(uri)
                    .setContentTitle(getApplicationName(context))
                    .setContentText(message)
                    .setContentIntent(pending)
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);

            Notification noti = mBuilder.getNotification();
            // The light uses R.color.Message, on 300 ms and off 1000 ms.
            noti.flags |= Notification.FLAG_SHOW_LIGHTS;
            noti.ledARGB = context.getResources().getColor(R.color.Message);
            noti.ledOnMS = 300;
            noti.ledOffMS = 1000;
            // A fixed id, so a new push replaces the earlier notification instead of adding
            // another.
            notificationMgr.notify(28193, noti);
        }
    }
}

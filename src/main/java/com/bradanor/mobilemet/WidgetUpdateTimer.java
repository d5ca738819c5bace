/*
 * Updates every weather widget once a minute from a repeating alarm that delivers a broadcast to
 * this receiver. setAlarm and cancelAlarm build the same PendingIntent so that cancel matches the
 * alarm that was set. The static alarmSet flag stops the alarm from being registered twice within
 * one process.
 */
package com.bradanor.mobilemet;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

public class WidgetUpdateTimer extends BroadcastReceiver {

    /**
     * Static, so it resets to false whenever the process restarts, even if the alarm is still
     * registered.
     */
    private static boolean alarmSet = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("BaronWx:Widget", "Alarm intent received");
        
        PowerManager pmc = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // If there is no PowerManager, the screen counts as on and widgets update.
        boolean isScreenOn = pmc != null ? pmc.isScreenOn() : true;

        if (isScreenOn || WeatherWidgetProvider.shouldUpdateIfScreenIsOff()) {
            Log.i("BaronWx:Widget", "UPDATING WIDGETS");
            WeatherWidget.updateAll(context);
        }
    }


    public static void setAlarm(Context aContext) {
        if (!alarmSet) {
            AlarmManager alarmManager = (AlarmManager) aContext.getSystemService(Context.ALARM_SERVICE);
            Intent i = new Intent(aContext, WidgetUpdateTimer.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(aContext, 0, i, 0);

            // The first broadcast comes at once, then every 60 * 1000 ms, one minute; RTC does not
            // wake a sleeping device.
            alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis(), 60 * 1000, pendingIntent);

            alarmSet = true;
            Log.i("BaronWx:Widget", "Alarm set");

        }
    }

    public static void cancelAlarm(Context aContext) {
        // FLAG_NO_CREATE finds an alarm that is still registered after the process restarted and
        // alarmSet went back to false.
        if (alarmSet || PendingIntent.getBroadcast(aContext, 0, new Intent(aContext, WidgetUpdateTimer.class), PendingIntent.FLAG_NO_CREATE) != null) {
            Intent i = new Intent(aContext, WidgetUpdateTimer.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(aContext, 0, i, 0);

            AlarmManager alarmManager = (AlarmManager) aContext.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);

            alarmSet = false;
            Log.i("BaronWx:Widget", "Alarm canceled");

        }
    }
}

/*
 * Receives the system's widget callbacks and forwards them to WeatherWidget: onUpdate refreshes
 * the listed widgets and onDeleted forgets removed ones. While the screen is off, refreshes are
 * skipped until 20 minutes have passed since the time recorded through setTimeSinceLastUpdate,
 * which WeatherWidget.updateAll(Context) sets.
 */
package com.bradanor.mobilemet;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

import java.util.Date;

public class WeatherWidgetProvider extends AppWidgetProvider {
	/**
	 * Held in a static field, so a process restart clears it and the next check then counts as
	 * never updated.
	 */
	private static Date timeSinceLastUpdate = null;

	/**
	 * @return the timeSinceLastUpdate
	 */
	public static Date getTimeSinceLastUpdate() {
		return timeSinceLastUpdate;
	}

	/**
	 * @param timeSinceLastUpdate the timeSinceLastUpdate to set
	 */
	public static void setTimeSinceLastUpdate(Date timeSinceLastUpdate) {
		WeatherWidgetProvider.timeSinceLastUpdate = timeSinceLastUpdate;
	}

	public static boolean shouldUpdateIfScreenIsOff() {
		boolean shouldUpdate = false;
		double updateIfOffInterval = 1200.0;
		if (getTimeSinceLastUpdate() != null) {
			double timeSinceLastUpdate = (double) (
					new Date().getTime() - getTimeSinceLastUpdate().getTime())
							/ 1000.0;
			// Whole seconds are compared after truncation, so 1199.9 seconds counts as 1199 and
			// does not update.
			timeSinceLastUpdate = (int) timeSinceLastUpdate;
			// Update when at least 20 minutes have passed since the last update
			shouldUpdate = timeSinceLastUpdate >= updateIfOffInterval;
		} else {
			// With no recorded time the update always proceeds.
			shouldUpdate = true;
		}
		return shouldUpdate;
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		Log.i("BaronWx:Widget", "onUpdate");
		PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
		// If the power service is unavailable the screen is treated as on, so the update goes
		// ahead.
		boolean isScreenOn = (pm != null) ? pm.isScreenOn() : true;
		if (isScreenOn || shouldUpdateIfScreenIsOff()) {
			Log.i("BaronWx:Widget", "UPDATING WIDGETS (provider)");
    		WeatherWidget.updateAll(context, appWidgetManager, appWidgetIds);
       }
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		String action = intent.getAction();
		Log.d("BaronWx:Widget", "onReceive() " + action);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
		Log.i("BaronWx:Widget", "onDeleted");
		// Only drops the widgets from WeatherWidget's registry; the alarm is cancelled later by
		// updateAll when no ids remain.
		WeatherWidget.close(context, appWidgetIds);
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		Log.i("BaronWx:Widget", "onDisabled");
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		Log.i("BaronWx:Widget", "onEnabled");
	}
}

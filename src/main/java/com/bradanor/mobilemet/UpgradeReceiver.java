/*
 * Whenever a broadcast is delivered, this logs it and starts LocationUpdateService; the intent's
 * action is not checked, so which broadcasts arrive depends only on how the receiver is
 * registered.
 */
package com.bradanor.mobilemet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/** Broadcast receiver that is invoked during upgrade of the application, and starts the location update service */
public class UpgradeReceiver extends BroadcastReceiver {
	
	/** Called when an upgrade occurs on the device */
	@Override
    public void onReceive(Context context, Intent intent) {
        Log.i("BaronWx:Upgrade", "Upgrade detected");
        context.startService(new Intent(context, LocationUpdateService.class));
    }	
}

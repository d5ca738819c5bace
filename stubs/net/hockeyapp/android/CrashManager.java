/*
 * Stand-in for HockeyApp's net.hockeyapp.android.CrashManager. No crash reports are sent from
 * this host: registering only logs.
 */
package net.hockeyapp.android;

import android.content.Context;
import android.util.Log;

public final class CrashManager {
    private CrashManager() {
    }

    public static void register(Context context, String appIdentifier) {
        Log.d("HockeyApp", "crash reports off on this host (app " + appIdentifier + ")");
    }
}

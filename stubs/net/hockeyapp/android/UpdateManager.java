/*
 * Stand-in for HockeyApp's net.hockeyapp.android.UpdateManager. This host offers no updates:
 * registering only logs and shows nothing.
 */
package net.hockeyapp.android;

import android.app.Activity;
import android.util.Log;

public final class UpdateManager {
    private UpdateManager() {
    }

    public static void register(Activity activity, String appIdentifier) {
        Log.d("HockeyApp", "no update check on this host (app " + appIdentifier + ")");
    }
}

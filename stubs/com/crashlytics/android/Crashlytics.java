/*
 * Stand-in for Crashlytics' com.crashlytics.android.Crashlytics kit. No crash reports are sent
 * from this host: starting it only logs.
 */
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    @Override
    protected void onStart(Context context) {
        Log.d("Crashlytics", "crash reports off on this host");
    }
}

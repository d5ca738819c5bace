/*
 * Stand-in for Flurry Analytics' com.flurry.android.FlurryAgent. Nothing is sent anywhere:
 * sessions and events go to the log only.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";
    private static String apiKey;
    private static int sessions;

    private FlurryAgent() {
    }

    /**
     * Only keeps the key and ignores the context, whereas the library's init starts the agent with
     * it.
     */
    public static synchronized void init(Context context, String key) {
        apiKey = key;
    }

    public static synchronized void onStartSession(Context context, String key) {
        if (apiKey == null)
            apiKey = key;
        sessions++;
    }

    public static synchronized void onEndSession(Context context) {
        if (sessions > 0)
            sessions--;
    }

    public static void logEvent(String eventId) {
        logEvent(eventId, null);
    }

    public static synchronized void logEvent(String eventId, Map<String, String> parameters) {
        if (apiKey == null)
            return;
        Log.d(TAG, parameters == null ? eventId : eventId + " " + parameters);
    }
}

/*
 * Adapts the web API connector to Android. The constructor packs the hosts, keys, API version and
 * user agent into the connector's API details and installs a logger that sends every connector
 * message to logMessage. BaronWebApiDetails takes the hosts by position, so the argument order
 * matters.
 */
package com.bradanor.android;

import com.bradanor.webapi.BaronWebConnector;

/**
 * Binds the web API connector to Android: the app passes its hosts in the order of its settings
 * (main, alerts, mobile, key store, UGC), the API version is always "v1", and log output goes to
 * android.util.Log under one tag.
 */
public class AndroidBaronWebConnector extends BaronWebConnector {

    private static final String LOG_TAG = "BaronWx:API";

    /**
     * Every argument goes to the superclass unchanged; the five hosts are positional, so their
     * order here must match the order BaronWebApiDetails expects.
     */
    public AndroidBaronWebConnector(BaronWebConnector.AuthStore authStore,
                                    String mainHost,
                                    String alertsHost,
                                    String mobileHost,
                                    String keystoreHost,
                                    String ugcHost,
                                    String appKey,
                                    String openSecret,
                                    String userAgent) {
        super(authStore,
              new BaronWebConnector.BaronWebApiDetails(mainHost, alertsHost, mobileHost, keystoreHost, ugcHost,
                                                       appKey, openSecret, "v1", userAgent),
              new BaronWebConnector.Logger() {
                  @Override
                  public void log(int level, String msg) {
                      logMessage(level, msg);
                  }
              });
    }

    /**
     * Maps connector levels onto Android priorities; any other level logs as INFO.
     */
    static void logMessage(int level, String msg) {
        // INFO is the starting value, so any level that is neither ERR nor DEBUG, such as an
        // unrecognised int, still reaches the log instead of being dropped.
        int priority = android.util.Log.INFO;
        if (level == ERR)
            priority = android.util.Log.ERROR;
        else if (level == DEBUG)
            priority = android.util.Log.DEBUG;
        android.util.Log.println(priority, LOG_TAG, msg);
    }
}

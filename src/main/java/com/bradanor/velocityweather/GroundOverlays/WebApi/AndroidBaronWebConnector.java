/*
 * Builds the connector for Android. It packs the host, key, secret and user-agent arguments, plus
 * a fixed API version of "v1", into the details object the base class reads. It also supplies a
 * logger that sends every message to android.util.Log under the "BaronWx:API" tag.
 */
package com.bradanor.velocityweather.GroundOverlays.WebApi;

public class AndroidBaronWebConnector extends BaronWebConnector {

    private static final String LOG_TAG = "BaronWx:API";

    public AndroidBaronWebConnector(BaronWebConnector$AuthStore authStore,
                                    String defHost,
                                    String alertsHost,
                                    String mobileHost,
                                    String keystoreHost,
                                    String ugcHost,
                                    String mapsHost,
                                    String appKey,
                                    String openSecret,
                                    String userAgent) {
            // The anonymous logger keeps all Android Log calls in this subclass and forwards each
            // message to the static logMessage below.
            super(authStore,
                   new BaronWebConnector$BaronWebApiDetails(defHost,
                                          alertsHost,
                                          mobileHost,
                                          keystoreHost,
                                          ugcHost,
                                          mapsHost,
                                          appKey,
                                          openSecret,
                                          "v1",
                                          userAgent),
                   new BaronWebConnector$Logger() {
                       @Override
                       public void log(int pri, String msg) {
                           logMessage(pri, msg);
                       }
                   });
    }

    /**
     * Maps connector levels to Android priorities: ERR (2) becomes ERROR, DEBUG (0) becomes DEBUG
     * and INFO (1) becomes INFO. Any other value, such as 5, matches no case and keeps the INFO
     * default set before the switch.
     */
    static void logMessage(int pri, String msg) {
        int p = android.util.Log.INFO;

        switch (pri) {
            case BaronWebConnector.ERR : p = android.util.Log.ERROR; break;
            case BaronWebConnector.DEBUG : p = android.util.Log.DEBUG; break;
            case BaronWebConnector.INFO : p = android.util.Log.INFO; break;
        }

        // println with an explicit priority lets one call serve every level instead of branching
        // to separate Log methods.
        android.util.Log.println(p, LOG_TAG, msg);
    }
}

/*
 * Sink for connector messages; the Android subclass reads level as ERR 2, INFO 1 or DEBUG 0.
 */
package com.bradanor.velocityweather.GroundOverlays.WebApi;

public interface BaronWebConnector$Logger {
    void log(int level, String msg);
}

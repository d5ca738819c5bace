/*
 * Immutable bundle of connection settings: one host per target server, the application key and
 * open secret, the API version and the user-agent string.
 */
package com.bradanor.velocityweather.GroundOverlays.WebApi;

public class BaronWebConnector$BaronWebApiDetails {
    final public String mainHost;
    final public String alertsHost;
    final public String mobileHost;
    final public String keystoreHost;
    final public String ugcHost;
    final public String mapsHost;
    final public String appKey;
    final public String openSecret;
    /**
     * AndroidBaronWebConnector always passes "v1" here.
     */
    final public String apiVersion;
    final public String userAgent;

    /**
     * Stores each argument unchanged. All ten are positional Strings, so swapping two hosts still
     * compiles; check call sites against this parameter order.
     */
    public BaronWebConnector$BaronWebApiDetails(String mainHost,
                              String alertsHost,
                              String mobileHost,
                              String keystoreHost,
                              String ugcHost,
                              String mapsHost,
                              String appKey,
                              String openSecret,
                              String apiVersion,
                              String userAgent) {
        this.mainHost = mainHost;
        this.alertsHost = alertsHost;
        this.mobileHost = mobileHost;
        this.keystoreHost = keystoreHost;
        this.ugcHost = ugcHost;
        this.mapsHost = mapsHost;
        this.appKey = appKey;
        this.openSecret = openSecret;
        this.apiVersion = apiVersion;
        this.userAgent = userAgent;
    }
}

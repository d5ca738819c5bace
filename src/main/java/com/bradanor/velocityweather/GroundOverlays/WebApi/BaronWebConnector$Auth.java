/*
 * Immutable pair of application key and shared secret, the credential value an auth store gets and
 * sets.
 */
package com.bradanor.velocityweather.GroundOverlays.WebApi;

public class BaronWebConnector$Auth {
    public final String appKey;
    public final String sharedSecret;

    public BaronWebConnector$Auth(String appKey, String sharedSecret) {
        this.appKey = appKey;
        this.sharedSecret = sharedSecret;
    }
}

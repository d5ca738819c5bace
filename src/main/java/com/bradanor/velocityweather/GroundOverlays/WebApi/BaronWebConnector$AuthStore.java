/*
 * Pluggable storage that reads and replaces the connector's current credentials.
 */
package com.bradanor.velocityweather.GroundOverlays.WebApi;

public interface BaronWebConnector$AuthStore {
    BaronWebConnector$Auth getAuth();

    void setAuth(BaronWebConnector$Auth auth);
}

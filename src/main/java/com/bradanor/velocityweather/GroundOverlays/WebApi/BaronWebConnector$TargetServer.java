/*
 * Names the host a Request is sent to, matching the hosts in the API details; DEFAULT is the
 * Request default.
 */
package com.bradanor.velocityweather.GroundOverlays.WebApi;

public enum BaronWebConnector$TargetServer {
    DEFAULT,
    ALERTS,
    KEYSTORE,
    MOBILE,
    UGC,
    MAPS
}

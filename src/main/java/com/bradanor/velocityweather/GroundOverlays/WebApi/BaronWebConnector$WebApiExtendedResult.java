/*
 * Plain holder of a server error's code, message and status, which RequestFailedException copies.
 */
package com.bradanor.velocityweather.GroundOverlays.WebApi;

public class BaronWebConnector$WebApiExtendedResult {
    public int code;
    public String message;
    public int status;
}

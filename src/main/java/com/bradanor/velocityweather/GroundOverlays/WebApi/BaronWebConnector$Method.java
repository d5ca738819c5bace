/*
 * HTTP verbs a Request can carry; Request starts as GET and the shorter fetch overloads pass GET.
 */
package com.bradanor.velocityweather.GroundOverlays.WebApi;

public enum BaronWebConnector$Method {
    GET,
    POST,
    PUT,
    DELETE,
}

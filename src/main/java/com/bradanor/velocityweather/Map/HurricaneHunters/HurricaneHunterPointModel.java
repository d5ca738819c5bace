/*
 * Holds one hurricane-hunter track point: its coordinate, its type and a multi-line summary built
 * once in the constructor. The marker options it returns centre the marker image on the
 * coordinate.
 */
package com.bradanor.velocityweather.Map.HurricaneHunters;

import com.bradanor.velocityweather.Core.HurricaneHunterPoint;
import com.bradanor.velocityweather.Core.Units;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public final class HurricaneHunterPointModel {

    public enum HurricaneHunterPointType {
        BASE,
        AIRPLANE
    }

    private HurricaneHunterPointType type;
    private LatLng coordinate;
    private String summary;

    public HurricaneHunterPointModel(String flightId, HurricaneHunterPoint point, HurricaneHunterPointType type) {
        this.type = type;
        this.coordinate = point.getCoordinate();

        // The flight id line is always present. Altitude (meters/feet), wind speed (m/s and mph)
        // and date lines are appended in that order, each only when its value is present.
        String summary = "Flight ID: " + flightId;
        if (point.getAltitude() != null) {
            summary = summary + "\nAltitude: " + point.getAltitude().getDescription(Units.Meter, Units.Foot);
        }
        if (point.getWindSpeed() != null) {
            summary = summary + "\nWind Speed: " + point.getWindSpeed().getDescription(Units.MeterPerSecond, Units.MilePerHour);
        }
        // Presence is checked with getTime, but the line's text comes from getStringDate.
        if (point.getTime() != null) {
            summary = summary + "\nData: " + point.getStringDate();
        }

        this.summary = summary;
    }

    public final MarkerOptions getPointMarkerOptions() {
        return new MarkerOptions().position(coordinate).anchor(0.5f, 0.5f);
    }

    public final HurricaneHunterPointType getType() {
        return type;
    }

    public final String getSummary() {
        return summary;
    }

    public final LatLng getCoordinate() {
        return coordinate;
    }
}

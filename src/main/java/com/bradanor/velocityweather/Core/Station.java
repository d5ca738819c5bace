/*
 * Holds one observing station: a position fixed at construction, plus a name, identifier, priority
 * and elevation set afterwards. The text and DataValue fields stay null until set.
 */
package com.bradanor.velocityweather.Core;

import com.google.android.gms.maps.model.LatLng;

/**
 * An observing station.
 */
public class Station {
    private final LatLng coordinate;
    private String name;
    private String stationId;
    /**
     * A primitive, so it reads 0 until set rather than null.
     */
    private double priority;
    private DataValue elevation;

    public Station(LatLng coordinate) {
        this.coordinate = coordinate;
    }

    public LatLng getCoordinate() {
        return coordinate;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public void setPriority(double priority) {
        this.priority = priority;
    }

    public void setElevation(DataValue elevation) {
        this.elevation = elevation;
    }
}

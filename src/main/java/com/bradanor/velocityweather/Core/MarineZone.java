/*
 * Holds a weather office, its position and the ids of the marine zones it covers. All fields are
 * set after construction.
 */
package com.bradanor.velocityweather.Core;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * A weather office with the marine zones it forecasts for.
 */
public class MarineZone {
    private String nwsOfficeName;
    private String nwsOfficeId;
    /**
     * Unlike the other position-holding classes here, the coordinate is settable and may be null
     * until setCoordinate runs.
     */
    private LatLng coordinate;
    private final List<String> zones = new ArrayList<>();

    public void setNwsOfficeName(String nwsOfficeName) {
        this.nwsOfficeName = nwsOfficeName;
    }

    public void setNwsOfficeId(String nwsOfficeId) {
        this.nwsOfficeId = nwsOfficeId;
    }

    public void setCoordinate(LatLng coordinate) {
        this.coordinate = coordinate;
    }

    public void addZone(String zone) {
        zones.add(zone);
    }

    public String getNwsOfficeId() {
        return nwsOfficeId;
    }

    public LatLng getCoordinate() {
        return coordinate;
    }

    /**
     * The live list, in the order addZone was called; duplicates are kept.
     */
    public List<String> getZones() {
        return zones;
    }
}

/*
 * Holds one local storm report. Its position and type are fixed at construction; the rest are
 * strings set afterwards, each null until then. Only the coordinate, state and text can be read
 * back.
 */
package com.bradanor.velocityweather.Core;

import com.google.android.gms.maps.model.LatLng;

/**
 * A local storm report.
 */
public class LocalStormReport {
    private String source;
    private String magnitude;
    /**
     * The field is nWSOffice and its setter is setNWSOffice; the names are kept as they stand.
     */
    private String nWSOffice;
    private String text;
    private String county;
    private String city;
    private String state;
    /**
     * Coordinate and type are final because the constructor needs both.
     */
    private final LatLng coordinate;
    private final String type;

    public LocalStormReport(LatLng coordinate, String type) {
        this.coordinate = coordinate;
        this.type = type;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setMagnitude(String magnitude) {
        this.magnitude = magnitude;
    }

    public void setNWSOffice(String nWSOffice) {
        this.nWSOffice = nWSOffice;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public LatLng getCoordinate() {
        return coordinate;
    }

    public String getState() {
        return state;
    }

    public String getText() {
        return text;
    }
}

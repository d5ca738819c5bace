/*
 * Holds one ship report: a position fixed at construction plus observed values filled in
 * afterwards by setters. Each DataValue field stays null until its setter runs.
 */
package com.bradanor.velocityweather.Core;

import com.google.android.gms.maps.model.LatLng;

/**
 * A ship and its latest observation.
 */
public class Ship {
    /**
     * Kept as the text given; nothing here parses or checks its format.
     */
    private String issueTime;
    private DataValue temperature;
    private DataValue dewPoint;
    private DataValue pressure;
    /**
     * A primitive, so an unset tendency reads as 0 rather than null and cannot be told apart from
     * a reported 0.
     */
    private double pressureTendency;
    private DataValue windSpeed;
    private DataValue windDirection;
    private DataValue waweHeight;
    private DataValue waweDomPeriod;
    private DataValue waterTemperature;
    private DataValue visibility;
    /**
     * Final and set only by the constructor, so a ship's position cannot change after creation.
     */
    private final LatLng coordinate;

    public Ship(LatLng coordinate) {
        this.coordinate = coordinate;
    }

    public void setIssueTime(String issueTime) {
        this.issueTime = issueTime;
    }

    public void setTemperature(DataValue temperature) {
        this.temperature = temperature;
    }

    public void setDewPoint(DataValue dewPoint) {
        this.dewPoint = dewPoint;
    }

    public void setPressure(DataValue pressure) {
        this.pressure = pressure;
    }

    public void setPressureTendency(double pressureTendency) {
        this.pressureTendency = pressureTendency;
    }

    public void setWindSpeed(DataValue windSpeed) {
        this.windSpeed = windSpeed;
    }

    public void setWindDirection(DataValue windDirection) {
        this.windDirection = windDirection;
    }

    public void setWaweHeight(DataValue waweHeight) {
        this.waweHeight = waweHeight;
    }

    public void setWaweDomPeriod(DataValue waweDomPeriod) {
        this.waweDomPeriod = waweDomPeriod;
    }

    public void setWaterTemperature(DataValue waterTemperature) {
        this.waterTemperature = waterTemperature;
    }

    public void setVisibility(DataValue visibility) {
        this.visibility = visibility;
    }

    public LatLng getCoordinate() {
        return coordinate;
    }

    public String getIssueTime() {
        return issueTime;
    }

    public double getPressureTendency() {
        return pressureTendency;
    }

}

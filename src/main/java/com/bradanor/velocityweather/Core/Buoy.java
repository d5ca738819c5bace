package com.bradanor.velocityweather.Core;

import com.google.android.gms.maps.model.LatLng;

/**
 * A buoy and its latest observation.
 */
public class Buoy {
    private String name;
    private DataValue elevation;
    private DataValue temperature;
    private DataValue dewPoint;
    private DataValue heatIndex;
    private DataValue windChill;
    private DataValue pressure;
    private DataValue windSpeed;
    private DataValue windDirection;
    private DataValue windGust;
    private DataValue waweHeight;
    private DataValue waweDomPeriod;
    private DataValue waterTemperature;
    private DataValue relativeHumidity;
    private DataValue tide;
    private final LatLng coordinate;
    private final String identifier;

    public Buoy(LatLng coordinate, String identifier) {
        this.coordinate = coordinate;
        this.identifier = identifier;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setElevation(DataValue elevation) {
        this.elevation = elevation;
    }

    public void setTemperature(DataValue temperature) {
        this.temperature = temperature;
    }

    public void setDewPoint(DataValue dewPoint) {
        this.dewPoint = dewPoint;
    }

    public void setHeatIndex(DataValue heatIndex) {
        this.heatIndex = heatIndex;
    }

    public void setWindChill(DataValue windChill) {
        this.windChill = windChill;
    }

    public void setPressure(DataValue pressure) {
        this.pressure = pressure;
    }

    public void setWindSpeed(DataValue windSpeed) {
        this.windSpeed = windSpeed;
    }

    public void setWindDirection(DataValue windDirection) {
        this.windDirection = windDirection;
    }

    public void setWindGust(DataValue windGust) {
        this.windGust = windGust;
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

    public void setRelativeHumidity(DataValue relativeHumidity) {
        this.relativeHumidity = relativeHumidity;
    }

    public void setTide(DataValue tide) {
        this.tide = tide;
    }

    public LatLng getCoordinate() {
        return coordinate;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getName() {
        return name;
    }

    public DataValue getRelativeHumidity() {
        return relativeHumidity;
    }

    public DataValue getTide() {
        return tide;
    }
}

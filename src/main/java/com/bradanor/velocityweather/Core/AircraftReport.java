package com.bradanor.velocityweather.Core;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * An aircraft (pilot) report: where, what was met, and at which flight level.
 */
public class AircraftReport {
    private DataValue elevation;
    private String rawText;
    private AircraftReportType reportType;
    private final List<AirRepTurbulenceCondition> turbulenceConditions = new ArrayList<>();
    private final List<AirRepIcingCondition> icingConditions = new ArrayList<>();
    private final List<AirRepSkyCondition> skyConditions = new ArrayList<>();
    private DataValue temperature;
    private DataValue windSpeed;
    private DataValue windDirection;
    private int flightLevel;
    private final LatLng coordinate;
    private final String identifier;

    public AircraftReport(LatLng coordinate, String identifier) {
        this.coordinate = coordinate;
        this.identifier = identifier;
    }

    public enum AircraftReportType {
        AIREP, PIREP, UrgentPIREP
    }

    public void setElevation(DataValue elevation) {
        this.elevation = elevation;
    }

    public String getRawText() {
        return rawText;
    }

    public void setRawText(String rawText) {
        this.rawText = rawText;
    }

    public void setReportType(AircraftReportType reportType) {
        this.reportType = reportType;
    }

    public void addTurbulenceCondition(AirRepTurbulenceCondition turbulenceCondition) {
        turbulenceConditions.add(turbulenceCondition);
    }

    public void addIcingCondition(AirRepIcingCondition icingCondition) {
        icingConditions.add(icingCondition);
    }

    public void addSkyCondition(AirRepSkyCondition skyCondition) {
        skyConditions.add(skyCondition);
    }

    public void setTemperature(DataValue temperature) {
        this.temperature = temperature;
    }

    public void setWindSpeed(DataValue windSpeed) {
        this.windSpeed = windSpeed;
    }

    public void setWindDirection(DataValue windDirection) {
        this.windDirection = windDirection;
    }

    public void setFlightLevel(int flightLevel) {
        this.flightLevel = flightLevel;
    }

    public LatLng getCoordinate() {
        return coordinate;
    }

    public String getIdentifier() {
        return identifier;
    }

    public AircraftReportType getReportType() {
        return reportType;
    }

    public int getFlightLevel() {
        return flightLevel;
    }

    public List<AirRepTurbulenceCondition> getTurbulenceConditions() {
        return turbulenceConditions;
    }

    public List<AirRepIcingCondition> getIcingConditions() {
        return icingConditions;
    }

    public List<AirRepSkyCondition> getSkyConditions() {
        return skyConditions;
    }

    public DataValue getWindSpeed() {
        return windSpeed;
    }

    public DataValue getWindDirection() {
        return windDirection;
    }
}

/*
 * Holds one station's terminal forecast: a fixed position and identifier, the report's texts and
 * validity times kept as the strings given, and its forecast periods in the order they were added.
 */
package com.bradanor.velocityweather.Core;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * A terminal aerodrome forecast of one station.
 */
public class TAF {
    private DataValue elevation;
    private String rawText;
    private String remarks;
    /**
     * Validity and issue times are not parsed here, so a malformed time is stored unchanged.
     */
    private String validBegin;
    private String validEnd;
    private String bulletinTime;
    private String issueTime;
    /**
     * getForecasts returns this live list, so callers may add or reorder periods directly.
     */
    private final List<TAFForecast> forecasts = new ArrayList<>();
    private final LatLng coordinate;
    /**
     * Both are set only by the constructor, so a report cannot be moved to another station.
     */
    private final String identifier;

    public TAF(LatLng coordinate, String identifier) {
        this.coordinate = coordinate;
        this.identifier = identifier;
    }

    public void setElevation(DataValue elevation) {
        this.elevation = elevation;
    }

    public void setRawText(String rawText) {
        this.rawText = rawText;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setValidBegin(String validBegin) {
        this.validBegin = validBegin;
    }

    public void setValidEnd(String validEnd) {
        this.validEnd = validEnd;
    }

    public void setBulletinTime(String bulletinTime) {
        this.bulletinTime = bulletinTime;
    }

    public void setIssueTime(String issueTime) {
        this.issueTime = issueTime;
    }

    public void addForecast(TAFForecast forecast) {
        forecasts.add(forecast);
    }

    public LatLng getCoordinate() {
        return coordinate;
    }

    public String getIdentifier() {
        return identifier;
    }

    public List<TAFForecast> getForecasts() {
        return forecasts;
    }

    public String getRawText() {
        return rawText;
    }

    public String getValidBegin() {
        return validBegin;
    }
}

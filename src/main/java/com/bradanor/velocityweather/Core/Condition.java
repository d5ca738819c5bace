/*
 * Holds one observation: numeric readings as DataValues, texts and times as strings, and the
 * Station that made it. A parser fills it through setters; readers take back the values that have
 * getters. Object fields stay null until set, and daylight reads false until set. The
 * FlightCategory enum lists the categories a caller can sort an observation into.
 */
package com.bradanor.velocityweather.Core;

/**
 * One weather observation (METAR or CWOP) and the station that made it.
 */
public class Condition {
    /**
     * The cover is kept twice, as text and as a DataValue; the two setters are independent, so
     * nothing keeps them in agreement.
     */
    private String cloudCoverText;
    private DataValue cloudCover;
    /**
     * A primitive boolean, so a Condition built without setDaylight reports night (false).
     */
    private boolean daylight;
    private String issueTime;
    private String rawMetar;
    private DataValue pressure;
    private DataValue relativeHumidity;
    private DataValue temperature;
    private DataValue dewPoint;
    private DataValue heatIndex;
    private DataValue visibility;
    /**
     * The weather code is stored both as its value and as its text; only the value can be read
     * back.
     */
    private String weatherCodeValue;
    private String weatherCodeText;
    private DataValue windSpeed;
    private DataValue windDirection;
    private DataValue windGust;
    /**
     * Null until setStation is called.
     */
    private Station station;

    public void setCloudCoverText(String cloudCoverText) {
        this.cloudCoverText = cloudCoverText;
    }

    public DataValue getCloudCover() {
        return cloudCover;
    }

    public void setCloudCover(DataValue cloudCover) {
        this.cloudCover = cloudCover;
    }

    public boolean getDaylight() {
        return daylight;
    }

    public void setDaylight(boolean daylight) {
        this.daylight = daylight;
    }

    public String getIssueTime() {
        return issueTime;
    }

    public void setIssueTime(String issueTime) {
        this.issueTime = issueTime;
    }

    public String getRawMetar() {
        return rawMetar;
    }

    public void setRawMetar(String rawMetar) {
        this.rawMetar = rawMetar;
    }

    public void setPressure(DataValue pressure) {
        this.pressure = pressure;
    }

    public void setRelativeHumidity(DataValue relativeHumidity) {
        this.relativeHumidity = relativeHumidity;
    }

    public DataValue getTemperature() {
        return temperature;
    }

    public void setTemperature(DataValue temperature) {
        this.temperature = temperature;
    }

    public DataValue getDewPoint() {
        return dewPoint;
    }

    public void setDewPoint(DataValue dewPoint) {
        this.dewPoint = dewPoint;
    }

    public void setHeatIndex(DataValue heatIndex) {
        this.heatIndex = heatIndex;
    }

    public DataValue getVisibility() {
        return visibility;
    }

    public void setVisibility(DataValue visibility) {
        this.visibility = visibility;
    }

    public String getWeatherCodeValue() {
        return weatherCodeValue;
    }

    public void setWeatherCodeValue(String weatherCodeValue) {
        this.weatherCodeValue = weatherCodeValue;
    }

    public void setWeatherCodeText(String weatherCodeText) {
        this.weatherCodeText = weatherCodeText;
    }

    public DataValue getWindSpeed() {
        return windSpeed;
    }

    public void setWindSpeed(DataValue windSpeed) {
        this.windSpeed = windSpeed;
    }

    public DataValue getWindDirection() {
        return windDirection;
    }

    public void setWindDirection(DataValue windDirection) {
        this.windDirection = windDirection;
    }

    public void setWindGust(DataValue windGust) {
        this.windGust = windGust;
    }

    public Station getStation() {
        return station;
    }

    public void setStation(Station station) {
        this.station = station;
    }

    /**
     * Flight rules by ceiling and visibility, as VelocityWeatherAPI.getFlightCategory finds them.
     */
    public enum FlightCategory {
        /**
         * Listed from least to most restrictive, so ordinal() rises as ceiling and visibility get
         * worse.
         */
        VFR, MVFR, IFR, LIFR
    }
}

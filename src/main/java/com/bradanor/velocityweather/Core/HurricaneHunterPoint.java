package com.bradanor.velocityweather.Core;

import com.google.android.gms.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Represents a Hurricane Hunter point.
 */
public class HurricaneHunterPoint {

    /**
     * The coordinate of this hurricane point.
     */
    private final LatLng coordinate;
    /**
     * The time of this hurricane point.
     */
    private Date time;
    /**
     * The wind report data for this hurricane point.
     */
    private String windReport;
    /**
     * The wind speed of this point.
     */
    private DataValue windSpeed;
    /**
     * The wind direction of this point.
     */
    private DataValue windDirection;
    /**
     * The turbulence frequency of this point.
     */
    private String turbulenceFrequency;
    /**
     * The turbulence type for this point.
     */
    private String turbulenceType;
    /**
     * The turbulence location for this point.
     */
    private String turbulenceLocation;
    /**
     * The weather type for this point.
     */
    private String weatherType;
    /**
     * The altitude of this point.
     */
    private DataValue altitude;
    /**
     * The temperature for this point.
     */
    private DataValue temperature;
    /**
     * The comments of this point.
     */
    private String comments;

    /**
     * Constructs an instance of a Hurricane Hunter report point.
     *
     * @param coordinate The coordinate of this point.
     */
    public HurricaneHunterPoint(LatLng coordinate) {
        // The coordinate is the only value fixed at construction; every other field stays null
        // until its setter is called, so any getter may return null.
        this.coordinate = coordinate;
    }

    /**
     * Gets the weather type of the point.
     *
     * @return The weather type.
     */
    public String getWeatherType() {
        // Null until setWeatherType is called; the value is stored as given, with no check against
        // a set of weather types.
        return weatherType;
    }

    /**
     * Sets the weather type of the point.
     *
     * @param weatherType The weather type to use.
     */
    public void setWeatherType(String weatherType) {
        this.weatherType = weatherType;
    }

    /**
     * Gets the comments for the point.
     *
     * @return The comments.
     */
    public String getComments() {
        // Free text stored as given; it may be null or empty.
        return comments;
    }

    /**
     * Sets the comments for the point.
     *
     * @param comments The comments to use.
     */
    public void setComments(String comments) {
        this.comments = comments;
    }

    /**
     * Gets the temperature for this point.
     *
     * @return The temperature.
     */
    public DataValue getTemperature() {
        // Null until set. DataValue carries the value, so this class does no unit conversion.
        return temperature;
    }

    /**
     * Sets the temperature for this point.
     *
     * @param temperature The temperature to use.
     */
    public void setTemperature(DataValue temperature) {
        this.temperature = temperature;
    }

    /**
     * Gets the altitude for this point.
     *
     * @return The altitude.
     */
    public DataValue getAltitude() {
        // Null until setAltitude is called; no range check is made on the stored value.
        return altitude;
    }

    /**
     * Sets the altitude for this point.
     *
     * @param altitude The altitude to use.
     */
    public void setAltitude(DataValue altitude) {
        this.altitude = altitude;
    }

    /**
     * Gets the turbulence frequency for this point.
     *
     * @return The turbulence frequency.
     */
    public String getTurbulenceFrequency() {
        // Frequency, type and location of turbulence are three separate strings. Setting one never
        // clears or changes the others.
        return turbulenceFrequency;
    }

    /**
     * Sets the turbulence frequency for this point.
     *
     * @param turbulence The turbulence frequency to use.
     */
    public void setTurbulenceFrequency(String turbulence) {
        this.turbulenceFrequency = turbulence;
    }

    /**
     * Gets the turbulence type for this point.
     *
     * @return The turbulence type.
     */
    public String getTurbulenceType() {
        return turbulenceType;
    }

    /**
     * Sets the turbulence type for this point.
     *
     * @param turbulenceType The turbulence type to use.
     */
    public void setTurbulenceType(String turbulenceType) {
        this.turbulenceType = turbulenceType;
    }

    /**
     * Gets the turbulence location for this point.
     *
     * @return The turbulence location.
     */
    public String getTurbulenceLocation() {
        return turbulenceLocation;
    }

    /**
     * Sets the turbulence location for this point.
     *
     * @param turbulenceLocation The turbulence location to use.
     */
    public void setTurbulenceLocation(String turbulenceLocation) {
        // The argument is stored in turbulenceLocation.
        this.turbulenceLocation = turbulenceLocation;
    }

    /**
     * Gets the wind report for this point.
     *
     * @return The wind report.
     */
    public String getWindReport() {
        return windReport;
    }

    /**
     * Sets the wind report for this point.
     *
     * @param windReport The wind report to use.
     */
    public void setWindReport(String windReport) {
        this.windReport = windReport;
    }

    /**
     * Gets the wind direction for this point.
     *
     * @return The wind direction.
     */
    public DataValue getWindDirection() {
        return windDirection;
    }

    /**
     * Sets the wind direction for this point.
     *
     * @param windDirection The wind direction to use.
     */
    public void setWindDirection(DataValue windDirection) {
        this.windDirection = windDirection;
    }

    /**
     * Gets the wind speed for this point.
     *
     * @return The wind speed.
     */
    public DataValue getWindSpeed() {
        return windSpeed;
    }

    /**
     * Sets the wind speed for this point.
     *
     * @param windSpeed The wind speed to use.
     */
    public void setWindSpeed(DataValue windSpeed) {
        this.windSpeed = windSpeed;
    }

    /**
     * Gets the time for this point.
     *
     * @return The time.
     */
    public Date getTime() {
        // The same Date object passed to setTime is returned, so changing it here also changes
        // this point's time.
        return time;
    }

    /**
     * Sets the time for this point.
     *
     * @param time The time to use.
     */
    public void setTime(Date time) {
        this.time = time;
    }

    /**
     * Gets the coordinate for this hurricane point.
     *
     * @return The coordinate.
     */
    public LatLng getCoordinate() {
        // Fixed at construction and never replaced.
        return coordinate;
    }

    /**
     * Gets the string representation of the time of this point.
     *
     * @return The time, or null if no time is set.
     */
    public String getStringDate() {
        // "E h:mm aa" gives a short weekday and a 12-hour time, e.g. "Tue 3:05 PM". Locale.US
        // keeps the day and AM/PM in English on any device. The time is rendered in the device's
        // default time zone. A new formatter is made per call because SimpleDateFormat is not
        // thread-safe. An unset time gives null rather than an exception.
        return (time != null) ? new SimpleDateFormat("E h:mm aa", Locale.US).format(time) : null;
    }
}

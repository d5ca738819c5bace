package com.bradanor.velocityweather.Core;

import com.google.android.gms.maps.model.LatLng;

import java.util.Date;

/**
 * Class which represents a vortex report for the hurricane and vortex model.
 */
public class HurricaneHunterVortexReport {

    /**
     * The coordinate of this vortex report.
     */
    private final LatLng coordinate;
    /**
     * The maximum temperature value for this vortex report.
     */
    private DataValue temperatureMax;
    /**
     * The dew point value for this vortex report.
     */
    private DataValue dewPoint;
    /**
     * The pressure for this vortex report.
     */
    private DataValue pressure;
    /**
     * The surface wind speed for this vortex report.
     */
    private DataValue windSurfaceSpeed;
    /**
     * The maximum winds in the area of this vortex report.
     */
    private DataValue windMaxSpeed;
    /**
     * The remarks about this vortex report.
     */
    private String remarks;
    /**
     * The time of this vortex report.
     */
    private Date time;

    /**
     * Constructs an instance of the vortex report class.
     * @param coordinate The coordinate of this vortex report.
     */
    public HurricaneHunterVortexReport(LatLng coordinate) {
        // The coordinate is the only value fixed at construction. Every other field stays null
        // until its setter runs, so callers must allow for null from any getter.
        this.coordinate = coordinate;
    }

    /**
     * Gets the maximum temperature value of this vortex report.
     *
     * @return The temperature.
     */
    public DataValue getTemperatureMax() {
        // Null until setTemperatureMax is called.
        return temperatureMax;
    }

    /**
     * Sets the maximum temperature value of this vortex report.
     *
     * @param temperatureMax The temperature to use.
     */
    public void setTemperatureMax(DataValue temperatureMax) {
        this.temperatureMax = temperatureMax;
    }

    /**
     * Gets the dew point value of this vortex report.
     *
     * @return The dew point.
     */
    public DataValue getDewPoint() {
        // Null until setDewPoint is called. It is not checked against temperatureMax.
        return dewPoint;
    }

    /**
     * Sets the dew point value of this vortex report.
     *
     * @param dewPoint The dew point to use.
     */
    public void setDewPoint(DataValue dewPoint) {
        this.dewPoint = dewPoint;
    }

    /**
     * Gets the pressure value of this vortex report.
     *
     * @return The pressure.
     */
    public DataValue getPressure() {
        // Null until setPressure is called.
        return pressure;
    }

    /**
     * Sets the pressure value of this vortex report.
     *
     * @param pressure The pressure to use.
     */
    public void setPressure(DataValue pressure) {
        this.pressure = pressure;
    }

    /**
     * Gets the remarks about this vortex report.
     *
     * @return The remarks.
     */
    public String getRemarks() {
        return remarks;
    }

    /**
     * Sets the remarks about this vortex report.
     *
     * @param remarks The remarks to use.
     */
    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    /**
     * Gets the maximum wind speed value of this vortex report.
     *
     * @return The wind speed.
     */
    public DataValue getWindMaxSpeed() {
        // The maximum and surface wind speeds are independent fields. No check is made that the
        // maximum is at least the surface speed.
        return windMaxSpeed;
    }

    /**
     * Sets the maximum wind speed of this vortex report.
     *
     * @param windMaxSpeed The wind speed to use.
     */
    public void setWindMaxSpeed(DataValue windMaxSpeed) {
        this.windMaxSpeed = windMaxSpeed;
    }

    /**
     * Gets the surface wind speed value of this vortex report.
     *
     * @return The surface wind speed.
     */
    public DataValue getWindSurfaceSpeed() {
        return windSurfaceSpeed;
    }

    /**
     * Sets the surface wind speed of this vortex report.
     *
     * @param windSurfaceSpeed The surface wind speed to use.
     */
    public void setWindSurfaceSpeed(DataValue windSurfaceSpeed) {
        this.windSurfaceSpeed = windSurfaceSpeed;
    }

    /**
     * Gets the time value of this vortex report.
     *
     * @return The time.
     */
    public Date getTime() {
        // The same Date object passed to setTime is returned. Unlike HurricaneHunterPoint, no
        // formatted string is offered here.
        return time;
    }

    /**
     * Sets the time of this vortex report.
     *
     * @param time The time to use.
     */
    public void setTime(Date time) {
        this.time = time;
    }

    /**
     * Gets the coordinate of this vortex report.
     *
     * @return The coordinate.
     */
    public LatLng getCoordinate() {
        // Fixed at construction and never replaced.
        return coordinate;
    }
}

/*
 * Holds the sun's place in the sky at one time and place: whether it is daylight, fixed at
 * construction, plus elevation and azimuth values that stay null until set.
 */
package com.bradanor.velocityweather.Core;

/**
 * Where the sun stands in the sky at one time and place.
 */
public class SunPosition {
    private final boolean daylight;
    private DataValue elevation;
    private DataValue azimuth;

    public SunPosition(boolean daylight) {
        this.daylight = daylight;
    }

    public boolean isDaylight() {
        return daylight;
    }

    public DataValue getElevation() {
        return elevation;
    }

    public void setElevation(DataValue elevation) {
        this.elevation = elevation;
    }

    public DataValue getAzimuth() {
        return azimuth;
    }

    public void setAzimuth(DataValue azimuth) {
        this.azimuth = azimuth;
    }
}

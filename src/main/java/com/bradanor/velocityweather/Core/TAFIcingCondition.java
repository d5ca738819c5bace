package com.bradanor.velocityweather.Core;

/**
 * Class which represents a icing condition over a range of altitudes.
 */
public class TAFIcingCondition {

    /**
     * The intensity has no defined range here, and it reads 0 when never set.
     */
    private int intensity;
    /**
     * Either altitude bound may be null, and nothing checks that the minimum is at or below the
     * maximum.
     */
    private DataValue altitudeMin;
    private DataValue altitudeMax;

    /**
     * Sets the intensity of the condition.
     *
     * @param intensity The new intensity to use.
     */
    public void setIntensity(int intensity) {
        this.intensity = intensity;
    }

    /**
     * Sets the altitude minimum for the condition.
     *
     * @param altitudeMin The altitude minimum to use.
     */
    public void setAltitudeMin(DataValue altitudeMin) {
        this.altitudeMin = altitudeMin;
    }

    /**
     * Sets the altitude maximum for the condition.
     *
     * @param altitudeMax The altitude maximum to use.
     */
    public void setAltitudeMax(DataValue altitudeMax) {
        this.altitudeMax = altitudeMax;
    }

    /**
     * Gets the intensity of the condition.
     *
     * @return The intensity.
     */
    public int getIntensity() {
        // Returns 0 when setIntensity was never called.
        return intensity;
    }

    /**
     * Gets the altitude minimum for the condition.
     *
     * @return The altitude minimum.
     */
    public DataValue getAltitudeMin() {
        return altitudeMin;
    }

    /**
     * Gets the altitude maximum for the condition.
     *
     * @return The altitude maximum.
     */
    public DataValue getAltitudeMax() {
        return altitudeMax;
    }
}

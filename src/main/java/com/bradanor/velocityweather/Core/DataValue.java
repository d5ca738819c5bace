package com.bradanor.velocityweather.Core;

/**
 * A number with the units the server gave it in. The value may be NaN and the units null when the
 * server left them out.
 */
public class DataValue {
    private final double sourceValue;
    private final String units;

    private DataValue(double sourceValue, String units) {
        this.sourceValue = sourceValue;
        this.units = units;
    }

    public static DataValue getDataValue(double value, String units) {
        return new DataValue(value, units);
    }

    public double getSourceValue() {
        return sourceValue;
    }

    public String getUnits() {
        return units;
    }
}

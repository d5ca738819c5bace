/*
 * Converts a raw value from the server's unit string into the unit of the enum constant, and gives
 * the suffix to print after it. convert lowercases the source name and strips any degree sign,
 * then works in one base unit for each family: Celsius for temperature, metres for length, metres
 * per second for speed. The last step scales from that base to the target. factor finds the base
 * multiplier in paired name and factor arrays. It returns NaN when the name is missing, and
 * convert then hands the value back unchanged.
 */
package com.bradanor.velocityweather.Core;

import java.util.Locale;

/**
 * Units a value can be shown in. convert takes a value in the units the server gave (such as "F",
 * "kt", "ft") to these; a value in units it does not know is taken to be in these already.
 */
public enum Units {
    Meter(" m"),
    Foot(" ft"),
    MeterPerSecond(" m/s"),
    MilePerHour(" mph"),
    Celsius("\u00B0C"),
    Fahrenheit("\u00B0F");

    /**
     * Appended right after the number: lengths and speeds carry a leading space, degrees do not.
     */
    private final String symbol;

    Units(String symbol) {
        this.symbol = symbol;
    }

    public String getSymbol() {
        return symbol;
    }

    public double convert(double value, String sourceUnits) {
        // Null becomes the empty string, which matches no name, so the value is returned as is; "
        // °F " becomes "f".
        String source = sourceUnits == null ? "" : sourceUnits.trim().toLowerCase(Locale.US).replace("\u00B0", "");
        switch (this) {
            case Celsius:
            case Fahrenheit:
                double celsius;
                if (source.equals("f") || source.equals("fahrenheit")) {
                    // 212 F gives (212 - 32) * 5 / 9 = 100 C.
                    celsius = (value - 32) * 5 / 9;
                } else if (source.equals("k") || source.equals("kelvin")) {
                    celsius = value - 273.15;
                } else if (source.equals("c") || source.equals("celsius")) {
                    celsius = value;
                } else {
                    return value;
                }
                // Fahrenheit is rebuilt from the Celsius base: 100 C gives 100 * 9 / 5 + 32 = 212.
                return this == Celsius ? celsius : celsius * 9 / 5 + 32;
            case Meter:
            case Foot:
                double meters = factor(source, new String[] {"m", "meter", "meters", "km", "ft", "feet", "mi", "mile", "miles"},
                        new double[] {1, 1, 1, 1000, 0.3048, 0.3048, 1609.344, 1609.344, 1609.344});
                // 1 "mi" to Foot gives 1 * 1609.344 / 0.3048 = 5280.
                return Double.isNaN(meters) ? value : value * meters / (this == Meter ? 1 : 0.3048);
            default:
                double mps = factor(source, new String[] {"m/s", "mps", "km/h", "kph", "kmh", "mph", "kt", "kts", "knots"},
                        new double[] {1, 1, 1 / 3.6, 1 / 3.6, 1 / 3.6, 0.44704, 0.514444, 0.514444, 0.514444});
                // 10 "kt" to MilePerHour gives 10 * 0.514444 / 0.44704, about 11.51.
                return Double.isNaN(mps) ? value : value * mps / (this == MeterPerSecond ? 1 : 0.44704);
        }
    }

    /**
     * Exact, case-sensitive match on an already lowercased name; names and factors must stay the
     * same length and order.
     */
    private static double factor(String units, String[] names, double[] factors) {
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(units)) {
                return factors[i];
            }
        }
        return Double.NaN;
    }
}

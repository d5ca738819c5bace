package com.bradanor.mobilemet;

/**
 * Formats values for display in imperial units, with the numbers rounded by String.format.
 */
public class Util$EnglishUnitsConversion implements Util$UnitsConversion {
    @Override
    public String getTemperature(float value, String unit, boolean appendSymbol) {
        if (appendSymbol) {
            // The unit's last character decides the conversion, case-insensitively, so "degC" and
            // "c" both count as Celsius. An empty unit maps to '?' and is not converted.
            char lastChar = (unit.length() == 0) ? '?' : Character.toUpperCase(unit.charAt(unit.length() - 1));

            if (lastChar == 'C') {
                value = value * 9.0f / 5.0f;
                value += 32.0f;
                unit = "\u00b0F";
            }
            else if (lastChar == 'K') {
                value -= 273.15f;
                value = value * 9.0f / 5.0f;
                value += 32.0f;
                unit = "\u00b0F";
            }
            else if (lastChar == 'F') {
                unit = "\u00b0F";
            }
            // 21.5 C becomes 70.7 and prints "71°F". An unrecognised unit keeps its number and its
            // own text.
            return String.format("%1$.0f%2$s", value, unit);
        } else {
            char lastChar = (unit.length() == 0) ? '?' : Character.toUpperCase(unit.charAt(unit.length() - 1));

            if (lastChar == 'C') {
                value = value * 9.0f / 5.0f;
                value += 32.0f;
            }
            else if (lastChar == 'K') {
                value -= 273.15f;
                value = value * 9.0f / 5.0f;
                value += 32.0f;
            }
            return String.format("%1$.0f", value);
        }
    }

    @Override
    public String getSpeed(float value, String sourceUnit) {
        // The unit match is exact and case-sensitive. 10 m/s gives 22.37 and prints "22 mph".
        if (sourceUnit.equals("m/s")) {
            // convert to mph
            value *= 2.23693629;
            sourceUnit = "mph";
        }

        return String.format("%1$.0f %2$s", value, sourceUnit);
    }

    @Override
    public String getDistance(float value, String sourceUnit) {
        // 1609 m gives 0.9998 and prints "1 mi". Anything under about 805 m prints "0 mi".
        if (sourceUnit.equals("m")) {
            // convert to miles
            value *= 0.000621371192;
            sourceUnit = "mi";
        }

        return String.format("%1$.0f %2$s", value, sourceUnit);
    }

    @Override
    public String getPressure(float value, String sourceUnit) {

        // 1013.25 hPa prints "29.92 in", with two decimals kept for pressure.
        if (sourceUnit.equals("hPa")) {
            // convert to in
            value *= 0.0295299830714;
            sourceUnit = "in";
        }

        return String.format("%1$.2f %2$s", value, sourceUnit);
    }
}

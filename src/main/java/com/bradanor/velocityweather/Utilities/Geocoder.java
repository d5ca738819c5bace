/*
 * Builds a static map from postal codes to place names once, when the class loads, and lookups
 * fall back to the input when no name matches.
 */
package com.bradanor.velocityweather.Utilities;

import java.util.HashMap;
import java.util.Map;

/**
 * Names of the US states, the District of Columbia and the territories by their postal code.
 */
public class Geocoder {
    /**
     * Code and name alternate, so the array must have even length, or the loading loop fails at
     * the last index.
     */
    private static final String[] STATES = {
            "AL", "Alabama", "AK", "Alaska", "AZ", "Arizona", "AR", "Arkansas", "CA", "California",
            "CO", "Colorado", "CT", "Connecticut", "DE", "Delaware", "DC", "District of Columbia",
            "FL", "Florida", "GA", "Georgia", "HI", "Hawaii", "ID", "Idaho", "IL", "Illinois",
            "IN", "Indiana", "IA", "Iowa", "KS", "Kansas", "KY", "Kentucky", "LA", "Louisiana",
            "ME", "Maine", "MD", "Maryland", "MA", "Massachusetts", "MI", "Michigan", "MN", "Minnesota",
            "MS", "Mississippi", "MO", "Missouri", "MT", "Montana", "NE", "Nebraska", "NV", "Nevada",
            "NH", "New Hampshire", "NJ", "New Jersey", "NM", "New Mexico", "NY", "New York",
            "NC", "North Carolina", "ND", "North Dakota", "OH", "Ohio", "OK", "Oklahoma", "OR", "Oregon",
            "PA", "Pennsylvania", "RI", "Rhode Island", "SC", "South Carolina", "SD", "South Dakota",
            "TN", "Tennessee", "TX", "Texas", "UT", "Utah", "VT", "Vermont", "VA", "Virginia",
            "WA", "Washington", "WV", "West Virginia", "WI", "Wisconsin", "WY", "Wyoming",
            "AS", "American Samoa", "GU", "Guam", "MP", "Northern Mariana Islands", "PR", "Puerto Rico",
            "VI", "U.S. Virgin Islands"};
    private static final Map<String, String> NAMES = new HashMap<>();

    static {
        // Steps two entries at a time, reading the code at i and the name at i + 1.
        for (int i = 0; i < STATES.length; i += 2) {
            NAMES.put(STATES[i], STATES[i + 1]);
        }
    }

    /**
     * Returns the state's name for a code such as "OK", ignoring case; any other code (a region
     * outside the US, or "") is returned unchanged.
     */
    public static String getState(String regionCode) {
        // Locale.US keeps uppercasing independent of the device locale. A null code skips the
        // lookup and returns null.
        String name = regionCode == null ? null : NAMES.get(regionCode.toUpperCase(java.util.Locale.US));
        return name != null ? name : regionCode;
    }
}

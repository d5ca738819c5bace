/*
 * Holds one named place as values fixed at construction: city, country code, state, coordinate and
 * rank. The getters only read them back.
 */
package com.bradanor.velocityweather.Utilities;

import com.google.android.gms.maps.model.LatLng;

/**
 * A named place: city, country code, state name, position and population rank.
 */
public class Placemark {
    /**
     * The fields are final and never checked, so a null passed to the constructor comes back
     * unchanged from its getter.
     */
    private final String city;
    private final String countryCode;
    private final String state;
    private final LatLng coordinate;
    private final int rank;

    public Placemark(String city, String countryCode, String state, LatLng coordinate, int rank) {
        this.city = city;
        this.countryCode = countryCode;
        this.state = state;
        this.coordinate = coordinate;
        this.rank = rank;
    }

    public String getCity() {
        return city;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getState() {
        return state;
    }

    public LatLng getCoordinate() {
        return coordinate;
    }

    public int getRank() {
        return rank;
    }
}

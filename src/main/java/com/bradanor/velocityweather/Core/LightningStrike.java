/*
 * Holds one strike: a fixed position and the intensity and date a parser sets.
 */
package com.bradanor.velocityweather.Core;

import java.util.Date;

import com.google.android.gms.maps.model.LatLng;

/**
 * One lightning strike.
 */
public class LightningStrike {
    /**
     * Reads 0 until setIntensity is called, and date stays null until setDate.
     */
    private int intensity;
    private Date date;
    private final LatLng coordinate;

    /**
     * The position is the only thing a strike needs at creation.
     */
    public LightningStrike(LatLng coordinate) {
        this.coordinate = coordinate;
    }

    public void setIntensity(int intensity) {
        this.intensity = intensity;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public LatLng getCoordinate() {
        return coordinate;
    }

    public int getIntensity() {
        return intensity;
    }

    public Date getDate() {
        return date;
    }
}

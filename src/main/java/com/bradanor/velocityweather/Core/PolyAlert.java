/*
 * Collects an alert's outline points in drawing order and derives both colours once, at
 * construction, from a single alert colour.
 */
package com.bradanor.velocityweather.Core;

import android.graphics.Color;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * The area of one alert, drawn in its alert colour: the stroke opaque, the fill at a quarter.
 */
public class PolyAlert {
    public final int strokeColor;
    public final int fillColor;
    private final List<LatLng> points = new ArrayList<>();

    public PolyAlert(int color) {
        strokeColor = color | 0xFF000000;
        // Keeps the red, green and blue and sets alpha to 64 of 255: an input of 0x80336699 gives
        // a fill of 0x40336699, while the stroke becomes 0xFF336699.
        fillColor = Color.argb(64, Color.red(color), Color.green(color), Color.blue(color));
    }

    public void addPoint(LatLng point) {
        points.add(point);
    }

    public List<LatLng> getPoints() {
        return points;
    }
}

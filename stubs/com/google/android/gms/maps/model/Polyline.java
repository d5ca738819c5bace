// Stand-in for Google Maps (play-services-maps): com.google.android.gms.maps.model.Polyline.
// A line that GoogleMap.addPolyline put on the map: keeps its points, width, colour, z-index and
// visibility; remove takes it off the map.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Polyline {
    private final GoogleMap map;
    private final List<LatLng> points;
    private final float width;
    private final int color;
    private volatile float zIndex;
    private volatile boolean visible = true;

    public Polyline(GoogleMap map, PolylineOptions options) {
        this.map = map;
        this.points = Collections.unmodifiableList(new ArrayList<LatLng>(options.points));
        this.width = options.width;
        this.color = options.color;
        this.zIndex = options.zIndex;
    }

    public void remove() {
        map.removeShape(this);
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}

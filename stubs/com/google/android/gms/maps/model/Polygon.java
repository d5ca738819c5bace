// Stand-in for Google Maps (play-services-maps): com.google.android.gms.maps.model.Polygon.
// A filled outline that GoogleMap.addPolygon put on the map: keeps its points, colours, stroke
// width, z-index and visibility; remove takes it off the map.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Polygon {
    private final GoogleMap map;
    private final List<LatLng> points;
    private final float strokeWidth;
    private final int strokeColor;
    private final int fillColor;
    private final float zIndex;
    /**
     * Always starts true here, because the constructor does not read the options' visibility; the
     * real polygon starts as the options' visible setting says.
     */
    private volatile boolean visible = true;

    public Polygon(GoogleMap map, PolygonOptions options) {
        this.map = map;
        this.points = Collections.unmodifiableList(new ArrayList<LatLng>(options.points));
        this.strokeWidth = options.strokeWidth;
        this.strokeColor = options.strokeColor;
        this.fillColor = options.fillColor;
        this.zIndex = options.zIndex;
    }

    public void remove() {
        map.removeShape(this);
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getFillColor() {
        return fillColor;
    }

    public float getZIndex() {
        return zIndex;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}

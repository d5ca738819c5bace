/*
 * Groups the markers, polylines and polygons that a layer puts on the map, so they can be shown,
 * hidden and removed as one set. Each add returns its argument, which lets a call wrap addMarker
 * or addPolygon and keep chaining.
 */
package com.bradanor.velocityweather.Map;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;

import java.util.ArrayList;
import java.util.List;

/**
 * Map objects that a layer shows and hides together and takes off the map together.
 */
public final class MapObjects {

    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();

    public Marker add(Marker marker) {
        markers.add(marker);
        return marker;
    }

    public Polyline add(Polyline polyline) {
        polylines.add(polyline);
        return polyline;
    }

    public Polygon add(Polygon polygon) {
        polygons.add(polygon);
        return polygon;
    }

    /**
     * Reaches only the objects still held, so after remove it does nothing.
     */
    void setVisible(boolean visible) {
        for (Marker marker : markers) {
            marker.setVisible(visible);
        }
        for (Polyline polyline : polylines) {
            polyline.setVisible(visible);
        }
        for (Polygon polygon : polygons) {
            polygon.setVisible(visible);
        }
    }

    /**
     * Removes them all from the map and forgets them.
     */
    public void remove() {
        for (Marker marker : markers) {
            marker.remove();
        }
        for (Polyline polyline : polylines) {
            polyline.remove();
        }
        for (Polygon polygon : polygons) {
            polygon.remove();
        }
        // Cleared after removal, so a second remove, or objects added later, do not touch objects
        // already taken off the map.
        markers.clear();
        polylines.clear();
        polygons.clear();
    }
}

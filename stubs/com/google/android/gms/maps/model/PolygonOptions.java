// Stand-in for Google Maps (play-services-maps): com.google.android.gms.maps.model.PolygonOptions.
// The chainable settings of a polygon; GoogleMap.addPolygon copies them.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Lacks the add, addHole, visible, geodesic and clickable setters that the library's
 * PolygonOptions offers.
 */
public final class PolygonOptions {
    final List<LatLng> points = new ArrayList<LatLng>();
    float strokeWidth = 10.0f;
    int strokeColor = 0xff000000;
    int fillColor = 0x00000000;
    float zIndex;

    public PolygonOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) {
            this.points.add(point);
        }
        return this;
    }

    public PolygonOptions strokeWidth(float width) {
        this.strokeWidth = width;
        return this;
    }

    public PolygonOptions strokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    public PolygonOptions fillColor(int color) {
        this.fillColor = color;
        return this;
    }

    public PolygonOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }
}

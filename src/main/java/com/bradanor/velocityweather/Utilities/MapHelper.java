/*
 * Turns a map view's pixel bounds into the geographic corners that a whole-view image request
 * needs. getVisibleWMSMapRect projects the view's top-right and bottom-left pixels through the
 * map's Projection. It packs them, together with the view's own rect, into a WMSMapRect whose
 * fields are final.
 */
package com.bradanor.velocityweather.Utilities;

import android.graphics.Point;
import android.graphics.Rect;

import com.bradanor.velocityweather.Map.WeatherMapView;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;

/**
 * Map geometry shared by the layers that request whole-view images.
 */
public final class MapHelper {

    /**
     * The visible corners of a map view and the screen rect they span.
     */
    public static class WMSMapRect {
        public final LatLng ne;
        public final LatLng sw;
        public final Rect frame;

        public WMSMapRect(LatLng ne, LatLng sw, Rect frame) {
            this.ne = ne;
            this.sw = sw;
            this.frame = frame;
        }
    }

    private MapHelper() {
    }

    public static WMSMapRect getVisibleWMSMapRect(WeatherMapView mapView, Projection projection) {
        int width = mapView.getWidth();
        int height = mapView.getHeight();
        // Pixel (width, 0) is the top-right, north-east corner, and (0, height) is the
        // bottom-left, south-west one.
        LatLng ne = projection.fromScreenLocation(new Point(width, 0));
        LatLng sw = projection.fromScreenLocation(new Point(0, height));
        return new WMSMapRect(ne, sw, new Rect(0, 0, width, height));
    }
}

// Stand-in for Google Maps (play-services-maps): com.google.android.gms.maps.CameraUpdateFactory.
// Makes the camera moves the code uses: to a position, to a point and zoom, and to the zoom and
// centre that fit a box into the map view less a padding (Web-Mercator maths).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate(map -> position);
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate(map -> new CameraPosition(target, zoom));
    }

    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate(map -> {
            // The room is the view less this padding only; unlike Google Maps, the map padding set
            // by setPadding is not taken off.
            int width = map.getViewWidth() - 2 * padding;
            int height = map.getViewHeight() - 2 * padding;
            if (map.getViewWidth() <= 0 || map.getViewHeight() <= 0) {
                throw new IllegalStateException("newLatLngBounds(LatLngBounds, int) needs the map view laid out: "
                        + "its size is 0.");
            }
            // Spans as fractions of the world at zoom 0, where it is 256 dp wide.
            Projection unit = new Projection(new CameraPosition(new LatLng(0, 0), 0f), 1, 1,
                    new int[4], 1f / 256f);
            double east = bounds.northeast.longitude;
            if (east < bounds.southwest.longitude) {
                east += 360.0;
            }
            double spanX = (east - bounds.southwest.longitude) / 360.0;
            double northY = unit.worldY(bounds.northeast.latitude);
            double southY = unit.worldY(bounds.southwest.latitude);
            double spanY = southY - northY;
            double worldDp = 256.0 * map.getDensity();
            double zoom = Math.min(Math.log(Math.max(width, 1) / (spanX * worldDp)),
                    Math.log(Math.max(height, 1) / (spanY * worldDp))) / Math.log(2.0);
            LatLng centre = unit.fromWorld((bounds.southwest.longitude + east) / 720.0 + 0.5,
                    (northY + southY) / 2.0);
            return new CameraPosition(centre, (float) zoom);
        });
    }
}

// Stand-in for Google Maps (play-services-maps): com.google.android.gms.maps.Projection.
// Converts between LatLng and screen pixels with Web-Mercator maths for the map view's size, its
// padding and the camera at the time GoogleMap.getProjection was called: the whole world is
// 256 dp * 2^zoom wide, and the camera target sits at the centre of the padded view.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final double worldSize;
    private final double targetX;
    private final double targetY;
    private final double screenX;
    private final double screenY;
    private final int width;
    private final int height;

    /**
     * Only the camera's target and zoom are used; the real projection also follows the camera's
     * tilt and bearing.
     */
    Projection(CameraPosition camera, int width, int height, int[] padding, float density) {
        this.worldSize = 256.0 * density * Math.pow(2.0, camera.zoom);
        this.targetX = worldX(camera.target.longitude);
        this.targetY = worldY(camera.target.latitude);
        this.width = width;
        this.height = height;
        this.screenX = (padding[0] + width - padding[2]) / 2.0;
        this.screenY = (padding[1] + height - padding[3]) / 2.0;
    }

    double worldSize() {
        return worldSize;
    }

    double worldX(double longitude) {
        return (longitude + 180.0) / 360.0 * worldSize;
    }

    double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        sin = Math.max(-0.9999, Math.min(0.9999, sin));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
    }

    LatLng fromWorld(double x, double y) {
        double clampedY = Math.max(0.0, Math.min(worldSize, y));
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0 - 2.0 * clampedY / worldSize))));
        return new LatLng(lat, x / worldSize * 360.0 - 180.0);
    }

    /** A new Point each call; of the world's copies side by side, the one nearest the target. */
    public Point toScreenLocation(LatLng location) {
        double dx = worldX(location.longitude) - targetX;
        dx -= Math.floor(dx / worldSize + 0.5) * worldSize;
        double dy = worldY(location.latitude) - targetY;
        return new Point((int) Math.round(screenX + dx), (int) Math.round(screenY + dy));
    }

    public LatLng fromScreenLocation(Point point) {
        return fromWorld(targetX + (point.x - screenX), targetY + (point.y - screenY));
    }

    /** The box around the whole view (padding included); all longitudes when it shows the world. */
    public VisibleRegion getVisibleRegion() {
        LatLng topLeft = fromScreenLocation(new Point(0, 0));
        LatLng bottomRight = fromScreenLocation(new Point(width, height));
        double west = topLeft.longitude;
        double east = bottomRight.longitude;
        if (width >= worldSize) {
            west = -180.0;
            east = 180.0 - 1e-9;
        }
        return new VisibleRegion(new LatLngBounds(new LatLng(bottomRight.latitude, west),
                new LatLng(topLeft.latitude, east)));
    }
}

// Stand-in for Google Maps (play-services-maps): com.google.android.gms.maps.model.CameraPosition.
// Where the map's camera points (target) and how far it is zoomed in (zoom level, 0 = the whole
// world in 256 dp).
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    /**
     * Target and zoom only; the real CameraPosition also holds tilt and bearing, and its
     * constructor takes all four.
     */
    public CameraPosition(LatLng target, float zoom) {
        if (target == null) {
            throw new NullPointerException("null camera target");
        }
        this.target = target;
        this.zoom = zoom;
    }

    public static CameraPosition fromLatLngZoom(LatLng target, float zoom) {
        return new CameraPosition(target, zoom);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CameraPosition)) {
            return false;
        }
        CameraPosition other = (CameraPosition) o;
        return target.equals(other.target) && Float.floatToIntBits(zoom) == Float.floatToIntBits(other.zoom);
    }

    @Override
    public int hashCode() {
        return target.hashCode() * 31 + Float.floatToIntBits(zoom);
    }

    @Override
    public String toString() {
        return "CameraPosition{target=" + target + ", zoom=" + zoom + "}";
    }
}

/*
 * Static helpers convert between latitude/longitude and fractional tile positions on the spherical
 * Mercator grid, in both directions. Point and LatLon are immutable pairs that carry the results.
 * The private constructor keeps the class from being instantiated.
 */
package com.bradanor.velocityweather.GroundOverlays;

/**
 * Spherical Mercator tile grid in TMS numbering: 2^zoom tiles a side, column 0 at longitude -180,
 * row 0 at the south edge.
 */
final class GlobalMercator {

    static final class Point {
        public final double x;
        public final double y;

        Point(final double x, final double y) {
            this.x = x;
            this.y = y;
        }
    }

    static final class LatLon {
        public final double lat;
        public final double lon;

        LatLon(final double lat, final double lon) {
            this.lat = lat;
            this.lon = lon;
        }
    }

    private GlobalMercator() {
    }

    /**
     * Fractional tile coordinates of a point.
     */
    static Point getTileGridCoords(final double lat, final double lon, final int zoom) {
        // 1 << zoom stays exact only for zoom 0 to 30.
        final double n = 1 << zoom;
        final double sin = Math.sin(Math.toRadians(lat));
        // The Mercator y is measured from the north edge. At latitude 0 the log term is 0, so y =
        // 0.5 * n, which is 1 at zoom 1. At ±90 the log is infinite.
        final double yFromNorth = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * n;
        // n - y turns the north-origin row into a south-origin TMS row.
        return new Point((lon + 180.0) / 360.0 * n, n - yFromNorth);
    }

    /**
     * The south-west corner of tile (tx, ty); tile (tx + 1, ty + 1) gives the north-east one.
     */
    static LatLon getTileCorner(final int tx, final int ty, final int zoom) {
        final double n = 1 << zoom;
        // Inverse Mercator. ty = 0 gives atan(sinh(-π)), about -85.05°, which is the grid's south
        // edge.
        final double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (2.0 * ty / n - 1.0))));
        return new LatLon(lat, tx / n * 360.0 - 180.0);
    }
}

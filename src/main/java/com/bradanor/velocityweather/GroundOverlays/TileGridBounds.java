/*
 * An immutable value type holding an inclusive tile range and its zoom. equals and hashCode use
 * all five fields, so two viewports at the same zoom that cover the same tiles count as the same
 * key.
 */
package com.bradanor.velocityweather.GroundOverlays;

/**
 * The tile columns and rows (TMS, row 0 at the south) a viewport covers at one zoom.
 */
final class TileGridBounds {
    public final int minX;
    public final int minY;
    public final int maxX;
    public final int maxY;
    public final int zoom;

    public TileGridBounds(final int minX, final int minY, final int maxX, final int maxY, final int zoom) {
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
        this.zoom = zoom;
    }

    @Override
    public final boolean equals(final Object obj) {
        if (!(obj instanceof TileGridBounds)) {
            return false;
        }
        final TileGridBounds b = (TileGridBounds)obj;
        // Two bounds are equal only if zoom also matches; the same ranges at different zooms are
        // different.
        return minX == b.minX && minY == b.minY && maxX == b.maxX && maxY == b.maxY && zoom == b.zoom;
    }

    @Override
    public final int hashCode() {
        // Folds all five fields with multiplier 31, consistent with equals; int overflow just
        // wraps.
        return (((minX * 31 + minY) * 31 + maxX) * 31 + maxY) * 31 + zoom;
    }
}

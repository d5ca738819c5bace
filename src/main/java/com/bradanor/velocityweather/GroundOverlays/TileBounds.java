/*
 * Immutable value holding a rectangle of long coordinates, optionally with an array of
 * CachedAlertPolygon descriptors and a serial number.
 */
package com.bradanor.velocityweather.GroundOverlays;

final class TileBounds {
    public final long minX;
    public final long minY;
    public final long maxX;
    public final long maxY;
    public final CachedAlertPolygon[] descriptors;
    public final long serial;

    /**
     * Sets only the lower corner; the upper corner and serial stay 0 and descriptors is null.
     */
    public TileBounds(final long minX, final long minY) {
        this.minX = minX;
        this.minY = minY;
        this.maxX = 0L;
        this.maxY = 0L;
        this.descriptors = null;
        this.serial = 0L;
    }

    public TileBounds(final long minX, final long minY, final long maxX, final long maxY) {
        // Same rectangle with no descriptors and serial 0.
        this(minX, minY, maxX, maxY, null, 0L);
    }

    public TileBounds(final long minX, final long minY, final long maxX, final long maxY, final CachedAlertPolygon[] descriptors, final long serial) {
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
        this.descriptors = descriptors;
        this.serial = serial;
    }
}

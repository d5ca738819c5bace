/*
 * An immutable record of one frame's times: a primary valid time and timestamp, an optional
 * secondary pair, and optional alert polygons with their alertKey. The shorter constructors fill
 * the parts they do not take with 0 or null.
 */
package com.bradanor.velocityweather.GroundOverlays;

final class TileFrame {
    public final long validTime;
    public final long timestamp;
    public final long secondaryValidTime;
    public final long secondaryTimestamp;
    /**
     * May be null; readers must check before iterating.
     */
    public final CachedAlertPolygon[] polys;
    public final long alertKey;

    /**
     * Leaves secondaryValidTime and secondaryTimestamp at 0, polys null and alertKey 0.
     */
    public TileFrame(final long validTime, final long timestamp) {
        this.validTime = validTime;
        this.timestamp = timestamp;
        this.secondaryValidTime = 0L;
        this.secondaryTimestamp = 0L;
        this.polys = null;
        this.alertKey = 0L;
    }

    /**
     * Has no polys and alertKey 0.
     */
    public TileFrame(final long validTime, final long timestamp, final long secondaryValidTime, final long secondaryTimestamp) {
        // Delegates to the full constructor, so all three constructors set every final field.
        this(validTime, timestamp, secondaryValidTime, secondaryTimestamp, null, 0L);
    }

    public TileFrame(final long validTime, final long timestamp, final long secondaryValidTime, final long secondaryTimestamp, final CachedAlertPolygon[] polys, final long alertKey) {
        this.validTime = validTime;
        this.timestamp = timestamp;
        this.secondaryValidTime = secondaryValidTime;
        this.secondaryTimestamp = secondaryTimestamp;
        // Stores the caller's array reference, so later changes to that array show through this
        // frame.
        this.polys = polys;
        this.alertKey = alertKey;
    }
}

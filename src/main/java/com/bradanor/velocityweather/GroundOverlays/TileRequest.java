/*
 * Immutable description of one tile fetch; its layer and version are checked against the
 * controller's to drop stale results.
 */
package com.bradanor.velocityweather.GroundOverlays;

final class TileRequest {
    public final ProductInstanceKey layer;
    public final TileKey key;
    public final long version;
    public final long stamp;

    public TileRequest(final ProductInstanceKey layer, final TileKey key, final long version, final long stamp) {
        this.layer = layer;
        this.key = key;
        this.version = version;
        this.stamp = stamp;
    }
}

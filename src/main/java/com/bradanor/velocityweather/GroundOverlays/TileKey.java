/*
 * Immutable address of a tile by zoom, column and row, used as a key in hash-based and sorted
 * maps; equality and ordering use all three fields, and sorting groups keys by zoom, then column,
 * then row.
 */
package com.bradanor.velocityweather.GroundOverlays;

import java.util.Locale;

final class TileKey implements Comparable<TileKey> {
    public final int zoom;
    public final int tileX;
    public final int tileY;

    public TileKey(final int zoom, final int tileX, final int tileY) {
        this.zoom = zoom;
        this.tileX = tileX;
        this.tileY = tileY;
    }

    @Override
    public final boolean equals(final Object obj) {
        if (obj instanceof TileKey) {
            final TileKey tileKey = (TileKey)obj;
            return zoom == tileKey.zoom && tileX == tileKey.tileX && tileY == tileKey.tileY;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return zoom ^ tileX ^ tileY;
    }

    @Override
    public final String toString() {
        // Locale.US keeps the digits ASCII whatever the device locale.
        return String.format(Locale.US, "( %1$d, %2$d, %3$d )", zoom, tileX, tileY);
    }

    @Override
    public final int compareTo(final TileKey tileKey) {
        return zoom == tileKey.zoom ? tileX == tileKey.tileX ? tileY - tileKey.tileY : tileX - tileKey.tileX : zoom - tileKey.zoom;
    }
}

/*
 * Int constants for a tile holder's life cycle, kept in a class that cannot be instantiated.
 */
package com.bradanor.velocityweather.GroundOverlays;

/**
 * States of a tile holder. A new holder is missing its tile, so it is queued like any other.
 */
final class TileState {
    public static final int MISSING = 0;
    /**
     * An alias rather than a separate value, so a state test against MISSING also catches new
     * holders.
     */
    public static final int INITIAL = MISSING;
    public static final int REQUESTED = 1;
    public static final int FAILED = 2;
    public static final int ADDED = 3;
    public static final int SHOWN = 4;

    private TileState() {
    }
}

package com.bradanor.velocityweather.GroundOverlays;

import com.bradanor.webapi.Util;

/**
 * Makes fetchers for the manager's cache. recycle does nothing, so a fetcher keeps its last
 * controller until setController is called.
 */
final class TileFetcherFactory implements Util.Factory {
    final TileManager manager;
    private TileFetcherFactory(final TileManager manager) {
        this.manager = manager;
    }

    // Package-level entry point; the byte argument only selects this constructor
    TileFetcherFactory(final TileManager manager, final byte marker) {
        this(manager);
    }

    @Override public final Object create() {
        return new TileFetcher(manager, (byte) 0);
    }

    @Override public final void recycle(final Object o) {}
}

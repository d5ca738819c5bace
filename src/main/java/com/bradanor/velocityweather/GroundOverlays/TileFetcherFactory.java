/*
 * Creates TileFetcher instances sharing one TileManager; recycle does nothing, so a reused fetcher
 * keeps its previous controller until setController.
 */
package com.bradanor.velocityweather.GroundOverlays;

import com.bradanor.webapi.Util;

final class TileFetcherFactory implements Util.Factory {
    final TileManager manager;
    TileFetcherFactory(final TileManager manager) {
        this.manager = manager;
    }

    @Override public final Object create() {
        return new TileFetcher(manager);
    }

    @Override public final void recycle(final Object o) {}
}

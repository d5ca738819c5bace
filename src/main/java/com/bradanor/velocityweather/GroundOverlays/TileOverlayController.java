/*
 * Keeps one layer's Google Maps ground overlays in step with a tile-grid viewport and a data
 * version. requestMissingTiles queues MISSING tiles and starts TileFetcher workers, which take
 * work from nextRequest and report through onTileLoaded or scheduleRetry; failures are retried two
 * seconds later. Tiles of the version on screen go into primary overlays and are revealed by
 * addTileOverlay, while a newer version fills secondary overlays that applyPending swaps in once
 * the pending count reaches zero. The tile map and counters change only under this object's
 * monitor, since fetcher threads and the handler both call in.
 */
package com.bradanor.velocityweather.GroundOverlays;

import android.graphics.Bitmap;
import android.util.Log;

import com.bradanor.webapi.BaronWebConnector;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;

final class TileOverlayController {
    /**
     * Holders for every tracked tile, possibly at several zooms; the TreeMap orders them by zoom,
     * then column, then row.
     */
    private final TreeMap<TileKey, TileOverlayHolder> tiles;
    /**
     * FIFO of keys waiting to be fetched; requestMissingTiles rebuilds it and nextRequest takes
     * from the front, skipping keys that have left the viewport.
     */
    private final LinkedList<TileKey> pendingKeys;
    final TileManager manager;
    /**
     * complete is set only by markComplete and never cleared; once set, nextRequest hands out
     * nothing. refreshScheduled keeps at most one retry refresh posted. paused starts true, so no
     * request is handed out before resume.
     */
    private boolean complete, refreshScheduled, paused;
    /**
     * Posted by scheduleRetry; it runs on the manager's handler and takes the monitor because
     * fetcher threads change the same state.
     */
    private final Runnable refreshTask = new Runnable() {
        @Override public final void run() {
            synchronized (TileOverlayController.this) {
                refreshScheduled = false;
                restartPending();
            }
        }
    };
    /**
     * Set only through setViewport, which requires a layer, and cleared together with the layer in
     * clear, so a non-null viewport implies a non-null layer; requestMissingTiles relies on this
     * when it logs layer.name.
     */
    private TileGridBounds viewport = null;
    /**
     * version is the data version being requested; for non-MAPS targets nothing is requested while
     * it is 0. origin is copied into every TileRequest as its stamp.
     */
    long origin = 0L, version = 0L;
    /**
     * Version whose tiles sit in primary overlays; 0 means nothing is shown yet.
     */
    private long shownVersion = 0L;
    /**
     * pendingCount counts viewport tiles that are neither ADDED nor SHOWN, missingCount those
     * without loaded set, and inFlight the fetchers started and not yet handed a null request.
     */
    private int pendingCount = 0, missingCount = 0, inFlight;
    private ProductInstanceKey layer = null;
    private float zIndex, alpha, fadeProgress;
    /**
     * Set when pendingCount reaches zero while a newer version loads into secondary overlays;
     * cleared by updateVersion.
     */
    private boolean ready = false;

    public TileOverlayController(final TileManager manager, final float zIndex) {
        this.manager = manager;
        this.tiles = new TreeMap<>();
        this.pendingKeys = new LinkedList<>();
        this.complete = false;
        this.refreshScheduled = false;
        this.paused = true;
        this.zIndex = zIndex;
    }

    public final void setZIndex(final float zIndex) {
        this.zIndex = zIndex;
    }

    /**
     * clear also resets the viewport and version, so after a layer change setViewport and, for
     * non-MAPS targets, updateVersion must be called again before anything is requested.
     */
    public synchronized void setLayer(final ProductInstanceKey layer, final float alpha) {
        clear();
        this.layer = layer;
        this.alpha = alpha;
        this.fadeProgress = 0.0f;
        this.origin = 0L;
    }

    public synchronized ProductInstanceKey getLayer() {
        return this.layer;
    }

    public float getFadeProgress() {
        return this.fadeProgress;
    }

    /**
     * With the viewport null, updateVisibility drops every holder and its overlays. complete and
     * paused are left unchanged.
     */
    public synchronized void clear() {
        this.pendingKeys.clear();
        this.layer = null;
        this.viewport = null;
        this.version = 0L;
        this.origin = 0L;
        this.shownVersion = 0L;
        this.updateVisibility();
        if (this.refreshScheduled) {
            this.manager.handler.removeCallbacks(this.refreshTask);
            this.refreshScheduled = false;
        }
    }

    /**
     * Ignored while no layer is set; a viewport equal to the current one is skipped so the queue
     * and counts are not rebuilt.
     */
    public synchronized void setViewport(final TileGridBounds viewport) {
        if (this.layer != null && (viewport == null || !viewport.equals(this.viewport))) {
            this.viewport = viewport;
            this.requestMissingTiles();
        }
    }

    /**
     * Only a changed version has any effect; the origin passed with an unchanged version is
     * ignored.
     */
    public synchronized void updateVersion(final long version, final long origin) {
        if (version != this.version) {
            this.version = version;
            this.origin = origin;
            this.ready = false;
            // Every holder goes back to MISSING so the new version is fetched; primary overlays of
            // the shown version stay on screen until applyPending replaces them.
            for (final TileOverlayHolder tileOverlayHolder : this.tiles.values()) {
                tileOverlayHolder.state = TileState.MISSING;
                // When switching back to the version already on screen, a holder with loaded set
                // keeps its primary overlay and stays SHOWN. Any other primary overlay is dropped.
                if (version == this.shownVersion && tileOverlayHolder.primaryOverlay != null) {
                    if (tileOverlayHolder.loaded) {
                        tileOverlayHolder.state = TileState.SHOWN;
                    }
                    else {
                        tileOverlayHolder.primaryOverlay.remove();
                        tileOverlayHolder.primaryOverlay = null;
                    }
                }
                // A secondary overlay holds a version that is no longer wanted, so it is
                // discarded.
                if (tileOverlayHolder.secondaryOverlay != null) {
                    tileOverlayHolder.secondaryOverlay.remove();
                    tileOverlayHolder.secondaryOverlay = null;
                }
            }
            // With nothing shown yet the new version becomes the shown one, so its tiles go
            // straight into primary overlays with no swap.
            if (this.shownVersion == 0L) {
                this.shownVersion = this.version;
            }
            this.requestMissingTiles();
        }
    }

    private void requestMissingTiles() {
        if (this.viewport == null || (this.manager.targetServer != BaronWebConnector.TargetServer.MAPS && this.version == 0L)) {
            return;
        }
        // Placeholder links and their counts are rebuilt on each call, so an ancestor keeps
        // waitingChildren only for tiles in the current viewport.
        for (final TileOverlayHolder holder : this.tiles.values()) {
            holder.pending = null;
            holder.waitingChildren = 0;
        }
        this.pendingKeys.clear();
        this.missingCount = (this.pendingCount = 0);
        // Number of columns at this zoom; e.g. at zoom 3 it is 8, so column -1 is stored as 7.
        final int gridSize = 1 << this.viewport.zoom;
        Log.d("BaronWx:Tiles", String.format("(%1$s) Requesting tiles", this.layer.name));
        if (this.viewport != null) {
            for (int i = this.viewport.minY; i <= this.viewport.maxY; ++i) {
                for (int j = this.viewport.minX; j <= this.viewport.maxX; ++j) {
                    // Negative columns wrap around to the other side of the world
                    final TileKey tileKey = new TileKey(this.viewport.zoom, (j >= 0) ? j : (j + gridSize), i);
                    TileOverlayHolder tileOverlayHolder = this.tiles.get(tileKey);
                    if (tileOverlayHolder == null) {
                        this.tiles.put(tileKey, tileOverlayHolder = new TileOverlayHolder(this.manager));
                    }
                    // Only MISSING tiles are queued; REQUESTED ones are already with a fetcher and
                    // FAILED ones wait for restartPending.
                    if (tileOverlayHolder.state == TileState.MISSING) {
                        this.pendingKeys.add(tileKey);
                        // A fetcher is started only while inFlight is below manager.loadPriority;
                        // each one drains pendingKeys until nextRequest returns null, so extra
                        // keys need no extra thread. With no executor the keys just stay queued.
                        if (this.manager.executor != null && this.inFlight < this.manager.loadPriority) {
                            ++this.inFlight;
                            final TileFetcher fetcher = this.manager.tileCache.get();
                            fetcher.setController(this);
                            try {
                                this.manager.executor.execute(fetcher);
                            }
                            catch (Exception | Error ex) {
                                Log.e("BaronWx:Tiles", ex.getMessage(), ex);
                            }
                        }
                    }
                    if (tileOverlayHolder.state != TileState.ADDED && tileOverlayHolder.state != TileState.SHOWN) {
                        ++this.pendingCount;
                    }
                    // A loaded tile still has a primary overlay on screen, possibly of an older
                    // version, so it is not counted missing and needs no placeholder.
                    if (tileOverlayHolder.loaded) {
                        continue;
                    }
                    ++this.missingCount;
                    // Link the tile to a shown ancestor up to two levels above that covers it meanwhile
                    TileKey key = tileKey;
                    // waitingChildren counts the children waiting on an ancestor. If both the parent
                    // and the grandparent have loaded set, pending ends up pointing at the
                    // grandparent, but both counts are raised.
                    for (int k = 0; k < 2; ++k) {
                        key = TileManager.parentKey(key);
                        final TileOverlayHolder ancestor = this.tiles.get(key);
                        if (ancestor != null && ancestor.loaded) {
                            ++ancestor.waitingChildren;
                            tileOverlayHolder.pending = key;
                        }
                    }
                }
            }
        }
        Log.d("BaronWx:Tiles", String.format("(%1$s) %2$d tiles missing", this.layer.name, this.missingCount));
        // Wakes any thread waiting on this controller's monitor.
        if (!this.pendingKeys.isEmpty()) {
            this.notifyAll();
        }
        // Drops holders the new viewport no longer needs, then the manager is told to refresh its
        // loader state.
        this.updateVisibility();
        this.manager.updateLoaderState();
    }

    // A tile stays if it lies near the viewport scaled to its zoom and no ancestor down to the viewport zoom is shown
    private boolean isNeeded(final TileKey tileKey) {
        // Only updateVisibility calls this, for tiles at the viewport zoom or one finer, so
        // zoomDelta is 0 or 1. Example: viewport zoom 3 with columns 2..3 and a tile at zoom 4
        // gives scale 2 and columns 4..7, so with the margin of 2 columns 2..9 are accepted.
        final int zoomDelta = tileKey.zoom - this.viewport.zoom;
        if (zoomDelta <= 2) {
            final int scale = 1 << zoomDelta;
            final int minX = this.viewport.minX * scale;
            final int maxX = (this.viewport.maxX + 1) * scale - 1;
            final int minY = this.viewport.minY;
            final int maxY = scale * (1 + this.viewport.maxY) - 1;
            final int gridSize = 1 << tileKey.zoom;
            // Shifts the column back by one world width so a tile stored with a wrapped column
            // still matches a viewport with negative columns.
            final int wrappedX = tileKey.tileX - gridSize;
            boolean inColumns;
            if (tileKey.tileX >= minX - 2 && tileKey.tileX <= maxX + 2) {
                inColumns = true;
            }
            else {
                inColumns = false;
                if (wrappedX >= minX - 2) {
                    inColumns = false;
                    if (wrappedX <= maxX + 2) {
                        inColumns = true;
                    }
                }
            }
            boolean needed = false;
            if (inColumns) {
                boolean inRows = true;
                // Rows get the same margin of 2 tiles.
                if (tileKey.tileY < minY - 2 || tileKey.tileY > maxY + 2) {
                    inRows = false;
                }
                needed = inRows;
                if (inRows) {
                    // Checks ancestors from zoom-1 down to the viewport zoom. If one of them has
                    // loaded set, it already covers this tile. A difference of 0 checks nothing.
                    int levelsLeft = zoomDelta - 1;
                    TileKey parentKey = tileKey;
                    while (true) {
                        needed = inRows;
                        if (levelsLeft < 0) {
                            break;
                        }
                        final TileKey ancestorKey = TileManager.parentKey(parentKey);
                        final TileOverlayHolder ancestor = this.tiles.get(ancestorKey);
                        if (ancestor != null && ancestor.loaded) {
                            needed = false;
                            break;
                        }
                        --levelsLeft;
                        parentKey = ancestorKey;
                    }
                }
            }
            return needed;
        }
        return false;
    }

    /**
     * Only tiles at exactly the viewport zoom count. Example: at zoom 2 a viewport with columns
     * -1..1 contains stored column 3, because 3 - 4 = -1.
     */
    private boolean isInViewport(final TileKey tileKey) {
        boolean inColumns = false;
        if (tileKey.zoom == this.viewport.zoom) {
            final int wrappedX = tileKey.tileX - (1 << tileKey.zoom);
            if ((tileKey.tileX >= this.viewport.minX && tileKey.tileX <= this.viewport.maxX) || (wrappedX >= this.viewport.minX && wrappedX <= this.viewport.maxX)) {
                inColumns = true;
            }
            if (inColumns) {
                if (tileKey.tileY >= this.viewport.minY) {
                    if (tileKey.tileY <= this.viewport.maxY) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private synchronized void updateVisibility() {
        final Iterator<Map.Entry<TileKey, TileOverlayHolder>> iterator = this.tiles.entrySet().iterator();
        while (iterator.hasNext()) {
            final Map.Entry<TileKey, TileOverlayHolder> entry = iterator.next();
            final TileKey tileKey = entry.getKey();
            final TileOverlayHolder tileOverlayHolder = entry.getValue();
            boolean remove;
            // With no viewport every holder is dropped, which is how clear empties the map.
            if (this.viewport == null) {
                remove = true;
            }
            else if (tileKey.zoom < this.viewport.zoom - 2 || tileKey.zoom > this.viewport.zoom + 1) {
                // Only zooms from two coarser to one finer than the viewport are kept; e.g. at
                // viewport zoom 5, zooms 3 to 6.
                remove = true;
            }
            else if (tileKey.zoom < this.viewport.zoom) {
                // A coarser tile survives only as a loaded placeholder that some missing viewport
                // tile still links to.
                remove = true;
                if (tileOverlayHolder.loaded) {
                    remove = true;
                    if (tileOverlayHolder.waitingChildren != 0) {
                        // The overlay is visible only when no loaded ancestor already covers it.
                        // Holders with loaded set are assumed to have a primary overlay.
                        tileOverlayHolder.primaryOverlay.setVisible(!this.hasLoadedAncestor(tileKey));
                        remove = false;
                    }
                }
            }
            else if (tileKey.zoom == this.viewport.zoom) {
                // A tile at the viewport zoom stays while within the margin of isNeeded; a loaded
                // one is hidden while a loaded ancestor still covers it.
                if (!this.isNeeded(tileKey)) {
                    remove = true;
                }
                else {
                    remove = false;
                    if (tileOverlayHolder.loaded) {
                        tileOverlayHolder.primaryOverlay.setVisible(!this.hasLoadedAncestor(tileKey));
                    }
                }
            }
            else {
                // Tiles are created only at the viewport zoom, so a finer one remains from an
                // earlier viewport; it stays only while loaded, near the viewport and not covered
                // by a loaded ancestor.
                remove = true;
                if (tileOverlayHolder.loaded) {
                    remove = true;
                    if (this.isNeeded(tileKey)) {
                        remove = true;
                        if (!this.hasLoadedAncestor(tileKey)) {
                            tileOverlayHolder.primaryOverlay.setVisible(true);
                            remove = false;
                        }
                    }
                }
            }
            if (remove) {
                tileOverlayHolder.removeOverlays();
                iterator.remove();
            }
        }
    }

    /**
     * Fetchers stop at their next nextRequest call, which then returns null.
     */
    public synchronized void markComplete() {
        this.complete = true;
        this.notifyAll();
    }

    /**
     * Running fetchers exit at their next nextRequest; queued keys and tile states are kept.
     */
    public synchronized void pause() {
        this.paused = true;
    }

    /**
     * restartPending turns FAILED tiles back into MISSING and rebuilds the queue, starting
     * fetchers again.
     */
    public synchronized void resume() {
        this.paused = false;
        this.restartPending();
    }

    /**
     * Keys that left the viewport, or whose holder was removed after queuing, are skipped. The
     * request carries the current layer, version and origin so onTileLoaded can discard it if
     * these change meanwhile.
     */
    public synchronized TileRequest nextRequest() {
        while (!this.complete && !this.paused && !this.pendingKeys.isEmpty()) {
            final TileKey tileKey = this.pendingKeys.removeFirst();
            if (!this.isInViewport(tileKey)) {
                continue;
            }
            final TileOverlayHolder tileOverlayHolder = this.tiles.get(tileKey);
            if (tileOverlayHolder != null) {
                tileOverlayHolder.state = TileState.REQUESTED;
                return new TileRequest(this.layer, tileKey, this.version, this.origin);
            }
        }
        // Each null return ends one fetcher, so the in-flight slot taken in requestMissingTiles is
        // released here.
        --this.inFlight;
        return null;
    }

    public synchronized void restartPending() {
        for (final TileKey tileKey : this.tiles.keySet()) {
            final TileOverlayHolder tileOverlayHolder = this.tiles.get(tileKey);
            if (tileOverlayHolder.state == TileState.FAILED) {
                tileOverlayHolder.state = TileState.MISSING;
            }
        }
        // Failed tiles are reset even while paused or complete, so the next requestMissingTiles
        // picks them up.
        if (!this.paused && !this.complete) {
            this.requestMissingTiles();
        }
    }

    public synchronized void scheduleRetry(final TileRequest tileRequest) {
        // A request for an earlier layer is ignored; the check compares references.
        if (tileRequest.layer != this.layer) {
            return;
        }
        final TileOverlayHolder tileOverlayHolder = this.tiles.get(tileRequest.key);
        if (tileOverlayHolder == null) {
            return;
        }
        // Only a tile still marked REQUESTED is failed, so one reset in the meantime keeps its
        // state. Many failures share a single refresh posted 2000 ms later.
        if (tileOverlayHolder.state == TileState.REQUESTED) {
            tileOverlayHolder.state = TileState.FAILED;
            if (!this.refreshScheduled) {
                this.refreshScheduled = true;
                this.manager.handler.postDelayed(this.refreshTask, 2000L);
            }
        }
    }

    /**
     * Walks the 2x2 block at anchorKey(tileKey). A holder with loaded set is made visible again.
     * Otherwise the walk goes down into that key's block, but only while its zoom is below the
     * viewport zoom.
     */
    private void showParentTiles(final TileKey tileKey) {
        final TileKey anchorKey = TileManager.anchorKey(tileKey);
        final int tileX = anchorKey.tileX;
        int tileY = anchorKey.tileY;
        final int maxX = tileX + 1;
        final int maxY = tileY + 1;

        for (; tileY <= maxY; tileY++) {
            for (int i = tileX; i <= maxX; i++) {
                final TileKey childKey = new TileKey(anchorKey.zoom, i, tileY);
                final TileOverlayHolder tileOverlayHolder = this.tiles.get(childKey);
                if (tileOverlayHolder != null && tileOverlayHolder.loaded) {
                    Log.d("BaronWx:Tiles", String.format("Cleared %1$d, %2$d, %3$d", childKey.zoom, childKey.tileX, childKey.tileY));
                    tileOverlayHolder.primaryOverlay.setVisible(true);
                }
                else if (childKey.zoom < this.viewport.zoom) {
                    // Reads viewport.zoom, so it relies on addTileOverlay having checked for a
                    // null viewport first.
                    this.showParentTiles(childKey);
                }
            }
        }
    }

    private boolean hasLoadedAncestor(final TileKey key) {
        // Looks at most two zooms above the viewport zoom, clamped at 0. Example: viewport zoom 5
        // and a key at zoom 6 checks zooms 5, 4 and 3; viewport zoom 1 checks only zoom 0.
        int minZoom = this.viewport.zoom - 2;
        if (minZoom < 0) {
            minZoom = 0;
        }
        TileKey parentKey = key;
        for (int i = key.zoom - 1; i >= minZoom; --i) {
            parentKey = TileManager.parentKey(parentKey);
            final TileOverlayHolder tileOverlayHolder = this.tiles.get(parentKey);
            if (tileOverlayHolder != null && tileOverlayHolder.loaded) {
                return true;
            }
        }
        return false;
    }

    /**
     * TileFetcher posts this to the manager's handler.
     */
    synchronized void onTileLoaded(final TileRequest tileRequest, final Bitmap bitmap, final LatLngBounds latLngBounds) {
        if (bitmap == null) {
            return;
        }
        try {
            final TileKey key = tileRequest.key;
            // For non-MAPS targets a result for another version or layer is stale and dropped.
            if (this.manager.targetServer != BaronWebConnector.TargetServer.MAPS) {
                if (tileRequest.version != this.version) {
                    return;
                }
                if (tileRequest.layer != this.layer) {
                    return;
                }
            }
            final TileOverlayHolder tileOverlayHolder = this.tiles.get(key);
            if (tileOverlayHolder == null) {
                return;
            }
            // Only a tile still marked REQUESTED is taken; one reset by updateVersion is dropped.
            if (tileOverlayHolder.state != TileState.REQUESTED) {
                return;
            }
            // A tile that left the view, or arrives with no map, goes back to MISSING so the next
            // requestMissingTiles queues it again.
            if (this.viewport == null || this.manager.map == null || !this.isInViewport(key)) {
                tileOverlayHolder.state = TileState.MISSING;
                return;
            }
            // While a newer version loads, the tile fills the secondary slot, otherwise the
            // primary slot; an occupied target slot drops the result.
            if (this.version != this.shownVersion) {
                if (tileOverlayHolder.secondaryOverlay != null) {
                    return;
                }
            }
            else if (tileOverlayHolder.primaryOverlay != null) {
                return;
            }
            tileOverlayHolder.state = TileState.ADDED;
            // Added almost fully transparent; the real transparency is applied once the tile is shown
            final GroundOverlay overlay = this.manager.map.addGroundOverlay(new GroundOverlayOptions().positionFromBounds(latLngBounds).image(BitmapDescriptorFactory.fromBitmap(bitmap)).zIndex(this.zIndex).transparency(0.99f).visible(true));
            // When this reaches zero for a new version, ready is set and the manager is asked, 200
            // ms later, to advance the display.
            --this.pendingCount;
            if (this.version != this.shownVersion) {
                tileOverlayHolder.secondaryOverlay = overlay;
                if (this.pendingCount <= 0) {
                    this.ready = true;
                    this.manager.handler.postDelayed(new Runnable() {
                        @Override public final void run() {
                            manager.advanceDisplayIfReady();
                        }
                    }, 200L);
                }
            }
            else {
                if (tileOverlayHolder.primaryOverlay != null) {
                    overlay.remove();
                    return;
                }
                tileOverlayHolder.primaryOverlay = overlay;
                // The overlay gets its real transparency and loaded flag in addTileOverlay 200 ms
                // later.
                this.manager.handler.postDelayed(new Runnable() {
                    @Override public final void run() { addTileOverlay(key); }
                }, 200L);
            }
            this.manager.updateLoaderState();
        }
        finally {
            // Runs on every path past the null check, including the early returns inside the try.
            bitmap.recycle();
        }
    }

    synchronized void addTileOverlay(final TileKey key) {
        final TileOverlayHolder tileOverlayHolder = this.tiles.get(key);
        // A version change or removal during the 200 ms gap makes this a no-op.
        if (tileOverlayHolder == null || tileOverlayHolder.state != TileState.ADDED || tileOverlayHolder.primaryOverlay == null) {
            return;
        }
        // A tile that left the viewport in the gap loses its overlay and goes back to MISSING.
        if (this.viewport == null || !this.isInViewport(key)) {
            tileOverlayHolder.primaryOverlay.remove();
            tileOverlayHolder.primaryOverlay = null;
            tileOverlayHolder.state = TileState.MISSING;
            return;
        }
        final boolean hasLoadedAncestor = this.hasLoadedAncestor(key);
        // Hidden while a loaded ancestor still acts as placeholder, so the coarse tile keeps
        // covering the area.
        tileOverlayHolder.primaryOverlay.setVisible(!hasLoadedAncestor);
        // Transparency is 1 - alpha; e.g. alpha 0.7 gives 0.3.
        tileOverlayHolder.primaryOverlay.setTransparency(1.0f - this.alpha);
        tileOverlayHolder.loaded = true;
        tileOverlayHolder.state = TileState.SHOWN;
        --this.missingCount;
        // When the last child linked to a placeholder arrives, the placeholder is removed and
        // showParentTiles reveals the loaded tiles it was hiding.
        if (tileOverlayHolder.pending != null) {
            final TileKey pending = tileOverlayHolder.pending;
            final TileOverlayHolder pendingHolder = this.tiles.get(pending);
            if (pendingHolder != null) {
                --pendingHolder.waitingChildren;
                if (pendingHolder.waitingChildren == 0) {
                    pendingHolder.removeOverlays();
                    this.tiles.remove(pending);
                    this.showParentTiles(pending);
                }
            }
            tileOverlayHolder.pending = null;
        }
        final TileKey anchorKey = TileManager.anchorKey(key);
        int tileY = anchorKey.tileY;
        for (int i = 0; i < 2; ++i, ++tileY) {
            int tileX = anchorKey.tileX;
            for (int j = 0; j < 2; ++j, ++tileX) {
                final TileKey tileKey = new TileKey(anchorKey.zoom, tileX, tileY);
                final TileOverlayHolder childHolder = this.tiles.get(tileKey);
                if (childHolder != null) {
                    childHolder.removeOverlays();
                    this.tiles.remove(tileKey);
                }
            }
        }
        Log.d("BaronWx:Tiles", String.format("(%1$s) Added: %2$d, %3$d, %4$d [%5$s]", this.layer.name, key.zoom, key.tileX, key.tileY, hasLoadedAncestor ? "blocked" : "visible"));
        this.manager.updateLoaderState();
    }

    /**
     * True when there is nothing to swap, or when every tile of the new version has a secondary
     * overlay.
     */
    public synchronized boolean isReady() {
        return this.viewport == null || this.version == this.shownVersion || this.ready;
    }

    /**
     * Swaps in the new version. Tiles outside the viewport are dropped. A secondary overlay
     * replaces the primary one and is shown. A tile with no secondary overlay loses its primary
     * one and has loaded cleared.
     */
    public synchronized void applyPending() {
        // Proceeds only when a different version is loading and ready is set; afterwards isSettled
        // is true.
        if (this.viewport == null || this.version == this.shownVersion || !this.ready) {
            return;
        }
        final Iterator<Map.Entry<TileKey, TileOverlayHolder>> iterator = this.tiles.entrySet().iterator();
        while (iterator.hasNext()) {
            final Map.Entry<TileKey, TileOverlayHolder> entry = iterator.next();
            final TileKey tileKey = entry.getKey();
            final TileOverlayHolder tileOverlayHolder = entry.getValue();
            if (!this.isInViewport(tileKey)) {
                tileOverlayHolder.removeOverlays();
                iterator.remove();
            }
            else {
                // The old primary overlay is removed in both branches below, whether replaced or
                // dropped.
                if (tileOverlayHolder.primaryOverlay != null) {
                    tileOverlayHolder.primaryOverlay.remove();
                }
                if (tileOverlayHolder.secondaryOverlay != null) {
                    // A tile without loaded was counted in missingCount, so gaining imagery here
                    // lowers it.
                    if (!tileOverlayHolder.loaded) {
                        --this.missingCount;
                    }
                    tileOverlayHolder.primaryOverlay = tileOverlayHolder.secondaryOverlay;
                    tileOverlayHolder.secondaryOverlay = null;
                    tileOverlayHolder.primaryOverlay.setVisible(true);
                    tileOverlayHolder.primaryOverlay.setTransparency(1.0f - this.alpha);
                    tileOverlayHolder.loaded = true;
                    tileOverlayHolder.state = TileState.SHOWN;
                }
                else {
                    tileOverlayHolder.loaded = false;
                    tileOverlayHolder.primaryOverlay = null;
                }
            }
        }
        this.shownVersion = this.version;
    }

    /**
     * Only SHOWN tiles change now; ADDED ones read the new alpha in addTileOverlay, secondaries in
     * applyPending.
     */
    public synchronized void setAlpha(final float alpha) {
        this.alpha = alpha;
        for (final TileOverlayHolder tileOverlayHolder : this.tiles.values()) {
            if (tileOverlayHolder.state == TileState.SHOWN && tileOverlayHolder.primaryOverlay != null) {
                tileOverlayHolder.primaryOverlay.setTransparency(1.0f - this.alpha);
            }
        }
    }

    /**
     * Unlike isReady, ignores ready: true only once the loading version is the one on screen.
     */
    public synchronized boolean isSettled() {
        return this.viewport == null || this.shownVersion == this.version;
    }

    /**
     * LOADING takes precedence, so a new version counts as ADVANCING only once no viewport tile is
     * missing.
     */
    public synchronized TileManager.TileLoaderState getState() {
        if (this.missingCount > 0) {
            if (this.layer != null) {
                Log.d("BaronWx:Tiles", String.format("(%1$s) Waiting for %2$d tiles", this.layer.name, this.missingCount));
            }
            return TileManager.TileLoaderState.LOADING;
        }
        if (this.viewport != null && this.version != this.shownVersion) {
            return TileManager.TileLoaderState.ADVANCING;
        }
        return TileManager.TileLoaderState.IDLE;
    }
}

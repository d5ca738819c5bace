/*
 * Worker body that fetches, decodes and hands back map tiles for one TileOverlayController. run
 * loops on nextRequest until it returns null, loads each tile's bytes through
 * TileManager.loadTile, decodes them to a Bitmap and works out the tile's geographic bounds from
 * GlobalMercator corners. A good tile is passed to onTileLoaded on the manager's handler, while an
 * I/O error, a null load or an undecodable image goes to scheduleRetry instead. setController must
 * be called before run, because the controller field starts null and run uses it without a check.
 */
package com.bradanor.velocityweather.GroundOverlays;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.bradanor.webapi.BaronWebConnector;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.IOException;

final class TileFetcher implements Runnable {
    final TileManager manager;
    private TileOverlayController controller;

    TileFetcher(final TileManager manager) {
        this.manager = manager;
        this.controller = null;
    }

    public final void setController(final TileOverlayController controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        while (true) {
            // A null request means this fetcher's work is over and its in-flight slot has already
            // been released, so the loop ends.
            final TileRequest nextRequest = this.controller.nextRequest();
            if (nextRequest == null) {
                break;
            }
            final TileKey key = nextRequest.key;
            // Stays null when loadTile throws, so an IOException falls through to the same retry
            // path as a null load.
            byte[] blob = null;
            try {
                Log.d("BaronWx:Tiles", String.format("(%1$s) fetchTile: %2$d, %3$d, %4$d", nextRequest.layer.name, key.zoom, key.tileX, key.tileY));
                blob = manager.loadTile(nextRequest);
            }
            catch (final IOException ex) {
                Log.e("BaronWx:Tiles", String.format("(%1$s) %2$d, %3$d, %4$d: %5$s", nextRequest.layer.name, key.zoom, key.tileX, key.tileY, ex.getMessage()));
            }
            if (blob == null) {
                Log.e("BaronWx:Tiles", String.format("(%1$s) fetchTile failed: %2$d, %3$d, %4$d", nextRequest.layer.name, key.zoom, key.tileX, key.tileY));
                this.controller.scheduleRetry(nextRequest);
            }
            else {
                Log.d("BaronWx:Tiles", String.format("(%1$s) fetchTile OK: %2$d, %3$d, %4$d", nextRequest.layer.name, key.zoom, key.tileX, key.tileY));
                final BitmapFactory.Options opts = new BitmapFactory.Options();
                // For non-MAPS targets on a manager whose memoryClass is below 64, tiles decode at
                // half width and height, e.g. 256x256 into 128x128.
                if (manager.targetServer != BaronWebConnector.TargetServer.MAPS) {
                    if (manager.memoryClass < 64) {
                        opts.inSampleSize = 2;
                    }
                    opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                }
                final Bitmap bitmap = BitmapFactory.decodeByteArray(blob, 0, blob.length, opts);
                if (bitmap == null) {
                    Log.e("BaronWx:Tiles", String.format("(%1$s) decodeByteArray failed: %2$d, %3$d, %4$d", nextRequest.layer.name, key.zoom, key.tileX, key.tileY));
                    this.controller.scheduleRetry(nextRequest);
                }
                else {
                    final GlobalMercator.LatLon southWest = GlobalMercator.getTileCorner(key.tileX, key.tileY, key.zoom);
                    final GlobalMercator.LatLon northEast = GlobalMercator.getTileCorner(key.tileX + 1, key.tileY + 1, key.zoom);
                    final LatLngBounds bounds = new LatLngBounds(new LatLng(southWest.lat, southWest.lon), new LatLng(northEast.lat, northEast.lon));
                    // Taken as a final local so the posted callback reports to this controller
                    // even if setController repoints the fetcher before the handler runs it.
                    final TileOverlayController controller = this.controller;
                    controller.manager.handler.post(new Runnable() {
                        @Override public final void run() { controller.onTileLoaded(nextRequest, bitmap, bounds); }
                    });
                }
            }
        }
    }
}

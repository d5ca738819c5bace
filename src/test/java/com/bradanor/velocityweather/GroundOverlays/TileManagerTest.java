/*
 * Drives a TileManager end to end against StandInServer on a Robolectric map. It waits for four
 * radar frames to load and show, then checks the overlay transparency, the tile kept in
 * tileDatabase and the alert polygons. After that it runs a time lapse, purges an older tile on
 * reload, and finally switches to a forecast product whose frames must be spaced apart. The
 * listener is the only way state reaches the test: it writes the loader state into the static
 * state array and records every displayed frame index, and showsTime reads both. All work runs on
 * Robolectric's paused main looper, so every wait goes through await, which advances that looper's
 * clock.
 */
package com.bradanor.velocityweather.GroundOverlays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;

import com.bradanor.webapi.BaronTextProducts;
import com.bradanor.webapi.BaronWebConnector;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.LatLng;
import com.lanvira.wx.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.server.StandInServer;
import standin.server.TileRoutes;

/**
 * K5: radar tiles fetched from the server, kept in tilecache.db, shown as ground overlays with the
 * alert polygons, stepped through in a time lapse, and older tiles purged; frames spaced as asked.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TileManagerTest {
    /**
     * Product code sent to the server; its String.hashCode is also the product key in every
     * tileDatabase lookup below.
     */
    private static final String PRODUCT = "radar-composite";
    /**
     * One-element array so the listener's anonymous class can write the latest loader state, and
     * static so showsTime can read it. It holds null until the first state change, so showsTime
     * stays false until then.
     */
    private static final TileManager.TileLoaderState[] state = new TileManager.TileLoaderState[1];

    /**
     * Polls done, moving the paused main looper's clock 50 ms per pass so due callbacks run. The
     * 10 ms real sleep gives the loader's background work time to progress; the wait fails after
     * 30 s of wall time.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // idleFor advances the looper clock, so delayed posts such as frame steps become due;
            // a plain idle would only run work that is already due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** True when every tile shown has the colour the server paints the product at that time. */
    private static boolean showsTime(GoogleMap map, View view, long time) {
        List<GroundOverlay> overlays = map.getGroundOverlays();
        // An empty overlay list or a loader that is not IDLE means a frame is still being fetched
        // or drawn, so colours are not checked yet.
        if (overlays.isEmpty() || state[0] != TileManager.TileLoaderState.IDLE) {
            return false;
        }
        // The server paints each tile one solid colour chosen from the product and the formatted
        // time, so pixel (0,0) tells which frame a tile belongs to.
        int color = TileRoutes.color(PRODUCT, BaronTextProducts.xmlDateTimeFormat.format(new Date(time)));
        for (GroundOverlay overlay : overlays) {
            // A tile counts as shown only if it is visible and at most half transparent; the
            // displayed frame is asserted below to have transparency 0.2.
            if (!overlay.isVisible() || overlay.getTransparency() > 0.5f || overlay.getImage().getBitmap(view.getContext()).getPixel(0, 0) != color) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void fetchesCachesShowsAnimatesAndPurgesTiles() throws Exception {
        StandInServer.start();
        // setup takes the activity through create, start and resume, giving the MapView a window
        // to lay out in.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MapView view = new MapView(activity);
        activity.setContentView(view);
        GoogleMap map = view.getMap();
        // Centre and zoom decide which tiles get fetched, so the fixed tile key used in the cache
        // checks below depends on this camera.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(37.0, -95.0), 4f));
        // Layout must give the view a width before the manager computes which tiles it needs.
        await(() -> view.getWidth() > 0);
        // initAuth obtains an app key and shared secret from the server; the TileManager below is
        // built with them.
        BaronWebConnector.Auth auth = new BaronWebConnector(null, new BaronWebConnector.BaronWebApiDetails(activity.getString(R.string.server_id),
                activity.getString(R.string.server_mobile), activity.getString(R.string.server_mobile_secure), activity.getString(R.string.server_g2),
                activity.getString(R.string.server_textproducts), activity.getString(R.string.bsalerts_app_key),
                activity.getString(R.string.bsalerts_shared_secret), "v1", "test"), (level, text) -> { }).initAuth();

        TileManager manager = new TileManager(activity, auth.appKey, auth.sharedSecret);
        List<Integer> shown = new ArrayList<>();

        manager.setTileLoaderStateListener(new TileManager.TileManagerStateListener() {
            @Override
            public void onTileLoaderStateChanged(TileManager.TileLoaderState loaderState) {
                state[0] = loaderState;
            }

            @Override
            public void onDisplayTimeChanged(long timestamp, int frameIndex, int totalFrameCount) {
                // Records every shown frame index in order, so the time lapse wait can see that
                // frame 0 was reached.
                shown.add(frameIndex);
            }
        });
        manager.setMap(map, view, 0, 1f);
        // Asks for four frames; the later call (0, 3, 7200000) asks for three forecast frames two
        // hours apart instead.
        manager.setFrameCounts(4, 0, 0);
        manager.setProducts(PRODUCT, "Standard-Mercator", 0.8f, 0.4f, true);
        manager.resume();
        // frames stays null until the first load finishes; frames[3] is the newest of the four,
        // and it must be the one on screen.
        await(() -> manager.frames != null && showsTime(map, view, manager.frames[3].timestamp));

        TileFrame newest = manager.frames[3];
        assertEquals(4, manager.frames.length);
        GroundOverlay tile = map.getGroundOverlays().get(0);
        // 0.2 equals 1 − 0.8, the first float given to setProducts.
        assertEquals(0.2f, tile.getTransparency(), 1e-6f);
        // The cache key is the product hash, 4, the frame timestamp, then 0, 3 and 9; the newest
        // frame's tile must already be stored by the time it is shown.
        byte[] cached = manager.tileDatabase.getTile(PRODUCT.hashCode(), 4, newest.timestamp, 0, 3, 9);
        assertNotNull(cached);
        Bitmap cachedTile = BitmapFactory.decodeByteArray(cached, 0, cached.length);
        // The stored bytes decode to the same colour the server painted for that time, so the
        // cache holds the right frame's tile.
        assertEquals(TileRoutes.color(PRODUCT, BaronTextProducts.xmlDateTimeFormat.format(new Date(newest.timestamp))), cachedTile.getPixel(0, 0));
        // Fetches the alerts for the newest frame's alertKey time over a fixed box, so their count
        // can be compared with what the manager drew.
        BaronTextProducts.PolygonAlertInfo alerts = manager.webConnector.fetchJson("reports/alert/poly/region.json",
                "n_lat=50.2&s_lat=20&w_lon=-117.7&e_lon=-67.6&from=" + BaronTextProducts.xmlDateTimeFormat.format(new Date(newest.alertKey)),
                BaronTextProducts.PolygonAlertInfo.class);
        // One polygon per alert in the answer; the next assert keeps this from passing with zero
        // on both sides.
        assertEquals(alerts.alert.data.length, map.getPolygons().size());
        assertTrue(map.getPolygons().size() > 0);

        manager.setTimeLapseMode(true);
        // In time lapse mode the manager must step back to frame 0 and show the oldest frame's
        // colour.
        await(() -> shown.contains(0) && showsTime(map, view, manager.frames[0].timestamp));
        manager.setTimeLapseMode(false);
        // Leaving time lapse mode returns the display to the newest frame.
        await(() -> showsTime(map, view, manager.frames[3].timestamp));

        // One hour before the oldest frame, outside the range of frames kept.
        long old = manager.frames[0].timestamp - 3600000;
        // Stores the cached bytes under that older time, so the reload has a stale row to purge.
        manager.tileDatabase.putTile(PRODUCT.hashCode(), 4, old, 0, 3, 9, cached);
        manager.reloadTiles();
        // After reloadTiles, the newest frame shows again and the older row is gone.
        await(() -> manager.frames != null && showsTime(map, view, manager.frames[3].timestamp)
                && manager.tileDatabase.getTile(PRODUCT.hashCode(), 4, old, 0, 3, 9) == null);
        // Purging keeps the tiles of the current frames.
        assertNotNull(manager.tileDatabase.getTile(PRODUCT.hashCode(), 4, manager.frames[3].timestamp, 0, 3, 9));

        // A forecast's hourly valid times, three frames from now on at least two hours apart.
        manager.setFrameCounts(0, 3, 7200000);
        manager.setProducts("forecast-precip", "Standard-Mercator", 0.8f, 0.4f, false);
        // Only IDLE is awaited here, because the forecast tiles' colours are not checked, only the
        // frame times.
        await(() -> manager.frames != null && state[0] == TileManager.TileLoaderState.IDLE);
        assertEquals(3, manager.frames.length);
        // 7200000 ms is two hours; each consecutive pair of frames must be exactly that far apart.
        assertEquals(7200000, manager.frames[1].timestamp - manager.frames[0].timestamp);
        assertEquals(7200000, manager.frames[2].timestamp - manager.frames[1].timestamp);
        manager.close();
    }
}

/*
 * Exercises WeatherMapExt end to end against the map view: settings made in the load callback, a
 * tile product layer with alert polygons, opacity, the time-lapse, timed refresh, lightning
 * markers and removal. Everything that needs the map loaded is set inside the constructor's
 * callback. The rest follows in one fixed order, each step relying on the layers and overlays left
 * by the step before.
 */
package com.bradanor.velocityweather.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;

import com.bradanor.velocityweather.Core.LightningStrike;
import com.bradanor.velocityweather.Map.LightningStrikes.LightningStrikesLayer;
import com.bradanor.velocityweather.Map.TileProductLayer.TileProductLayer;
import com.bradanor.velocityweather.Map.TileProductLayer.TileProductLayerOptions;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.LatLng;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * K1: the map controller as the map page drives it.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherMapExtTest {

    @Test
    public void controlsLayersOpacityRefreshAndTheTimeLapse() throws Exception {
        MapStandIn.start();
        WeatherMapView view = MapStandIn.mapView();
        GoogleMap googleMap = MapStandIn.googleMap(view);
        List<String> timeline = new ArrayList<>();
        // Starts as a non-null marker, so assertNull below proves the load callback ran and
        // reported no error.
        Throwable[] loaded = {new Throwable("not loaded")};
        // A one-slot array, so the callback can reach the map it is a constructor argument of.
        WeatherMapExt[] map = new WeatherMapExt[1];
        map[0] = new WeatherMapExt(view, (Activity) view.getContext(), error -> {
            loaded[0] = error;
            map[0].setOnWeatherMapDelegate((state, instance, frame) -> timeline.add(state + " " + frame + " " + (instance == null ? null : instance.getTime())));
            map[0].setZoomControlsEnabled(true);
            map[0].setRefreshPeriod(1);
            map[0].setAnimationStep(600);
        });
        map[0].moveCamera(new LatLng(35.0, -97.0), 5f);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(loaded[0]);
        assertEquals(5f, googleMap.getCameraPosition().zoom, 0f);
        assertTrue(googleMap.getUiSettings().isZoomControlsEnabled());

        TileProductLayerOptions options = new TileProductLayerOptions(view, "radar-composite", "Standard-Mercator", 1, 5f, true);
        options.setZIndex(0.4f);
        TileProductLayer layer = (TileProductLayer) map[0].addLayer(TileProductLayer.class, options);
        int[] updates = {0};
        // Counts the layer's update calls: one is expected after the first load and one more after
        // the timed refresh.
        layer.listener = (l, instances) -> updates[0]++;
        map[0].setNWSAlertPolygonsEnabled(true);
        // Waits for both the product overlay and the seven polygons that enabling alerts brings.
        MapStandIn.await(() -> googleMap.getGroundOverlays().size() == 1 && googleMap.getPolygons().size() == 7);
        assertSame(layer, map[0].getLayersByType(TileProductLayer.class).get(0));
        assertEquals(10, layer.getProductInstances().size());
        assertEquals(1, updates[0]);
        GroundOverlay overlay = googleMap.getGroundOverlays().get(0);

        int fillAlpha = Color.alpha(googleMap.getPolygons().get(0).getFillColor());
        map[0].setLayersOpacity(0.35f);
        // Transparency is one minus opacity: 1 - 0.35 = 0.65.
        assertEquals(0.65f, overlay.getTransparency(), 1e-6f);
        assertEquals(7, googleMap.getPolygons().size());
        // Polygon fill alpha is scaled by the opacity; for example, an alpha of 128 becomes
        // round(44.8) = 45. No polygon is added or dropped.
        assertEquals(Math.round(fillAlpha * 0.35f), Color.alpha(googleMap.getPolygons().get(0).getFillColor()));

        map[0].startAnimation();
        MapStandIn.await(() -> timeline.stream().anyMatch(s -> s.startsWith("PLAYING 1 ")));
        // Frame 0 must show the instance at index 9, the last of the ten.
        String first = layer.getProductInstances().get(9).getTime();
        assertTrue(timeline.toString(), timeline.contains("PLAYING 0 " + first));
        // While playing, the still overlay is hidden and two more views sit above the map;
        // stopping restores both.
        assertFalse(overlay.isVisible());
        assertEquals(3, view.getChildCount());

        map[0].stopAnimation();
        assertTrue(timeline.get(timeline.size() - 1).startsWith("STOPPED"));
        assertTrue(overlay.isVisible());
        assertEquals(1, view.getChildCount());

        // Moving the main looper clock on by one minute runs the refresh that setRefreshPeriod(1)
        // scheduled in the load callback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        MapStandIn.await(() -> updates[0] == 2);

        map[0].addMapProduct(WeatherMapExt.Product.LIGHTNING_STRIKES, 1000f);
        LightningStrikesLayer lightning = (LightningStrikesLayer) map[0].getLayersByType(LightningStrikesLayer.class).get(0);
        MapStandIn.await(() -> !googleMap.getMarkers().isEmpty());
        // The strikes are counted by walking them; each strike must have exactly one marker.
        int strikes = 0;
        for (LightningStrike strike : lightning.getLightningStrikes()) {
            strikes++;
        }
        assertEquals(strikes, googleMap.getMarkers().size());
        map[0].removeMapProducts();
        assertTrue(googleMap.getMarkers().isEmpty());

        map[0].removeLayersByType(TileProductLayer.class);
        map[0].setNWSAlertPolygonsEnabled(false);
        assertTrue(googleMap.getGroundOverlays().isEmpty());
        assertTrue(googleMap.getPolygons().isEmpty());
        // Layer.class matches every layer, so an empty list shows that removal by type and by
        // product left nothing.
        assertTrue(map[0].getLayersByType(Layer.class).isEmpty());
    }
}

/*
 * Drives a WeatherMapExt over the map view, first with a forecast tile product and then with a
 * URL-template tile product. Each layer's pixels are checked against TileRoutes.color for the time
 * the frame stands for. For each layer the test waits for the still ground overlay and compares
 * its corner pixel. It then starts the animation, waits for the delegate to report a frame, and
 * compares the centre pixel drawn by the animation view at child index 1. The forecast layer is
 * removed before the URL layer is added, so there is only ever one overlay and one animation view
 * to inspect.
 */
package com.bradanor.velocityweather.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import com.bradanor.velocityweather.Core.ProductInstance;
import com.bradanor.velocityweather.Map.TileProductLayer.TileProductAnimationView;
import com.bradanor.velocityweather.Map.TileProductLayer.TileProductLayer;
import com.bradanor.velocityweather.Map.TileProductLayer.TileProductLayerOptions;
import com.bradanor.velocityweather.Map.URLTileProductLayer.URLTileProductAnimationView;
import com.bradanor.velocityweather.Map.URLTileProductLayer.URLTileProductLayer;
import com.bradanor.velocityweather.Map.URLTileProductLayer.URLTileProductLayerOptions;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.lanvira.wx.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.server.TileRoutes;

/**
 * K2: a forecast tile product and a URL tile product, shown and animated with the frames the
 * server made for each time.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TileProductLayerTest {

    /**
     * Corner pixel of the first ground overlay's bitmap. The awaits make sure the overlay exists
     * before this runs; otherwise get(0) would throw.
     */
    private static int overlayColor(WeatherMapView view, GoogleMap googleMap) {
        return googleMap.getGroundOverlays().get(0).getImage().getBitmap(view.getContext()).getPixel(0, 0);
    }

    /** The centre pixel of the animation view above the map, as it draws its current frame. */
    private static int frameColor(WeatherMapView view) {
        // Draws only child 1 into an off-screen bitmap the size of the map view. The NATIVE
        // graphics mode on the class is what makes draw produce real pixel values.
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.getChildAt(1).draw(new Canvas(shot));
        return shot.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    @Test
    public void productAndUrlLayersShowAndAnimateTheServersFrames() throws Exception {
        MapStandIn.start();
        WeatherMapView view = MapStandIn.mapView();
        GoogleMap googleMap = MapStandIn.googleMap(view);
        List<Integer> frames = new ArrayList<>();
        // No load callback is given, so idling the main looper is what settles the camera move.
        WeatherMapExt map = new WeatherMapExt(view, (Activity) view.getContext(), null);
        map.moveCamera(new LatLng(35.0, -97.0), 4f);
        shadowOf(Looper.getMainLooper()).idle();
        // Collects each frame index the delegate reports; the awaits below poll this list.
        map.setOnWeatherMapDelegate((state, instance, frame) -> frames.add(frame));
        map.setAnimationStep(600);

        TileProductLayer forecast = (TileProductLayer) map.addLayer(TileProductLayer.class,
                new TileProductLayerOptions(view, "forecast-precip", "Standard-Mercator", 1, 60f, true));
        MapStandIn.await(() -> googleMap.getGroundOverlays().size() == 1);
        List<ProductInstance> validTimes = forecast.getProductInstances();
        assertEquals(7, validTimes.size());
        // A run's first valid time is the run's own time.
        String forecastTime = validTimes.get(0).getTime();
        // The colour key is the run time followed directly by the valid time, so the still overlay
        // shows the seventh and last valid time.
        assertEquals(TileRoutes.color("forecast-precip", forecastTime + validTimes.get(6).getTime()), overlayColor(view, googleMap));

        map.startAnimation();
        MapStandIn.await(() -> frames.contains(2));
        TileProductAnimationView tiles = (TileProductAnimationView) view.getChildAt(1);
        // currentProductInstance is read after the wait, so the pixel is compared with whatever
        // frame the view holds at that moment.
        assertEquals(TileRoutes.color("forecast-precip", forecastTime + tiles.currentProductInstance.getTime()), frameColor(view));
        map.stopAnimation();
        map.removeLayersByType(TileProductLayer.class);

        String template = "http://" + view.getContext().getString(R.string.server_id)
                + "/v1/public/url-tiles/radar-composite/{time}.png?bbox={bbox}&width={width}&height={height}";
        URLTileProductLayer url = (URLTileProductLayer) map.addLayer(URLTileProductLayer.class,
                new URLTileProductLayerOptions(view, "radar-composite", "Standard-Mercator", template, 1, 5f));
        MapStandIn.await(() -> googleMap.getGroundOverlays().size() == 1);
        // Unlike the forecast product, the URL product's colour key is the newest time alone, with
        // no run time in front.
        assertEquals(TileRoutes.color("radar-composite", url.getNewestProductInstance().getTime()), overlayColor(view, googleMap));

        // Cleared so the wait below needs frame 1 from this animation, not a frame left over from
        // the forecast one.
        frames.clear();
        map.startAnimation();
        MapStandIn.await(() -> frames.contains(1));
        URLTileProductAnimationView urlFrames = (URLTileProductAnimationView) view.getChildAt(1);
        assertEquals(TileRoutes.color("radar-composite", urlFrames.currentProductInstance.getTime()), frameColor(view));
        map.stopAnimation();
    }
}

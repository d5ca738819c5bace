/*
 * Adds a radar-composite TileProductLayer, waits for its frames and asks it for the value at one
 * coordinate. It checks that value against the server's own point answer for the newest frame's
 * time. A layer for an unknown product must return null and report an error that names the
 * product.
 */
package com.bradanor.velocityweather.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.bradanor.velocityweather.Core.PointQuery.NumericPointQuery;
import com.bradanor.velocityweather.Map.TileProductLayer.TileProductLayer;
import com.bradanor.velocityweather.Map.TileProductLayer.TileProductLayerOptions;
import com.bradanor.webapi.BaronTextProducts;
import com.bradanor.webapi.BaronWebConnector;
import com.google.android.gms.maps.model.LatLng;
import com.lanvira.wx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * K3: the value of a layer's product at a point, for its newest frame.
 */
@RunWith(RobolectricTestRunner.class)
public class PointQueryTest {

    @Test
    public void queriesTheNewestFrameOfTheLayer() throws Exception {
        BaronWebConnector.Auth auth = MapStandIn.start();
        WeatherMapView view = MapStandIn.mapView();
        // A null callback, unlike MapStandIn.map, so no refresh period or animation step is set.
        WeatherMapExt map = new WeatherMapExt(view, (Activity) view.getContext(), null);
        // Runs pending looper work so the map is ready before a layer is added.
        shadowOf(Looper.getMainLooper()).idle();
        TileProductLayer layer = (TileProductLayer) map.addLayer(TileProductLayer.class,
                new TileProductLayerOptions(view, "radar-composite", "Standard-Mercator", 1, 5f, true));
        // Until the layer holds at least one product instance, there is no newest frame for the
        // query to use.
        MapStandIn.await(() -> !layer.getProductInstances().isEmpty());

        // Slot 0 receives the query and slot 1 the error; the callback may run later on the
        // looper.
        Object[] answer = new Object[2];
        layer.getPointQuery(new LatLng(34.64, -86.77), (query, error) -> {
            answer[0] = query;
            answer[1] = error;
        });
        MapStandIn.await(() -> answer[0] != null || answer[1] != null);
        NumericPointQuery query = (NumericPointQuery) answer[0];

        Context c = view.getContext();
        // A separate connector backed by the same auth, used only to fetch the expected value.
        BaronWebConnector connector = new BaronWebConnector(() -> auth, new BaronWebConnector.BaronWebApiDetails(c.getString(R.string.server_id),
                c.getString(R.string.server_mobile), c.getString(R.string.server_mobile_secure), c.getString(R.string.server_g2),
                c.getString(R.string.server_textproducts), c.getString(R.string.bsalerts_app_key), "", "v1", "test"), (level, text) -> { });
        // The path holds the product, the projection and the newest instance's time, so the
        // expected value comes from the frame the layer queried.
        BaronTextProducts.TemperatureVal served = connector.fetchJson("point/radar-composite/Standard-Mercator/"
                + layer.getNewestProductInstance().getTime(), "lat=34.64&lon=-86.77", BaronTextProducts.TemperatureVal.class);
        // The values are floating point, so they are compared within 0.01.
        assertEquals(served.value, query.getValue().getSourceValue(), 0.01);
        assertEquals("radar-composite", query.getProductCode());

        TileProductLayer empty = (TileProductLayer) map.addLayer(TileProductLayer.class,
                new TileProductLayerOptions(view, "no-such-product", "Standard-Mercator", 1, 5f, true));
        Throwable[] failure = new Throwable[1];
        // For an unknown product the call returns null and calls back at once, because failure[0]
        // is read with no wait in between.
        assertNull(empty.getPointQuery(new LatLng(34.64, -86.77), (q, e) -> failure[0] = e));
        assertTrue(failure[0].getMessage().contains("no-such-product"));
    }
}

/*
 * Reuses TileProductLayer for instances, timing and overlay handling but replaces the frame fetch:
 * requestWMSFrame fills the template's placeholders and reads the whole response body over a plain
 * HTTP connection. It runs on the parent's executor thread and returns null on any failure, so the
 * parent keeps its current overlay.
 */
package com.bradanor.velocityweather.Map.URLTileProductLayer;

import com.bradanor.velocityweather.Core.LayerException;
import com.bradanor.velocityweather.Map.AnimationView;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.Map.TileProductLayer.TileProductLayer;
import com.google.android.gms.maps.model.LatLng;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * A tile product whose instances come from the SDK and whose frames come from the URL template
 * in its {@link URLTileProductLayerOptions}, fetched unsigned.
 */
public class URLTileProductLayer extends TileProductLayer {

    private String urlTemplate;

    @Override
    protected void layerDidLoad(LayerOptions options) {
        // Read before the superclass load, which starts the refresh that leads to frame requests.
        urlTemplate = ((URLTileProductLayerOptions) options).urlTemplate;
        super.layerDidLoad(options);
    }

    @Override
    public byte[] requestWMSFrame(LatLng northEast, LatLng southWest, int width, int height, String time) {
        // Nothing is fetched for a missing time or a zero or negative size.
        if (time == null || width <= 0 || height <= 0) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            // Each placeholder is replaced wherever it occurs and left alone if absent. The box is
            // west,south,east,north with six decimals, and Locale.US keeps the decimal point, so
            // sw (10, -20) and ne (30, 5) give -20.000000,10.000000,5.000000,30.000000. The time
            // is URL-encoded, so each colon becomes %3A.
            String url = urlTemplate
                    .replace("{bbox}", String.format(Locale.US, "%.6f,%.6f,%.6f,%.6f", southWest.longitude, southWest.latitude, northEast.longitude, northEast.latitude))
                    .replace("{width}", Integer.toString(width))
                    .replace("{height}", Integer.toString(height))
                    .replace("{time}", URLEncoder.encode(time, "UTF-8"));
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Thirty seconds each for connecting and for reading.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            // Any status other than 200 gives null, including the other 2xx codes.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // Copies the body in 8 KB chunks until the end of the stream.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            }
        } catch (IOException e) {
            return null;
        } finally {
            // Runs on every path, including the early returns.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected AnimationView getAnimationView() {
        try {
            // Returns null when the projection is unavailable.
            return new URLTileProductAnimationView(getContext(), this, getProjection());
        } catch (LayerException e) {
            e.printStackTrace();
        }
        return null;
    }
}

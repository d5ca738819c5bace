/*
 * Builds one image request per map frame and sends it, blocking, through the active session of the
 * Engine singleton. When a forecast run is set, the run becomes the time segment of the path and
 * the frame time moves to a valid_time parameter. Without a run, the frame time itself is the path
 * segment.
 */
package com.bradanor.velocityweather.Core;

import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;

/**
 * Images of a gridded product (code and configuration) over a latitude/longitude box, fetched as
 * signed WMS requests: wms/{code}/{config}/{time}.png with the box, the size in pixels and, for a
 * forecast, the valid time of the frame.
 */
public class RequestGraphicalProduct {
    private final String productCode;
    private final String productConfig;
    /**
     * Volatile so that a run set on one thread is seen by fetches running on another.
     */
    private volatile String forecastTime;

    public RequestGraphicalProduct(String productCode, String productConfig) {
        this.productCode = productCode;
        this.productConfig = productConfig;
    }

    /**
     * The model run a forecast product's frames belong to; null for observed products.
     */
    public String getForecastTime() {
        return forecastTime;
    }

    public void setForecastTime(String forecastTime) {
        this.forecastTime = forecastTime;
    }

    /**
     * Blocks while it fetches; the image bytes, or null on any failure.
     *
     * @param validTime The frame's time: the instance time, or the valid time of a forecast frame.
     */
    public byte[] requestProduct(LatLng northEast, LatLng southWest, int width, int height, String validTime) {
        if (validTime == null || width <= 0 || height <= 0) {
            return null;
        }
        // Read only once, so the path and the valid_time parameter come from the same run even if
        // the run changes during the call.
        String run = forecastTime;
        RequestParams params = new RequestParams();
        // The order is west, south, east, north, and Locale.US keeps the dot as decimal separator:
        // a south-west corner of (40.5, -75.25) starts the box with -75.250000,40.500000.
        params.put("bbox", String.format(Locale.US, "%.6f,%.6f,%.6f,%.6f",
                southWest.longitude, southWest.latitude, northEast.longitude, northEast.latitude));
        params.put("width", Integer.toString(width));
        params.put("height", Integer.toString(height));
        if (run != null) {
            params.put("valid_time", validTime);
        }
        String path = String.format("wms/%s/%s/%s.png", productCode, productConfig, run != null ? run : validTime);
        return Engine.getInstance().activeSession().performSyncRequest(new Request(Request.RequestMethod.GET, path, params));
    }
}

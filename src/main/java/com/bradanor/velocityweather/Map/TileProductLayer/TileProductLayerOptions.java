/*
 * Carries the settings that TileProductLayer.layerDidLoad reads once. The map view is used to size
 * frames, and the product code and configuration build both the instances path and the product
 * request. The remaining fields are the starting opacity, the time step and the animation flag.
 */
package com.bradanor.velocityweather.Map.TileProductLayer;

import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.Map.WeatherMapView;

/**
 * A gridded product (code and configuration) to show on a map view: its opacity (0..1), the time
 * between its frames in minutes, and whether it animates.
 */
public class TileProductLayerOptions extends LayerOptions {

    final WeatherMapView mapView;
    final String productCode;
    final String productConfig;
    /**
     * Applied at load through super.setOpacity; the frame overlay's transparency is 1 minus this.
     */
    final float opacity;
    final float timestep;
    final boolean animated;

    public TileProductLayerOptions(WeatherMapView mapView, String productCode, String productConfig, float opacity, float timestep, boolean animated) {
        this.mapView = mapView;
        this.productCode = productCode;
        this.productConfig = productConfig;
        this.opacity = opacity;
        this.timestep = timestep;
        this.animated = animated;
    }
}

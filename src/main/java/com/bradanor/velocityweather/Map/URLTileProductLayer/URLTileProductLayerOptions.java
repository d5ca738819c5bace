/*
 * Pairs a caller's URL template with the tile product settings of the parent options class,
 * forwarding everything else to the parent constructor with true as its last argument and keeping
 * the template unchanged afterwards.
 */
package com.bradanor.velocityweather.Map.URLTileProductLayer;

import com.bradanor.velocityweather.Map.TileProductLayer.TileProductLayerOptions;
import com.bradanor.velocityweather.Map.WeatherMapView;

/**
 * A tile product whose frames come from a URL of the caller's: {bbox} (west,south,east,north),
 * {width}, {height} and {time} in the template are filled in for each frame.
 */
public class URLTileProductLayerOptions extends TileProductLayerOptions {

    final String urlTemplate;

    public URLTileProductLayerOptions(WeatherMapView mapView, String productCode, String productConfig, String urlTemplate, float opacity, float timestep) {
        super(mapView, productCode, productConfig, opacity, timestep, true);
        this.urlTemplate = urlTemplate;
    }
}

/*
 * Adds the SDK's ready-made products on top of WeatherMap, each added as a layer at a caller-given
 * z-index and tracked in productLayers so that removeMapProducts can drop them together.
 * Hurricanes arrive asynchronously as one layer per storm and are reloaded on every refresh. A
 * generation counter discards replies to requests made before the products were last removed. The
 * alert polygon layer is kept apart from the product layers and is toggled on its own.
 */
package com.bradanor.velocityweather.Map;

import android.app.Activity;

import com.bradanor.velocityweather.Core.TropicalHurricane;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Core.WeatherMapException;
import com.bradanor.velocityweather.Map.HurricaneHunters.HurricaneHunterLayer;
import com.bradanor.velocityweather.Map.LightningStrikes.LightningStrikesLayer;
import com.bradanor.velocityweather.Map.PolyAlerts.PolyAlertsLayer;
import com.bradanor.velocityweather.Map.Sensors.SensorsLayer;
import com.bradanor.velocityweather.Map.SpaghettiPlots.SpaghettiPlotLayer;
import com.bradanor.velocityweather.Map.StormVectors.StormVectorsLayer;
import com.bradanor.velocityweather.Map.TropicalHurricanes.TropicalHurricaneLayer;
import com.bradanor.velocityweather.Map.TropicalHurricanes.TropicalHurricaneLayerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link WeatherMap} that also shows the SDK's built-in map products and the NWS alert
 * polygons, each as layers of its own.
 */
public class WeatherMapExt extends WeatherMap {

    public enum Product {
        BASIC_SENSORS,
        ADVANCED_SENSORS,
        NHC_TRACK,
        SPAGHETTI_PLOTS,
        HURRICANE_HUNTER,
        NWS_STORM_VECTORS,
        BARON_STORM_VECTORS,
        LIGHTNING_STRIKES
    }

    /**
     * Tropical products cover storms of the last three days.
     */
    private static final int TROPICAL_MAX_AGE_MS = 3 * 24 * 3600 * 1000;

    private final List<Layer> productLayers = new ArrayList<>();
    /**
     * Incremented by removeMapProducts, so that hurricane replies already in flight see a changed
     * value and are ignored.
     */
    private int productGeneration;
    /**
     * The z-index of the hurricane layers while NHC_TRACK is on, else null.
     */
    private Float hurricanesZIndex;
    private Layer alertPolygonsLayer;

    public WeatherMapExt(WeatherMapView mapView, Activity activity, OnCreateWeatherMapListener listener) {
        super(mapView, activity, listener);
    }

    /**
     * Failures are printed, not thrown. Calling this twice for the same product adds a second
     * layer, and NHC_TRACK adds no layer until the hurricane list arrives.
     */
    public void addMapProduct(Product product, float zIndex) {
        try {
            switch (product) {
                case BASIC_SENSORS:
                case ADVANCED_SENSORS:
                    addProductLayer(SensorsLayer.class, new SensorsLayer.SensorsLayerOptions(product == Product.BASIC_SENSORS
                            ? SensorsLayer.SensorLayerType.BASIC : SensorsLayer.SensorLayerType.ADVANCED), zIndex);
                    break;
                case NHC_TRACK:
                    hurricanesZIndex = zIndex;
                    loadHurricanes();
                    break;
                case SPAGHETTI_PLOTS:
                    addProductLayer(SpaghettiPlotLayer.class, new LayerOptions(), zIndex);
                    break;
                case HURRICANE_HUNTER:
                    addProductLayer(HurricaneHunterLayer.class, new LayerOptions(), zIndex);
                    break;
                case NWS_STORM_VECTORS:
                case BARON_STORM_VECTORS:
                    addProductLayer(StormVectorsLayer.class, new StormVectorsLayer.StormVectorsLayerOptions(product == Product.NWS_STORM_VECTORS), zIndex);
                    break;
                case LIGHTNING_STRIKES:
                    addProductLayer(LightningStrikesLayer.class, new LayerOptions(), zIndex);
                    break;
            }
        } catch (WeatherMapException e) {
            e.printStackTrace();
        }
    }

    private void addProductLayer(Class<? extends Layer> layerClass, LayerOptions options, float zIndex) throws WeatherMapException {
        // The z-index is set on the options before addLayer, so the layer is created with it.
        options.setZIndex(zIndex);
        productLayers.add(addLayer(layerClass, options));
    }

    /**
     * One layer per hurricane, shown when the list arrives unless the products changed meanwhile.
     * On a refresh the layers already on the map show their hurricane's new state (so the click
     * listeners set on them stay); layers are added or removed as the count changes.
     */
    private void loadHurricanes() {
        // Captured so that the reply can tell whether removeMapProducts ran while the request was
        // pending.
        final int generation = productGeneration;
        VelocityWeatherAPI.getInstance().requestTropicalHurricanes(TROPICAL_MAX_AGE_MS, new VelocityWeatherAPI.RequestTropicalHurricanesCallback() {
            @Override
            public void onResponse(List<TropicalHurricane> hurricanes, Throwable error) {
                // A failed or empty reply leaves the current hurricane layers as they are.
                if (error != null || hurricanes == null || generation != productGeneration) {
                    return;
                }
                // The layers come in the order they were added, which lets index i pair with
                // hurricane i.
                List<Layer> shown = getLayersByType(TropicalHurricaneLayer.class);
                // Surplus layers are dropped: with 5 shown and 3 hurricanes, indexes 3 and 4 are
                // removed from the map and from productLayers.
                for (int i = hurricanes.size(); i < shown.size(); i++) {
                    removeLayer(shown.get(i));
                    productLayers.remove(shown.get(i));
                }
                for (int i = 0; i < hurricanes.size(); i++) {
                    TropicalHurricaneLayerOptions options = new TropicalHurricaneLayerOptions(hurricanes.get(i));
                    if (i < shown.size()) {
                        Layer layer = shown.get(i);
                        // A reused layer unloads its old hurricane and loads the new one, and
                        // setting its own visibility again re-applies it to the fresh content.
                        layer.layerDidUnload();
                        layer.layerDidLoad(options);
                        layer.setVisible(layer.isVisible());
                        continue;
                    }
                    try {
                        // hurricanesZIndex is non-null here, because removeMapProducts clears it
                        // only together with the generation bump that makes the reply return
                        // early.
                        addProductLayer(TropicalHurricaneLayer.class, options, hurricanesZIndex);
                    } catch (WeatherMapException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    protected void refreshLayers() {
        super.refreshLayers();
        // Hurricanes reload only while NHC_TRACK is on.
        if (hurricanesZIndex != null) {
            loadHurricanes();
        }
    }

    public void removeMapProducts() {
        // The generation bump comes first, so that no pending hurricane reply can add layers after
        // the products are cleared.
        productGeneration++;
        hurricanesZIndex = null;
        for (Layer layer : productLayers) {
            removeLayer(layer);
        }
        productLayers.clear();
    }

    public void setNWSAlertPolygonsEnabled(boolean enabled) {
        if (!enabled && alertPolygonsLayer != null) {
            removeLayer(alertPolygonsLayer);
            alertPolygonsLayer = null;
        } else if (enabled && alertPolygonsLayer == null) {
            try {
                LayerOptions options = new LayerOptions();
                // Fixed z-index 0.5; this layer is not in productLayers, so removeMapProducts
                // leaves it on the map.
                options.setZIndex(0.5f);
                alertPolygonsLayer = addLayer(PolyAlertsLayer.class, options);
            } catch (WeatherMapException e) {
                e.printStackTrace();
            }
        }
    }
}

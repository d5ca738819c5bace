/*
 * Requests METAR observations within 200 km of the map's current centre and puts a marker per
 * station, drawn by BasicSensorModel or AdvancedSensorModel depending on the layer type. The
 * markers map ties each image marker to its model, while all markers go into shown so that unload
 * removes them. The type is fixed at load from SensorsLayerOptions, and each reload uses the
 * camera centre at the time of the call.
 */
package com.bradanor.velocityweather.Map.Sensors;

import com.bradanor.velocityweather.Core.Condition;
import com.bradanor.velocityweather.Core.LayerException;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Map.AnimationView;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The latest observations of the stations around the map's centre: a pill with sky icon and
 * temperature (BASIC) or a station plot (ADVANCED).
 */
public final class SensorsLayer extends Layer {

    public enum SensorLayerType {
        BASIC,
        ADVANCED
    }

    public static class SensorsLayerOptions extends LayerOptions {
        final SensorLayerType type;

        public SensorsLayerOptions(SensorLayerType type) {
            this.type = type;
        }
    }

    /**
     * Stations within this many kilometres of the map's centre are shown.
     */
    private static final float RADIUS_KM = 200f;

    /**
     * Only the main marker of each station is a key; the text markers added for ADVANCED are not.
     */
    final Map<Marker, SensorModel> markers = new HashMap<>();
    private SensorLayerType type = SensorLayerType.BASIC;

    @Override
    protected void layerDidLoad(LayerOptions options) {
        // Other options keep the current type, which is BASIC unless changed.
        if (options instanceof SensorsLayerOptions) {
            type = ((SensorsLayerOptions) options).type;
        }
        reload();
    }

    /**
     * Asks for the stations around where the map's centre is now.
     */
    @Override
    protected void reload() {
        // Read once per reload, so panning does not fetch new stations until the next reload.
        LatLng center = getWeatherMap().getCameraPosition().target;
        VelocityWeatherAPI.getInstance().requestMETAR(center, RADIUS_KM, new VelocityWeatherAPI.RequestMetarCallback() {
            @Override
            public void onResponse(Object conditions, Throwable error) {
                // The callback's result is an Object; anything but a List, including null, is
                // dropped and the current markers stay.
                if (!(conditions instanceof List) || getContext() == null) {
                    return;
                }
                layerDidUnload();
                // An exception stops adding the remaining stations; those already added stay.
                try {
                    for (Object item : (List<?>) conditions) {
                        Condition condition = (Condition) item;
                        // Stations without a coordinate are skipped, as a marker needs a position.
                        if (condition.getStation() != null && condition.getStation().getCoordinate() != null) {
                            addSensor(condition);
                        }
                    }
                } catch (LayerException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void addSensor(Condition condition) throws LayerException {
        MarkerOptions options = new MarkerOptions().position(condition.getStation().getCoordinate()).visible(isVisible());
        if (type == SensorLayerType.BASIC) {
            BasicSensorModel model = new BasicSensorModel(condition.getStation(), condition, getScale());
            markers.put(shown.add(addMarker(options.anchor(0.5f, 1f).icon(model.getSensorBitmapDesc(getContext())))), model);
        } else {
            AdvancedSensorModel model = new AdvancedSensorModel(condition.getStation(), condition, getScale());
            // An anchor of (0.15, 0.33) sets where the station point falls on the plot image.
            markers.put(shown.add(addMarker(options.anchor(0.15f, 0.33f).icon(model.getImageSensorBitmapDesc()))), model);
            // A second marker for the text, anchored at its right middle so that it sits to the
            // left of the station.
            shown.add(addMarker(new MarkerOptions().position(condition.getStation().getCoordinate()).visible(isVisible())
                    .anchor(1f, 0.5f).icon(model.getTextSensorBitmapDesc())));
        }
    }

    @Override
    protected void layerDidUnload() {
        shown.remove();
        markers.clear();
    }

    @Override
    protected AnimationView newAnimationView(Projection projection) {
        return new SensorsAnimationView(getContext(), this, projection);
    }

    public SensorLayerType getType() {
        return type;
    }
}

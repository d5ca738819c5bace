package com.bradanor.velocityweather.Map.StormVectors;

import com.bradanor.velocityweather.Core.LayerException;
import com.bradanor.velocityweather.Core.StormVector;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Map.AnimationView;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;

import java.util.ArrayList;
import java.util.List;

/**
 * Storm cells with their movement: a square at the cell, an arrow to where it heads, and the cone
 * it may cover.
 */
public final class StormVectorsLayer extends Layer {

    public static class StormVectorsLayerOptions extends LayerOptions {
        final boolean nws;

        /**
         * @param nws true for the NWS storm vectors, false for the SDK's own.
         */
        public StormVectorsLayerOptions(boolean nws) {
            this.nws = nws;
        }
    }

    private final List<StormVector> stormVectors = new ArrayList<>();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();

    @Override
    protected void layerDidLoad(LayerOptions options) {
        VelocityWeatherAPI.RequestStormVectorsCallback callback = new VelocityWeatherAPI.RequestStormVectorsCallback() {
            @Override
            public void onResponse(List<StormVector> result, Throwable error) {
                if (result == null || getContext() == null) {
                    return;
                }
                stormVectors.addAll(result);
                try {
                    for (StormVector stormVector : result) {
                        show(new StormVectorModel(stormVector, getScale()));
                    }
                } catch (LayerException e) {
                    e.printStackTrace();
                }
            }
        };
        if (options instanceof StormVectorsLayerOptions && ((StormVectorsLayerOptions) options).nws) {
            VelocityWeatherAPI.getInstance().requestNWSStormVectors(callback);
        } else {
            VelocityWeatherAPI.getInstance().requestBaronStormVectors(callback);
        }
    }

    private void show(StormVectorModel model) throws LayerException {
        int size = (int) (10 * getScale());
        Marker marker = addMarker(model.createMarkerOptions()
                .icon(StormVectorResources.getBitmapDescriptor(size, size, getScale(), model.getColor(), true)));
        marker.setVisible(isVisible());
        markers.add(marker);
        Polyline arrow = addPolyline(model.createArrowOptions(getZIndex()));
        Polyline border = addPolyline(model.createConeBorderOptions());
        Polygon cone = addPolygon(model.createConePolygoneOptions());
        arrow.setVisible(isVisible());
        border.setVisible(isVisible());
        cone.setVisible(isVisible());
        polylines.add(arrow);
        polylines.add(border);
        polygons.add(cone);
    }

    @Override
    protected void layerDidUnload() {
        for (Marker marker : markers) {
            marker.remove();
        }
        for (Polyline polyline : polylines) {
            polyline.remove();
        }
        for (Polygon polygon : polygons) {
            polygon.remove();
        }
        markers.clear();
        polylines.clear();
        polygons.clear();
        stormVectors.clear();
    }

    @Override
    protected void setVisible(boolean visible) {
        super.setVisible(visible);
        for (Marker marker : markers) {
            marker.setVisible(visible);
        }
        for (Polyline polyline : polylines) {
            polyline.setVisible(visible);
        }
        for (Polygon polygon : polygons) {
            polygon.setVisible(visible);
        }
    }

    @Override
    protected AnimationView newAnimationView(Projection projection) {
        return new StormVectorsAnimationView(getContext(), this, projection);
    }

    public Iterable<StormVector> getStormVectors() {
        return stormVectors;
    }
}

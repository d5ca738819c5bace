/*
 * Loads storm vectors from one of two sources, chosen by the options at load time, and draws each
 * vector as four map objects: an icon marker, an arrow polyline, a cone border polyline and a cone
 * polygon. Every object goes into the inherited shown collection, so layerDidUnload can remove
 * them together. The raw vectors are kept in stormVectors for the animation view. Each successful
 * response replaces everything drawn.
 */
package com.bradanor.velocityweather.Map.StormVectors;

import com.bradanor.velocityweather.Core.LayerException;
import com.bradanor.velocityweather.Core.StormVector;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Map.AnimationView;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.google.android.gms.maps.Projection;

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
    /**
     * Picks the source for every reload; it is set only in layerDidLoad.
     */
    private boolean nws;

    @Override
    protected void layerDidLoad(LayerOptions options) {
        // Any other options type, or null, gives false and therefore requestBaronStormVectors.
        nws = options instanceof StormVectorsLayerOptions && ((StormVectorsLayerOptions) options).nws;
        reload();
    }

    @Override
    protected void reload() {
        VelocityWeatherAPI.RequestStormVectorsCallback callback = new VelocityWeatherAPI.RequestStormVectorsCallback() {
            @Override
            public void onResponse(List<StormVector> result, Throwable error) {
                // A null result or a detached layer keeps what is drawn; an empty list clears the
                // layer.
                if (result == null || getContext() == null) {
                    return;
                }
                layerDidUnload();
                // All vectors are stored before drawing, so getStormVectors lists them even if
                // drawing stops partway.
                stormVectors.addAll(result);
                // A LayerException from any vector ends the loop: the vectors before it stay drawn
                // and the rest are not drawn.
                try {
                    for (StormVector stormVector : result) {
                        show(new StormVectorModel(stormVector, getScale()));
                    }
                } catch (LayerException e) {
                    e.printStackTrace();
                }
            }
        };
        if (nws) {
            VelocityWeatherAPI.getInstance().requestNWSStormVectors(callback);
        } else {
            VelocityWeatherAPI.getInstance().requestBaronStormVectors(callback);
        }
    }

    private void show(StormVectorModel model) throws LayerException {
        // The icon side is ten scaled pixels: a scale of 2.5 gives 25, and 1.55 gives 15.5,
        // truncated to 15.
        int size = (int) (10 * getScale());
        // Each object is set to the layer's current visibility as it is added.
        shown.add(addMarker(model.createMarkerOptions()
                .icon(StormVectorResources.getBitmapDescriptor(size, size, getScale(), model.getColor(), true)))).setVisible(isVisible());
        shown.add(addPolyline(model.createArrowOptions(getZIndex()))).setVisible(isVisible());
        shown.add(addPolyline(model.createConeBorderOptions())).setVisible(isVisible());
        shown.add(addPolygon(model.createConePolygoneOptions())).setVisible(isVisible());
    }

    @Override
    protected void layerDidUnload() {
        // Removes all four objects of every vector in one call.
        shown.remove();
        stormVectors.clear();
    }

    @Override
    protected AnimationView newAnimationView(Projection projection) {
        return new StormVectorsAnimationView(getContext(), this, projection);
    }

    public Iterable<StormVector> getStormVectors() {
        return stormVectors;
    }
}

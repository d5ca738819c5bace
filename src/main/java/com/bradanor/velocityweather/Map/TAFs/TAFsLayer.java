/*
 * Fetches terminal forecasts and, for each station with a coordinate and at least one forecast,
 * builds a TAFModel and places two markers at that coordinate: the model's main icon and its text
 * icon. The models are kept in order for the animation view, and the markers go into the inherited
 * shown collection. Each successful response first clears both through layerDidUnload.
 */
package com.bradanor.velocityweather.Map.TAFs;

import com.bradanor.velocityweather.Core.LayerException;
import com.bradanor.velocityweather.Core.TAF;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Map.AnimationView;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Terminal forecasts as station plots with the station's identifier.
 */
public final class TAFsLayer extends Layer {

    private final List<TAFModel> models = new ArrayList<>();

    @Override
    protected void layerDidLoad(LayerOptions options) {
        reload();
    }

    @Override
    protected void reload() {
        VelocityWeatherAPI.getInstance().requestTAFs(new VelocityWeatherAPI.RequestTAFsCallback() {
            @Override
            public void onResponse(List<TAF> tafs, Throwable error) {
                // A null list or a detached layer leaves the current markers in place.
                if (tafs == null || getContext() == null) {
                    return;
                }
                layerDidUnload();
                try {
                    for (TAF taf : tafs) {
                        // Stations without a place or without forecasts get neither a model nor
                        // markers.
                        if (taf.getCoordinate() == null || taf.getForecasts().isEmpty()) {
                            continue;
                        }
                        // getMainBitmapDescriptor sizes the model, so it is called once per model.
                        TAFModel model = new TAFModel(taf, getScale());
                        models.add(model);
                        // Anchor (0.15, 0.33) puts the coordinate near the icon's left side, a
                        // third of the way down.
                        shown.add(addMarker(new MarkerOptions().position(taf.getCoordinate()).anchor(0.15f, 0.33f)
                                .icon(model.getMainBitmapDescriptor()).visible(isVisible())));
                        // Anchor (1, 0.5) puts the coordinate at the right-middle edge, so the
                        // text sits to the left of the station.
                        shown.add(addMarker(new MarkerOptions().position(taf.getCoordinate()).anchor(1f, 0.5f)
                                .icon(model.getTextBitmapDescriptor()).visible(isVisible())));
                    }
                } catch (LayerException e) {
                    // A failure stops the loop and the stations after it are not drawn; the failed
                    // station's model is already in models.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void layerDidUnload() {
        shown.remove();
        models.clear();
    }

    @Override
    protected AnimationView newAnimationView(Projection projection) {
        return new TAFsAnimationView(getContext(), this, projection);
    }

    /**
     * The TAF models.
     */
    public List<TAFModel> getTAFModels() {
        // Returns the live list, not a copy; reload clears and refills it.
        return models;
    }
}

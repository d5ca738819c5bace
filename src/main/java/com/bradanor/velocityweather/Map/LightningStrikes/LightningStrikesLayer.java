/*
 * Loads lightning strikes from VelocityWeatherAPI and puts one marker per strike on the map,
 * keeping the strike list for the animation view. Each reload replaces the previous strikes and
 * markers, but only once a non-null result arrives, so a failed request leaves the current markers
 * shown. Markers go into the shared shown set, which unload removes from the map.
 */
package com.bradanor.velocityweather.Map.LightningStrikes;

import com.bradanor.velocityweather.Core.LayerException;
import com.bradanor.velocityweather.Core.LightningStrike;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Map.AnimationView;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Recent lightning strikes, positive and negative ones with icons of their own.
 */
public final class LightningStrikesLayer extends Layer {

    private final List<LightningStrike> strikes = new ArrayList<>();

    @Override
    protected void layerDidLoad(LayerOptions options) {
        reload();
    }

    @Override
    protected void reload() {
        VelocityWeatherAPI.getInstance().requestLightningStrikes(new VelocityWeatherAPI.RequestLightningStrikesCallback() {
            @Override
            public void onResponse(List<LightningStrike> result, Throwable error) {
                // A null result or a layer without a context drops the response and leaves the
                // current markers in place.
                if (result == null || getContext() == null) {
                    return;
                }
                // Clears the old markers and strikes first so that repeated reloads do not stack
                // duplicates.
                layerDidUnload();
                strikes.addAll(result);
                try {
                    for (LightningStrike strike : result) {
                        // Intensity above zero gets the positive icon; zero and below get the
                        // negative one.
                        shown.add(addMarker(new MarkerOptions().position(strike.getCoordinate()).anchor(0.5f, 0.5f).visible(isVisible())
                                .icon(strike.getIntensity() > 0 ? LightningStrikesResources.getPositiveBitmapDescriptor(getContext())
                                        : LightningStrikesResources.getNegativeBitmapDescriptor(getContext()))));
                    }
                } catch (LayerException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void layerDidUnload() {
        shown.remove();
        strikes.clear();
    }

    @Override
    protected AnimationView newAnimationView(Projection projection) {
        return new LightningStrikesAnimationView(getContext(), this, projection);
    }

    public Iterable<LightningStrike> getLightningStrikes() {
        return strikes;
    }
}

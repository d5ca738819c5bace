/*
 * Loads NWS alert polygons and draws each one with its stroke and fill colours scaled by the
 * layer's opacity. Because the opacity is baked into each polygon's colours, changing it removes
 * and redraws all polygons from the kept alert list. A reload replaces alerts and polygons only
 * when a non-null result arrives.
 */
package com.bradanor.velocityweather.Map.PolyAlerts;

import com.bradanor.velocityweather.Core.LayerException;
import com.bradanor.velocityweather.Core.PolyAlert;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Map.AnimationView;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.Utilities.ColorHelper;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The NWS warning, watch and advisory polygons, coloured by alert type.
 */
public final class PolyAlertsLayer extends Layer {

    private final List<PolyAlert> alerts = new ArrayList<>();

    @Override
    protected void layerDidLoad(LayerOptions options) {
        reload();
    }

    @Override
    protected void reload() {
        VelocityWeatherAPI.getInstance().requestPolyAlerts(new VelocityWeatherAPI.RequestPolyAlertsCallback() {
            @Override
            public void onResponse(List<PolyAlert> result, Throwable error) {
                if (result == null || getContext() == null) {
                    return;
                }
                // Removes the old polygons and alerts before show, which adds without clearing.
                layerDidUnload();
                alerts.addAll(result);
                show();
            }
        });
    }

    /**
     * The alerts' polygons in their colours at the layer's opacity.
     */
    private void show() {
        // A failure stops the loop; polygons added before it stay shown.
        try {
            for (PolyAlert alert : alerts) {
                // Stroke width is 2 * scale, for example 5 px at scale 2.5; the alpha of both
                // colours is adjusted by ColorHelper.adjustAlpha with the current opacity.
                shown.add(addPolygon(new PolygonOptions().addAll(alert.getPoints()).strokeWidth(2 * getScale())
                        .strokeColor(ColorHelper.adjustAlpha(alert.strokeColor, getOpacity()))
                        .fillColor(ColorHelper.adjustAlpha(alert.fillColor, getOpacity())).zIndex(getZIndex()))).setVisible(isVisible());
            }
        } catch (LayerException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void setOpacity(float opacity) {
        super.setOpacity(opacity);
        // Must remove before show; otherwise the polygons at the old opacity would stay under the
        // new ones.
        shown.remove();
        show();
    }

    @Override
    protected void layerDidUnload() {
        shown.remove();
        alerts.clear();
    }

    @Override
    protected AnimationView newAnimationView(Projection projection) {
        return new PolyAlertsAnimationView(getContext(), this, projection);
    }

    public Iterable<PolyAlert> getPolyAlerts() {
        return alerts;
    }
}

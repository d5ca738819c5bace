/*
 * Fetches spaghetti plots up to three days old, keeps only the first one returned and builds one
 * SpaghettiPlotModelOverlay per model. While each overlay is constructed, every marker added
 * through addMarker is collected in building. reload then maps those markers to that overlay in
 * owners, so a later tap can find the overlay that owns a marker. On a tap, the owning overlay is
 * selected and every other overlay is deselected. Each reload tears down the previous overlays
 * with layerDidUnload before building new ones, and visibility changes are pushed to every
 * overlay.
 */
package com.bradanor.velocityweather.Map.SpaghettiPlots;

import com.bradanor.velocityweather.Core.LayerException;
import com.bradanor.velocityweather.Core.SpaghettiPlot;
import com.bradanor.velocityweather.Core.SpaghettiPlotModel;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Map.AnimationView;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The model tracks of the latest spaghetti plot, one overlay per model; a tapped track is
 * highlighted and its point's info window opens.
 */
public final class SpaghettiPlotLayer extends Layer {

    /**
     * Three days: 3 × 24 × 3600 × 1000 = 259,200,000 ms, well within int range.
     */
    private static final int MAX_AGE_MS = 3 * 24 * 3600 * 1000;

    private final List<SpaghettiPlotModelOverlay> overlays = new ArrayList<>();
    /**
     * Filled only by reload from building; onSelectMarker ignores any marker that is absent here.
     */
    private final Map<Marker, SpaghettiPlotModelOverlay> owners = new HashMap<>();
    /**
     * Scratch list: it is cleared before each overlay is constructed and read right after, so it
     * holds only the markers that overlay added.
     */
    private final List<Marker> building = new ArrayList<>();
    private SpaghettiPlot spaghettiPlot = new SpaghettiPlot();

    @Override
    protected void layerDidLoad(LayerOptions options) {
        reload();
    }

    @Override
    protected void reload() {
        VelocityWeatherAPI.getInstance().requestSpaghettiPlots(MAX_AGE_MS, new VelocityWeatherAPI.RequestSpaghettiPlotsCallback() {
            @Override
            public void onResponse(List<SpaghettiPlot> plots, Throwable error) {
                // A failed or empty response, or a layer no longer attached to a context, leaves
                // the current tracks on the map unchanged.
                if (plots == null || plots.isEmpty() || getContext() == null) {
                    return;
                }
                // Removes the old overlays and clears owners before the new plot replaces them.
                layerDidUnload();
                // Only the first plot in the list is shown.
                spaghettiPlot = plots.get(0);
                for (SpaghettiPlotModel model : spaghettiPlot.getModels()) {
                    // Drops the previous overlay's markers so they are not credited to this one.
                    building.clear();
                    SpaghettiPlotModelOverlay overlay = new SpaghettiPlotModelOverlay(SpaghettiPlotLayer.this, model);
                    for (Marker marker : building) {
                        owners.put(marker, overlay);
                    }
                    overlay.setVisible(isVisible());
                    overlays.add(overlay);
                }
                // Leaves the scratch list empty once every overlay is built.
                building.clear();
            }
        });
    }

    /**
     * Records which overlay each marker belongs to while the overlay adds it.
     */
    @Override
    public Marker addMarker(MarkerOptions options) throws LayerException {
        Marker marker = super.addMarker(options);
        building.add(marker);
        return marker;
    }

    @Override
    public void onSelectMarker(Marker marker) {
        SpaghettiPlotModelOverlay owner = owners.get(marker);
        if (owner == null) {
            return;
        }
        // Exactly one overlay, the owner, ends up selected; the rest are deselected.
        for (SpaghettiPlotModelOverlay overlay : overlays) {
            overlay.setSelected(overlay == owner);
        }
        owner.selectMarker(marker);
        // Replaces the inherited selection with the markers the owner picks for this tap.
        selectedMarkers.clear();
        selectedMarkers.addAll(owner.getMarkersToSelect(marker));
    }

    @Override
    public void deselectMarkers() {
        for (SpaghettiPlotModelOverlay overlay : overlays) {
            overlay.setSelected(false);
        }
        super.deselectMarkers();
    }

    @Override
    protected void layerDidUnload() {
        // Clears the selection first so no marker of a removed overlay stays selected.
        selectedMarkers.clear();
        for (SpaghettiPlotModelOverlay overlay : overlays) {
            overlay.remove();
        }
        overlays.clear();
        owners.clear();
    }

    @Override
    protected void setVisible(boolean visible) {
        super.setVisible(visible);
        for (SpaghettiPlotModelOverlay overlay : overlays) {
            overlay.setVisible(visible);
        }
    }

    @Override
    protected AnimationView newAnimationView(Projection projection) {
        return new SpaghettiAnimationView(getContext(), this, projection);
    }

    public SpaghettiPlot getSpaghettiPlot() {
        return spaghettiPlot;
    }
}

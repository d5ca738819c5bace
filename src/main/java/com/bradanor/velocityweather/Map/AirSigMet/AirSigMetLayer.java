/*
 * Fetches AIRMET/SIGMET reports, groups them by hazard type, and draws each as an unfilled
 * outline. reload asks the API and, when the answer comes, calls layerDidUnload to drop the old
 * outlines and groups. It then refills groups and calls show, which draws every group into the
 * shared shown set. setOpacity redraws everything, because the alpha is baked into each stroke
 * colour. The public getters read groups for the animation view.
 */
package com.bradanor.velocityweather.Map.AirSigMet;

import com.bradanor.velocityweather.Core.AirSigMet;
import com.bradanor.velocityweather.Core.LayerException;
import com.bradanor.velocityweather.Core.MediaManager;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Map.AnimationView;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.Utilities.ColorHelper;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * AIRMETs and SIGMETs as outlines coloured by hazard, grouped by hazard type.
 */
public final class AirSigMetLayer extends Layer {

    /**
     * EnumMap iterates in HazardType declaration order, so groups are drawn in that order.
     */
    private final Map<AirSigMet.HazardType, List<AirSigMet>> groups = new EnumMap<>(AirSigMet.HazardType.class);

    @Override
    protected void layerDidLoad(LayerOptions options) {
        reload();
    }

    @Override
    protected void reload() {
        VelocityWeatherAPI.getInstance().requestAirSigMetReports(new VelocityWeatherAPI.RequestAirSigMetCallback() {
            @Override
            public void onResponse(List<AirSigMet> airSigMets, Throwable error) {
                // A failed request, or a layer already detached, keeps what is currently shown.
                if (airSigMets == null || getContext() == null) {
                    return;
                }
                // Clears old outlines and groups first; without this, reports would pile up across
                // reloads.
                layerDidUnload();
                for (AirSigMet airSigMet : airSigMets) {
                    // Reports with no hazard type or no points are dropped; they would have no
                    // colour or no shape.
                    if (airSigMet.getHazardType() == null || airSigMet.getCoordinates().isEmpty()) {
                        continue;
                    }
                    getList(airSigMet.getHazardType()).add(airSigMet);
                }
                show();
            }
        });
    }

    /**
     * Each outline in its hazard's colour at the layer's opacity.
     */
    private void show() {
        try {
            for (List<AirSigMet> group : groups.values()) {
                for (AirSigMet airSigMet : group) {
                    int color = MediaManager.getInstance().getColorForHazardType(airSigMet.getHazardType());
                    // The stroke width is 2 dp in pixels (4 at density 2), with a transparent
                    // fill. Visibility is set after adding so the new outline follows the layer's
                    // current state.
                    shown.add(addPolygon(new PolygonOptions().addAll(airSigMet.getCoordinates())
                            .strokeColor(ColorHelper.adjustAlpha(color, getOpacity())).strokeWidth(2 * getScale())
                            .fillColor(0).zIndex(getZIndex()))).setVisible(isVisible());
                }
            }
        } catch (LayerException e) {
            // An exception (layer not on a loaded map) ends the whole loop, so the remaining
            // outlines are not drawn.
            e.printStackTrace();
        }
    }

    @Override
    protected void setOpacity(float opacity) {
        super.setOpacity(opacity);
        // Opacity lives in each polygon's stroke colour, so every outline is removed and drawn
        // again with the new alpha.
        shown.remove();
        show();
    }

    /**
     * Creates and stores an empty list on first use, so the visibility and list getters can add
     * empty entries to groups.
     */
    private List<AirSigMet> getList(AirSigMet.HazardType type) {
        List<AirSigMet> list = groups.get(type);
        if (list == null) {
            list = new ArrayList<>();
            groups.put(type, list);
        }
        return list;
    }

    @Override
    protected void layerDidUnload() {
        shown.remove();
        groups.clear();
    }

    @Override
    protected AnimationView newAnimationView(Projection projection) {
        return new AirSigMetAnimationView(getContext(), this, projection);
    }

    private boolean isGroupVisible(AirSigMet.HazardType type) {
        // A hazard counts as visible only when the layer is visible and that hazard has at least
        // one report.
        return isVisible() && !getList(type).isEmpty();
    }

    public boolean isMtnObscnVisible() {
        return isGroupVisible(AirSigMet.HazardType.MTN_OBSCN);
    }

    public boolean isIFRVisible() {
        return isGroupVisible(AirSigMet.HazardType.IFR);
    }

    public boolean isTurbVisible() {
        return isGroupVisible(AirSigMet.HazardType.TURB);
    }

    public boolean isIceVisible() {
        return isGroupVisible(AirSigMet.HazardType.ICE);
    }

    public boolean isConvectiveVisible() {
        return isGroupVisible(AirSigMet.HazardType.CONVECTIVE);
    }

    public boolean isAshVisible() {
        return isGroupVisible(AirSigMet.HazardType.ASH);
    }

    public List<AirSigMet> getMtnObscnList() {
        // Returns the live list held in groups; it is cleared on the next reload or unload.
        return getList(AirSigMet.HazardType.MTN_OBSCN);
    }

    public List<AirSigMet> getIFRList() {
        return getList(AirSigMet.HazardType.IFR);
    }

    public List<AirSigMet> getTurbList() {
        return getList(AirSigMet.HazardType.TURB);
    }

    public List<AirSigMet> getIceList() {
        return getList(AirSigMet.HazardType.ICE);
    }

    public List<AirSigMet> getConvectiveList() {
        return getList(AirSigMet.HazardType.CONVECTIVE);
    }

    public List<AirSigMet> getAshList() {
        return getList(AirSigMet.HazardType.ASH);
    }
}

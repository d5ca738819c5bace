/*
 * Builds AIRMET/SIGMET hazard areas as filled, outlined polygons and paints them whenever the view
 * draws. The constructor walks six hazard categories of the layer: mountain obscuration, IFR,
 * turbulence, icing, convective and ash. It skips any category whose visibility flag is off and
 * turns each remaining entry's coordinates into an AnimationPolygon through the map Projection it
 * was given, colored by MediaManager for the entry's hazard type and using the layer's opacity.
 * onDraw only replays the stored paths, and the list is filled nowhere else, so a change to flags,
 * opacity or projection shows only in a newly built view.
 */
package com.bradanor.velocityweather.Map.AirSigMet;

import android.content.Context;
import android.graphics.Canvas;

import com.bradanor.velocityweather.Core.AirSigMet;
import com.bradanor.velocityweather.Core.MediaManager;
import com.bradanor.velocityweather.Map.AnimationView;
import com.bradanor.velocityweather.Map.PolyAlerts.AnimationPolygon;
import com.google.android.gms.maps.Projection;

import java.util.ArrayList;
import java.util.List;

public final class AirSigMetAnimationView extends AnimationView {

    /**
     * Filled in category order, which is also paint order, so ash polygons end up drawn over
     * convective ones, and so on back to mountain obscuration at the bottom.
     */
    private List<AnimationPolygon> polygons = new ArrayList<AnimationPolygon>();

    /**
     * All six blocks pass the same scale-derived value, the same 0 and the same layer opacity to
     * AnimationPolygon, so polygons differ only by coordinates and hazard color.
     */
    public AirSigMetAnimationView(Context context, AirSigMetLayer layer, Projection projection) {
        super(context, layer);

        //turn the airsigmets into polygons
        if (layer.isMtnObscnVisible()) {
            // Lists of hidden categories are never read, so their entries get no polygon at all.
            for (AirSigMet airSigMet : layer.getMtnObscnList()) {

                AnimationPolygon polygon = new AnimationPolygon(
                        projection,
                        airSigMet.getCoordinates(),
                        getScale()*2f,
                        MediaManager.getInstance().getColorForHazardType(airSigMet.getHazardType()),
                        0,
                        layer.getOpacity()

                );
                polygons.add(polygon);
            }
        }

        if (layer.isIFRVisible()) {
            for (AirSigMet airSigMet : layer.getIFRList()) {

                AnimationPolygon polygon = new AnimationPolygon(
                        projection,
                        airSigMet.getCoordinates(),
                        getScale()*2f,
                        MediaManager.getInstance().getColorForHazardType(airSigMet.getHazardType()),
                        0,
                        layer.getOpacity()
                );
                polygons.add(polygon);
            }
        }

        if (layer.isTurbVisible()) {
            for (AirSigMet airSigMet : layer.getTurbList()) {

                AnimationPolygon polygon = new AnimationPolygon(
                        projection,
                        airSigMet.getCoordinates(),
                        getScale()*2f,
                        MediaManager.getInstance().getColorForHazardType(airSigMet.getHazardType()),
                        0,
                        layer.getOpacity()
                );
                polygons.add(polygon);
            }
        }

        if (layer.isIceVisible()) {
            for (AirSigMet airSigMet : layer.getIceList()) {

                AnimationPolygon polygon = new AnimationPolygon(
                        projection,
                        airSigMet.getCoordinates(),
                        getScale()*2f,
                        MediaManager.getInstance().getColorForHazardType(airSigMet.getHazardType()),
                        0,
                        layer.getOpacity()
                );
                polygons.add(polygon);
            }
        }

        if (layer.isConvectiveVisible()) {
            for (AirSigMet airSigMet : layer.getConvectiveList()) {

                AnimationPolygon polygon = new AnimationPolygon(
                        projection,
                        airSigMet.getCoordinates(),
                        getScale()*2f,
                        MediaManager.getInstance().getColorForHazardType(airSigMet.getHazardType()),
                        0,
                        layer.getOpacity()
                );
                polygons.add(polygon);
            }
        }

        if (layer.isAshVisible()) {
            for (AirSigMet airSigMet : layer.getAshList()) {

                AnimationPolygon polygon = new AnimationPolygon(
                        projection,
                        airSigMet.getCoordinates(),
                        getScale()*2f,
                        MediaManager.getInstance().getColorForHazardType(airSigMet.getHazardType()),
                        0,
                        layer.getOpacity()
                );
                polygons.add(polygon);
            }
        }
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        // The base view draws first, so the hazard polygons sit on top of whatever it paints.
        super.onDraw(canvas);

        for (AnimationPolygon polygon : polygons) {
            // Fill goes down before the stroke so the outline stays visible at the polygon edge
            // instead of being covered by the fill.
            canvas.drawPath(polygon.path, polygon.fillPaint);
            canvas.drawPath(polygon.path, polygon.strokePaint);
        }
    }
}

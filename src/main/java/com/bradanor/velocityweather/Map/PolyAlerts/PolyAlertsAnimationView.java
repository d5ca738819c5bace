/*
 * Renders a layer's poly alerts in an animation view. The constructor converts each alert into an
 * AnimationPolygon once, using the projection passed in. onDraw then replays those cached paths,
 * so the polygons are only projected when the view is constructed.
 */
package com.bradanor.velocityweather.Map.PolyAlerts;

import android.content.Context;
import android.graphics.Canvas;

import com.bradanor.velocityweather.Core.PolyAlert;
import com.bradanor.velocityweather.Map.AnimationView;
import com.google.android.gms.maps.Projection;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws polyalerts onto a {@link Canvas} object.
 */
public final class PolyAlertsAnimationView extends AnimationView {
    private List<AnimationPolygon> polygons;

    public PolyAlertsAnimationView(Context context, PolyAlertsLayer layer, Projection proj) {
        super(context, layer);

        this.polygons = new ArrayList<>();
        for (PolyAlert polyalert : layer.getPolyAlerts()) {
            // The stroke width scales with the view, so at scale 1.5 the outline is 3 pixels.
            this.polygons.add(new AnimationPolygon(proj, polyalert.getPoints(),
                    2 * getScale(), polyalert.strokeColor, polyalert.fillColor, layer.getOpacity()));
        }
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Draws the Polygons onto the Canvas object.
        for (AnimationPolygon animPoly : polygons) {
            // The fill is drawn before the stroke so the outline stays visible on top.
            canvas.drawPath(animPoly.path, animPoly.fillPaint);
            canvas.drawPath(animPoly.path, animPoly.strokePaint);
        }
    }
}

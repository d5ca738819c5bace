/*
 * Holds a track end point's screen position and two paints, fill and outline, computed once from
 * the given projection.
 */
package com.bradanor.velocityweather.Map.SpaghettiPlots;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.bradanor.velocityweather.Core.SpaghettiPlotPoint;
import com.google.android.gms.maps.Projection;

/**
 * An end point of a track: a white dot with a ring in the track's colour, 2 * scale wide.
 */
final class PointDot {

    public final Point position;
    public final float radius;
    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PointDot(Projection projection, float scale, int color, SpaghettiPlotPoint point) {
        // Fixed at construction, so a different projection needs a new PointDot.
        position = projection.toScreenLocation(point.coordinate);
        // For example, scale 3 gives a 15 px radius.
        radius = 5 * scale;
        fillPaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL);
        outlinePaint.setColor(color);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(2 * scale);
    }
}

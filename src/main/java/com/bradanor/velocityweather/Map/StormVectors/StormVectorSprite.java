/*
 * Projects a storm vector onto screen pixels once. A stroked path runs from the cell's point
 * through each arrow point, two head lines fan back from the final point, and bounds is a square
 * centred on the starting point. pathPaint carries the type's colour; paint is not configured
 * here.
 */
package com.bradanor.velocityweather.Map.StormVectors;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;

import com.bradanor.velocityweather.Core.StormVector;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;

/**
 * One storm vector on screen: the arrow as a path and the square box at the cell.
 */
final class StormVectorSprite {

    public final Path path = new Path();
    public final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF bounds;
    public final int color;

    /**
     * The box is arrowWidth wide; the arrow's head lines are arrowLength long.
     */
    public StormVectorSprite(Projection projection, float scale, StormVector stormVector, int arrowWidth, int arrowLength) {
        // A vector with no type gets colour 0, which as ARGB is fully transparent.
        color = stormVector.getType() != null ? stormVector.getType().getColor() : 0;
        pathPaint.setColor(color);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeWidth(2 * scale);

        Point from = projection.toScreenLocation(stormVector.fromPoint);
        path.moveTo(from.x, from.y);
        // Starting at from means a vector with no arrow points still has a tip; the angle is then
        // atan2(0, 0) = 0 and the head lines fan from the starting point.
        Point tip = from;
        for (LatLng point : stormVector.arrowPoints) {
            tip = projection.toScreenLocation(point);
            path.lineTo(tip.x, tip.y);
        }
        // The direction is from the start to the final tip, not along the last segment alone.
        double angle = Math.atan2(tip.y - from.y, tip.x - from.x);
        // ±0.8π is ±144°, so each head line points back along the arrow, 36° off the reverse
        // direction; for a rightward arrow (angle 0) with arrowLength 10, one line ends about
        // (-8.1, +5.9) from the tip.
        for (double side : new double[] {Math.PI * 0.8, -Math.PI * 0.8}) {
            path.moveTo(tip.x, tip.y);
            path.lineTo((float) (tip.x + arrowLength * Math.cos(angle + side)), (float) (tip.y + arrowLength * Math.sin(angle + side)));
        }
        // An arrowWidth of 20 gives a half of 10, which makes a 20 × 20 box centred on the cell.
        float half = arrowWidth / 2f;
        bounds = new RectF(from.x - half, from.y - half, from.x + half, from.y + half);
    }
}

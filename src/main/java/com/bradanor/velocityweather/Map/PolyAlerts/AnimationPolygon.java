/*
 * Converts a list of map coordinates into a closed screen-space Path using the given projection.
 * It also prepares a stroke paint and a fill paint, both with the layer opacity applied to their
 * colors. If the projection yields null or fewer than two points, the path stays empty and the
 * paints keep their defaults, so drawing it shows nothing.
 */
package com.bradanor.velocityweather.Map.PolyAlerts;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.bradanor.velocityweather.Map.AnimationView;
import com.bradanor.velocityweather.Utilities.ColorHelper;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * {@link Path} used to draw a polygon during animations.
 */
public final class AnimationPolygon {
    public final Path path;
    public final Paint strokePaint;
    public final Paint fillPaint;

    public AnimationPolygon(Projection projection, List<LatLng> points,
                               float strokeWidth, int strokeColor, int fillColor, float opacity) {
        this.path = new Path();
        this.strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        List<Point> polyPoints = AnimationView.getPolyPoints(projection, points);
        if (polyPoints != null && polyPoints.size() >= 2) {
            // The opacity is applied to each color through ColorHelper, so stroke and fill fade
            // together.
            this.strokePaint.setColor(ColorHelper.adjustAlpha(strokeColor, opacity));
            this.strokePaint.setStyle(Paint.Style.STROKE);
            this.strokePaint.setStrokeWidth(strokeWidth);

            this.fillPaint.setColor(ColorHelper.adjustAlpha(fillColor, opacity));
            this.fillPaint.setStyle(Paint.Style.FILL);

            this.path.moveTo(polyPoints.get(0).x, polyPoints.get(0).y);
            // The loop starts again at index 0, which makes the first segment zero-length. The
            // final lineTo back to the first point closes the outline.
            for (Point point : polyPoints) {
                this.path.lineTo(point.x, point.y);
            }
            this.path.lineTo(polyPoints.get(0).x, polyPoints.get(0).y);
        }
    }
}

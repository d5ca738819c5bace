/*
 * Projects a track's coordinates to screen points once, at construction, and builds a stroked
 * Paint and a Path from them for drawing on a canvas.
 */
package com.bradanor.velocityweather.Map.SpaghettiPlots;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.bradanor.velocityweather.Map.AnimationView;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * One model track as a stroked path through its projected points.
 */
final class PathEntry {

    public final Path path = new Path();
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PathEntry(Projection projection, List<LatLng> points, int strokeColor, float strokeWidth) {
        List<Point> polyPoints = AnimationView.getPolyPoints(projection, points);

        paint.setColor(strokeColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);

        // A null or empty projection result leaves the path empty, so drawing it paints nothing.
        if (polyPoints != null && !polyPoints.isEmpty()) {
            path.moveTo(polyPoints.get(0).x, polyPoints.get(0).y);
            // The path starts at the first point, so the first lineTo is a zero-length segment.
            for (Point p : polyPoints) {
                path.lineTo(p.x, p.y);
            }
        }
    }
}

/*
 * Converts a cone's geographic outline into a closed screen-space path, plus a fill paint and a
 * stroke paint that the animation view draws fill first, then outline. The points are projected to
 * pixels through AnimationView.getPolyPoints, so the path only matches the map projection that was
 * passed in at construction.
 */
package com.bradanor.velocityweather.Map.TropicalHurricanes;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.bradanor.velocityweather.Map.AnimationView;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

final class ConePolygon {

    public final Path path = new Path();
    public final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * If the projected list is null or has fewer than two points, the path stays empty and the
     * paints stay unconfigured, so drawing this polygon draws nothing.
     */
    public ConePolygon(Projection projection, List<LatLng> points, int fillColor, int strokeColor, float strokeWidth) {
        List<Point> polyPoints = AnimationView.getPolyPoints(projection, points);
        if (polyPoints != null && polyPoints.size() >= 2) {
            fillPaint.setColor(fillColor);
            fillPaint.setStyle(Paint.Style.FILL);

            strokePaint.setColor(strokeColor);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(strokeWidth);

            // The path starts at the first point and the loop visits that point again as a
            // zero-length segment. The last lineTo returns to the start, which closes the outline
            // without calling close().
            path.moveTo(polyPoints.get(0).x, polyPoints.get(0).y);
            for (Point p : polyPoints) {
                path.lineTo(p.x, p.y);
            }
            path.lineTo(polyPoints.get(0).x, polyPoints.get(0).y);
        }
    }
}

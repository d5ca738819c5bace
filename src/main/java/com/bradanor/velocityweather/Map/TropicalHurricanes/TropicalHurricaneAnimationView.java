/*
 * Canvas-drawn counterpart of TropicalHurricaneLayer. From the layer's hurricane, the constructor
 * builds the same history track, cone point markers, end-point lines and cone polygon as
 * screen-space shapes, all projected once with the given projection. onDraw then paints polygons,
 * then lines, then point markers, so markers sit on top. The three shape lists are initialised
 * before the constructor body runs, so they are ready when it fills them.
 */
package com.bradanor.velocityweather.Map.TropicalHurricanes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;

import com.bradanor.velocityweather.Core.MediaManager;
import com.bradanor.velocityweather.Core.TropicalPoint;
import com.bradanor.velocityweather.Map.AnimationView;
import com.bradanor.velocityweather.Map.TropicalHurricanes.TropicalHurricaneLayer.TropicalPointType;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class TropicalHurricaneAnimationView extends AnimationView {


    public TropicalHurricaneAnimationView(Context context, TropicalHurricaneLayer layer, Projection projection) {
        super(context, layer);

        if (!layer.hurricane.getHistory().getPoints().isEmpty()) {
            // The loop stops one short of the end. Each history point except the last gets a dot
            // and a segment to its successor, so 4 history points give 3 dots and 3 segments, and
            // the last point gets no marker.
            for (int i = 0; i < layer.hurricane.getHistory().getPoints().size() - 1; i++) {
                TropicalPoint p = layer.hurricane.getHistory().getPoints().get(i);
                points.add(new PointMarker(getContext(), projection, p, TropicalPointType.HISTORY));
                List<LatLng> polyPoints = new ArrayList<>();
                polyPoints.add(p.getCoordinate());
                polyPoints.add(layer.hurricane.getHistory().getPoints().get(i + 1).getCoordinate());
                int color = MediaManager.getInstance().getColorForHurricane(p.getClassificationValue());
                // A colour of 0 from the hurricane colour lookup is fully transparent, so it is
                // replaced by a fixed fallback colour to keep the segment visible.
                if (color == 0) {
                    color = Color.parseColor("#C82D71AD");
                }
                polylines.add(new PolylineStroke(projection, polyPoints, color, 3 * getScale()));
            }
        }
        // The first cone point is the base. Every later point is a fan point joined back to its
        // predecessor, plus a thinner line through that point's end points at 1.5 times scale,
        // half the 3 times scale used for track segments.
        TropicalPoint p = (layer.hurricane.getCone() != null && !layer.hurricane.getCone().getPoints().isEmpty()) ? layer.hurricane.getCone().getPoints().get(0) : null;
        if (p != null) {
            points.add(new PointMarker(getContext(), projection, p, TropicalPointType.BASECONE));
            for (int i = 1; i < layer.hurricane.getCone().getPoints().size(); i++) {
                TropicalPoint p2 = layer.hurricane.getCone().getPoints().get(i);
                int color = MediaManager.getInstance().getColorForHurricane(p2.getClassificationValue());

                points.add(new PointMarker(getContext(), projection, p2, TropicalPointType.FANCONE));

                List<LatLng> latlngs = new ArrayList<>();
                latlngs.add(p2.getCoordinate());
                latlngs.add(layer.hurricane.getCone().getPoints().get(i - 1).getCoordinate());
                polylines.add(new PolylineStroke(projection, latlngs, (color == 0) ? Color.parseColor("#C82D71AD") : color, 3 * getScale()));
                polylines.add(new PolylineStroke(projection, p2.getEndPoints(), Color.parseColor("#C82D71AD"), 1.5f * getScale()));
            }
        }
        // The polygon is only added when the cone has polygon points, and ConePolygon also needs
        // at least two projected points to produce a shape.
        if (layer.hurricane.getCone() != null && !layer.hurricane.getCone().getPolygonPoints().isEmpty()) {
            polygons.add(new ConePolygon(projection, layer.hurricane.getCone().getPolygonPoints(), Color.parseColor("#8C6A6A6A"), Color.parseColor("#C82D71AD"), 1.5f * getScale()));
        }
    }

    private List<PolylineStroke> polylines = new ArrayList<>();
    private List<ConePolygon> polygons = new ArrayList<>();
    private List<PointMarker> points = new ArrayList<>();

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Each path is drawn twice, filled and then outlined, so the border stays on top of the
        // translucent fill.
        for (ConePolygon polygon : polygons) {
            canvas.drawPath(polygon.path, polygon.fillPaint);
            canvas.drawPath(polygon.path, polygon.strokePaint);
        }

        for (PolylineStroke pl : polylines) {
            canvas.drawPath(pl.path, pl.paint);
        }

        for (PointMarker p : points) {
            // A marker with no bitmap, or a recycled one, falls back to a circle of its radius
            // drawn with its own paint.
            if (p.bitmap != null && !p.bitmap.isRecycled()) {
                // The bitmap is centred on the point by subtracting half its width and height,
                // using integer division.
                canvas.drawBitmap(p.bitmap, p.center.x - p.bitmap.getWidth() / 2, p.center.y - p.bitmap.getHeight() / 2, p.paint);
            } else {
                canvas.drawCircle(p.center.x, p.center.y, p.radius, p.paint);
            }
        }
    }
}

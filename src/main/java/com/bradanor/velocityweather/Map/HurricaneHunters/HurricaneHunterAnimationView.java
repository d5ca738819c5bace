/*
 * Draws a hurricane-hunter flight track. The constructor projects the layer's points to screen
 * once and joins them into a yellow path. onDraw marks each point after the first with a dot image
 * and draws a rotated airplane image on the first. An empty point list leaves the bitmaps unset,
 * and onDraw then draws nothing.
 */
package com.bradanor.velocityweather.Map.HurricaneHunters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.bradanor.velocityweather.Map.AnimationView;
import com.google.android.gms.maps.Projection;

import java.util.ArrayList;
import java.util.List;

public final class HurricaneHunterAnimationView extends AnimationView {

    /**
     * Screen positions in layer order; index 0 is where the airplane is drawn.
     */
    private List<Point> points = new ArrayList<>();
    private float airplaneRotation = 0.0f;
    Paint bitmapPaint = new Paint();
    Paint routePaint = new Paint();
    Path route = new Path();
    private Bitmap airplaneBitmap;
    private Bitmap unselectedPointBitmap;

    public HurricaneHunterAnimationView(Context context, HurricaneHunterLayer layer, Projection projection) {
        super(context, layer);

        List<HurricaneHunterPointModel> points = layer.getPoints();
        if (!points.isEmpty()) {
            for (int i = 0; i < points.size(); i++) {
                Point position = projection.toScreenLocation(points.get(i).getCoordinate());
                this.points.add(position);

                // The first point starts the path with moveTo, and each later one extends it with
                // lineTo.
                if (i != 0) {
                    route.lineTo(position.x, position.y);
                }
                else {
                    route.moveTo(position.x, position.y);
                }
            }

            airplaneRotation = layer.getAirplaneRotation();
            airplaneBitmap = HurricaneHunterResources.getAirplanePointBitmap(getContext());
            unselectedPointBitmap = HurricaneHunterResources.getUnselectedPointBitmap(getContext());

            routePaint.setColor(Color.YELLOW);
            routePaint.setStyle(Paint.Style.STROKE);
            // Stroke width is 3 times getScale().
            routePaint.setStrokeWidth(3.0f * getScale());
        }
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!points.isEmpty()) {
            canvas.drawPath(route, routePaint);
            // Starts at 1 because the first point gets the airplane instead of a dot.
            for (int i = 1; i < points.size(); i++) {
                Point point = points.get(i);
                canvas.drawBitmap(unselectedPointBitmap, point.x - unselectedPointBitmap.getWidth() * 0.5f, point.y - unselectedPointBitmap.getHeight() * 0.5f, bitmapPaint);
            }

            // Save, rotate about the first point, then restore, so only the airplane turns and its
            // centre stays on the point.
            canvas.save();
            canvas.rotate(airplaneRotation, points.get(0).x, points.get(0).y);
            // Draw the airplane.
            canvas.drawBitmap(airplaneBitmap, points.get(0).x - airplaneBitmap.getWidth() * 0.5f, points.get(0).y - airplaneBitmap.getHeight() * 0.5f, bitmapPaint);
            canvas.restore();
        }
    }
}

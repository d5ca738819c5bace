/*
 * Draws a manual storm vector: a shaded cone with a red border, a white arrow, a round marker with
 * distance text under it, and white dots for cities. The constructor projects all of the layer's
 * points to screen pixels once and builds the paths. onDraw only paints them, and later shapes
 * cover earlier ones.
 */
package com.bradanor.velocityweather.Map.ManualStormVector;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.bradanor.velocityweather.Map.AnimationView;
import com.google.android.gms.maps.Projection;

import java.util.ArrayList;
import java.util.List;

public final class ManualStormVectorAnimationView extends AnimationView {
    private Point markerPoint;
    private boolean selected;
    private String distance;

    private Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int markerRadius;

    private Path arrowPath = new Path();
    private Paint arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path conePath = new Path();
    private Paint coneFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path coneBorderPath = new Path();
    private Paint coneBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Point textPoint;

    private List<Point> cityPoints = new ArrayList<>();
    private Paint cityPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ManualStormVectorAnimationView(Context context, ManualStormVectorLayer layer, Projection projection) {
        super(context, layer);

        // A scale of 2 gives a radius of 12 pixels, which also sizes the text and the city dots.
        this.markerRadius = (int) (6 * getScale());

        this.markerPoint = projection.toScreenLocation(layer.getMarkerPoint());

        // Marker paint
        this.markerPaint.setColor(Color.RED);
        this.markerPaint.setStyle(Paint.Style.FILL);
        this.markerPaint.setStrokeWidth(2 * getScale());

        // Selected state
        this.selected = layer.isSelected();

        // Distance text and point
        this.distance = layer.getDistance();
        this.textPaint.setColor(Color.WHITE);
        this.textPaint.setStyle(Paint.Style.FILL);
        // The text is centred under the marker with its baseline four radii below it, so radius 12
        // gives a text size of 30 and a baseline 48 pixels down.
        this.textPaint.setTextSize(this.markerRadius * 2.5f);
        float textWidth = this.textPaint.measureText(this.distance);
        this.textPoint = new Point((int) (this.markerPoint.x - (textWidth / 2)),
                                   this.markerPoint.y + (this.markerRadius * 4));

        // Arrow
        List<Point> arrowPoints = getPolyPoints(projection, layer.getArrowPoints());
        this.arrowPaint.setColor(Color.WHITE);
        this.arrowPaint.setStyle(Paint.Style.STROKE);
        this.arrowPaint.setStrokeWidth(2 * getScale());
        // Points 2, 3 and 4 form the arrowhead, meeting at point 3. A separate stroke then runs
        // from point 3 to point 0 as the shaft, so at least five arrow points are needed.
        this.arrowPath.moveTo(arrowPoints.get(2).x, arrowPoints.get(2).y);
        this.arrowPath.lineTo(arrowPoints.get(3).x, arrowPoints.get(3).y);
        this.arrowPath.lineTo(arrowPoints.get(4).x, arrowPoints.get(4).y);
        this.arrowPath.moveTo(arrowPoints.get(3).x, arrowPoints.get(3).y);
        this.arrowPath.lineTo(arrowPoints.get(0).x, arrowPoints.get(0).y);

        // Cone
        List<Point> conePoints = getPolyPoints(projection, layer.getConePolygonPoints());
        this.coneFillPaint.setColor(Color.argb(50, 0, 0, 0));
        this.coneFillPaint.setStyle(Paint.Style.FILL);
        this.coneFillPaint.setStrokeWidth(getScale());
        // Point 0 is visited twice, once by moveTo and again in the loop, and close() joins the
        // last point back to it.
        this.conePath.moveTo(conePoints.get(0).x, conePoints.get(0).y);
        for (Point point : conePoints) {
            this.conePath.lineTo(point.x, point.y);
        }
        this.conePath.close();

        // Cone border
        List<Point> coneBorderPoints = getPolyPoints(projection, layer.getConeBorderPoints());
        this.coneBorderPaint.setColor(Color.RED);
        this.coneBorderPaint.setStyle(Paint.Style.STROKE);
        this.coneBorderPaint.setStrokeWidth(2 * getScale());
        // Unlike the cone, the border path is not closed.
        this.coneBorderPath.moveTo(coneBorderPoints.get(0).x, coneBorderPoints.get(0).y);
        for (Point point : coneBorderPoints) {
            this.coneBorderPath.lineTo(point.x, point.y);
        }

        // City points
        this.cityPoints = getPolyPoints(projection, layer.getCitiesPoints());
        this.cityPaint.setColor(Color.WHITE);
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The same paint is used first to fill and then to stroke at width getScale(), which gives
        // the translucent cone a faint edge.
        this.coneFillPaint.setStyle(Paint.Style.FILL);
        canvas.drawPath(this.conePath, this.coneFillPaint);
        this.coneFillPaint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(this.conePath, this.coneFillPaint);
        canvas.drawPath(this.coneBorderPath, this.coneBorderPaint);

        canvas.drawPath(this.arrowPath, this.arrowPaint);

        // A selected marker is a filled circle that uses the red fill set in the constructor.
        // Otherwise it is a white disc with a red ring inset by one scale unit.
        if (this.selected) {
            canvas.drawCircle(this.markerPoint.x, this.markerPoint.y, this.markerRadius, this.markerPaint);
        } else {
            // The colour and style are set here because the ring below leaves the paint red and
            // stroked.
            this.markerPaint.setColor(Color.WHITE);
            this.markerPaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(this.markerPoint.x, this.markerPoint.y, this.markerRadius, this.markerPaint);

            this.markerPaint.setColor(Color.RED);
            this.markerPaint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(this.markerPoint.x, this.markerPoint.y, this.markerRadius - getScale(),
                              this.markerPaint);
        }

        // The white fill is drawn first and the dark grey stroke is drawn over it. The fill
        // settings are reapplied because the stroke pass leaves the paint stroked.
        this.textPaint.setColor(Color.WHITE);
        this.textPaint.setStyle(Paint.Style.FILL);
        canvas.drawText(this.distance, this.textPoint.x, this.textPoint.y, this.textPaint);

        this.textPaint.setStyle(Paint.Style.STROKE);
        this.textPaint.setColor(Color.DKGRAY);
        this.textPaint.setStrokeWidth(getScale());
        canvas.drawText(this.distance, this.textPoint.x, this.textPoint.y, this.textPaint);

        for (Point point : this.cityPoints) {
            // The dot radius uses integer division, so a marker radius of 12 or 13 both give 6.
            canvas.drawCircle(point.x, point.y, (this.markerRadius / 2), this.cityPaint);
        }
    }
}

/*
 * Draws each aircraft report that has a coordinate as a map glyph. The layout depends on which
 * sky, icing and turbulence conditions the report carries and on its flight level. The report list
 * and projection are fixed at construction, so a view draws the reports where they were on the map
 * when it was built. For each report, onDraw first draws either the icing/turbulence symbols or a
 * rotated sectors image, then a flight-level label. When a sky condition exists, it then draws the
 * icing and turbulence symbols beside the label or beside the sectors image.
 */
package com.bradanor.velocityweather.Map.AircraftReports;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.bradanor.velocityweather.Map.AnimationView;
import com.bradanor.velocityweather.Map.Layer;
import com.google.android.gms.maps.Projection;

import java.util.ArrayList;
import java.util.List;

public final class AircraftReportsAnimationView extends AnimationView {

    private List<AircraftReportModel> reports = new ArrayList<>();
    /**
     * Map projection captured at construction and used to turn each report coordinate into screen
     * pixels.
     */
    private Projection projection;

    public AircraftReportsAnimationView(Context context, Layer layer, Projection projection) {
        super(context, layer);
        this.projection = projection;
        // The layer must be an AircraftReportsLayer, or this cast throws ClassCastException.
        this.reports = ((AircraftReportsLayer) layer).getAircraftReportModels();
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (AircraftReportModel model : reports) {

            // Reports without a coordinate are skipped entirely, label included.
            if (model.report.getCoordinate() != null) {
                Point point = projection.toScreenLocation(model.report.getCoordinate());

                // Stays 0 when the report has no wind direction; Canvas.rotate takes degrees, and
                // subtracting 90 turns a source value of 270 into a rotation of 180.
                float windDirection = 0;
                if (model.report.getWindDirection() != null) {
                    windDirection = (float) (model.report.getWindDirection().getSourceValue() - 90);
                }

                // We don't have a sky condition.
                if (model.skyCondition == null) {
                    // We have an icing and a turbulence.
                    if (model.icingCondition != null && model.turbulenceCondition != null) {
                        // Icing and turbulence share the glyph box at half height each, with
                        // turbulence moved down by height / 2 (integer division), e.g. height 41
                        // gives 20-pixel slots.
                        canvas.drawBitmap(model.getIcingAirRepBitmap(getContext(), model.icingCondition.getIntensity(), model.height / 2), point.x - model.width * 0.5f, point.y - model.height * 0.5f, null);

                        canvas.drawBitmap(model.getTurbulenceAirRepBitmap(getContext(), model.turbulenceCondition.getIntensity(), model.height / 2), point.x - model.width * 0.5f, point.y - model.height * 0.5f + model.height / 2, null);
                    }
                    // We just have an icing.
                    else if (model.icingCondition != null) {
                        canvas.drawBitmap(model.getIcingAirRepBitmap(getContext(), model.icingCondition.getIntensity(), model.height), point.x - model.width * 0.5f, point.y - model.height * 0.5f, null);
                    }

                    // We have a turbulence condition.
                    else if (model.turbulenceCondition != null) {
                        canvas.drawBitmap(model.getTurbulenceAirRepBitmap(getContext(), model.turbulenceCondition.getIntensity(), model.height), point.x - model.width * 0.5f, point.y - model.height * 0.5f, null);
                    }
                    // We don't have any conditions.
                    else {
                        // Save the canvas before we rotate.
                        canvas.save();

                        // Rotate before drawing bitmap.
                        canvas.rotate(windDirection, point.x, point.y);
                        Bitmap bitmap = model.getSectorsBitmap(model.width, model.height);
                        // The offsets put the report point 15% from the left and 33% from the top
                        // of the sectors image, which is also the rotation pivot.
                        canvas.drawBitmap(bitmap, point.x - model.width * 0.15f, point.y - model.height * 0.33f, null);
                        bitmap.recycle();

                        // Restore the canvas.
                        canvas.restore();
                    }
                }
                // We have a sky condition.
                else if (model.skyCondition != null) {
                    // Save the canvas before we rotate.
                    canvas.save();

                    // Rotate before drawing bitmap.
                    canvas.rotate(windDirection, point.x, point.y);
                    Bitmap bitmap = model.getSectorsBitmap(model.width, model.height);
                    canvas.drawBitmap(bitmap, point.x - model.width * 0.15f, point.y - model.height * 0.33f, null);
                    bitmap.recycle();

                    // Restore the canvas.
                    canvas.restore();
                }

                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(Color.BLACK);
                paint.setTextSize(model.height * 0.45f);

                int itemHeight = model.height;
                int itemWidth = model.height;

                // With a sky condition plus icing or turbulence, the symbols sit next to the
                // sectors image, so the item width shrinks to 70% of the height, e.g. 40 becomes
                // 28.
                if (model.skyCondition != null && (model.icingCondition != null || model.turbulenceCondition != null)) {
                    itemWidth = (int) (model.height * 0.7f);
                }

                // A flight level of 0 gets no label and falls through to the layout below.
                if (model.report.getFlightLevel() != 0) {
                    float measurement = paint.measureText(Integer.toString(model.report.getFlightLevel()));
                    // Group width is the item width plus twice the text width when the text is
                    // wider than half the height, else plus the height, e.g. 28 + 2 * 30 = 88 for
                    // height 40.
                    int otherWidth = (int) (itemWidth + (measurement > model.height / 2 ? measurement * 2.0f : model.height));
                    // With those numbers the text starts at point.x + 44 - 30 and its baseline at
                    // point.y + 26 - 20.
                    canvas.drawText(Integer.toString(model.report.getFlightLevel()), point.x + otherWidth / 2 - measurement, point.y + model.height * 0.65f - itemHeight / 2, paint);

                    // Draw the sky condition
                    if (model.skyCondition != null) {
                        // Symbols shift right by however much the text exceeds half the height,
                        // e.g. 30 - 20 = 10, and never shift left.
                        float icingOffsetX = measurement - itemHeight / 2 > 0 ? measurement - itemHeight / 2 : 0;

                        // We have icing.
                        if (model.icingCondition != null) {
                            canvas.drawBitmap(model.getIcingAirRepBitmap(getContext(), model.icingCondition.getIntensity(), itemHeight / 2), point.x + icingOffsetX - otherWidth / 2, point.y - itemHeight / 2, null);
                        }

                        // We have turblulence.
                        if (model.turbulenceCondition != null) {
                            canvas.drawBitmap(model.getTurbulenceAirRepBitmap(getContext(), model.turbulenceCondition.getIntensity(), itemHeight / 2), icingOffsetX + point.x - otherWidth / 2, point.y, null);
                        }
                    }
                    // Skips the unlabelled layout below so a labelled report's symbols are not
                    // drawn twice.
                    continue;
                }

                if (model.skyCondition != null && (model.icingCondition != null || model.turbulenceCondition != null)) {
                    // Without a label the group is item width plus height, e.g. 28 + 40 = 68, so
                    // symbols start 34 pixels left of the point.
                    int otherWidth = itemWidth + itemHeight;

                    // We have icing.
                    if (model.icingCondition != null) {
                        canvas.drawBitmap(model.getIcingAirRepBitmap(getContext(), model.icingCondition.getIntensity(), itemHeight / 2), point.x - otherWidth / 2, point.y - itemHeight / 2, null);
                    }

                    // We have turbulence
                    if (model.turbulenceCondition != null) {
                        canvas.drawBitmap(model.getTurbulenceAirRepBitmap(getContext(), model.turbulenceCondition.getIntensity(), itemHeight / 2), point.x - otherWidth / 2, point.y, null);
                    }
                }
            }
        }
    }
}

/*
 * Turns one aircraft report into marker bitmaps for a Google map. The constructor keeps only the
 * first sky, icing and turbulence condition and sizes a 30*scale square. getMainBitmap picks a
 * layout: a sky-cover disc with wind barbs when sky data exists or no conditions exist, otherwise
 * the icing and/or turbulence icons. getTextBitmap builds a second bitmap with the flight level
 * and, when the disc takes the main marker, the icing and turbulence icons beside it.
 * getMainBitmap rescales the width field in place, so each call starts from the width the previous
 * call left behind.
 */
package com.bradanor.velocityweather.Map.AircraftReports;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import com.bradanor.velocityweather.Core.AirRepIcingCondition;
import com.bradanor.velocityweather.Core.AirRepIcingCondition.IcingIntensity;
import com.bradanor.velocityweather.Core.AirRepSkyCondition;
import com.bradanor.velocityweather.Core.AirRepTurbulenceCondition;
import com.bradanor.velocityweather.Core.AirRepTurbulenceCondition.TurbulenceIntensity;
import com.bradanor.velocityweather.Core.AircraftReport;
import com.bradanor.velocityweather.Core.MediaManager;
import com.bradanor.velocityweather.Core.Resources;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

public final class AircraftReportModel {

    /**
     * Density multiplier applied to every pixel size, stroke width and offset in this class.
     */
    private float scale;
    protected AircraftReport report;
    protected AirRepSkyCondition skyCondition = null;
    protected AirRepIcingCondition icingCondition = null;
    protected AirRepTurbulenceCondition turbulenceCondition = null;
    /**
     * Fixed at 30*scale, while width is changed by getMainBitmap.
     */
    protected int height;
    protected int width;

    /**
     * With scale 2 both sides start at 60 px; an empty condition list leaves its field null, which
     * the layout choices below test.
     */
    public AircraftReportModel(AircraftReport report, float scale) {
        this.report = report;
        this.scale = scale;

        this.height = (int)(30*scale);
        this.width = (int)(30*scale);

        if (!report.getSkyConditions().isEmpty()) {
            this.skyCondition = report.getSkyConditions().get(0);
        }

        if (!report.getIcingConditions().isEmpty()) {
            this.icingCondition = report.getIcingConditions().get(0);
        }

        if (!report.getTurbulenceConditions().isEmpty()) {
            this.turbulenceCondition = report.getTurbulenceConditions().get(0);
        }
    }

    /**
     * The four inner branches cover every icing/turbulence combination, so some bitmap is always
     * created. With scale 2 and sky data the width becomes 60*2.3 = 138 px; the compound
     * assignment casts back to int.
     */
    public final Bitmap getMainBitmap(Context context) {
        Bitmap bitmap = null;

        if (skyCondition == null) {
            if (icingCondition != null && turbulenceCondition != null) {
                // Both icons but no sky: the marker narrows to 30 px at scale 2, with icing in the
                // top half and turbulence in the bottom half, each height/2 tall.
                width *= 0.5;
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawBitmap(getIcingAirRepBitmap(context, icingCondition.getIntensity(), height / 2), 0, 0, null);
                canvas.drawBitmap(getTurbulenceAirRepBitmap(context, turbulenceCondition.getIntensity(), height / 2), 0, (height / 2), null);
            }
            else if (icingCondition == null && turbulenceCondition == null) {
                // With no conditions at all the disc layout is still used; getAngle returns 360
                // when the sky condition is null, so it shows a full white disc.
                width *= 2.3;
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                Bitmap sectorBitmap = getSectorsBitmap(width, height);
                canvas.drawBitmap(sectorBitmap, 0, 0, null);
                // The sector bitmap has been copied onto the marker and is no longer needed.
                sectorBitmap.recycle();
            }
            else if (icingCondition != null) {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                Bitmap icingBitmap = getIcingAirRepBitmap(context, icingCondition.getIntensity(), height);
                canvas.drawBitmap(icingBitmap, 0, 0, null);
            }
            else if (turbulenceCondition != null) {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                Bitmap turbulenceBitmap = getTurbulenceAirRepBitmap(context, turbulenceCondition.getIntensity(), height);
                canvas.drawBitmap(turbulenceBitmap, 0, 0, null);
            }
        }
        else if (skyCondition != null) {

            width *= 2.3;
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Bitmap sectorBitmap = getSectorsBitmap(width, height);
            canvas.drawBitmap(sectorBitmap, 0, 0, null);
            sectorBitmap.recycle();
        }

        return bitmap;
    }

    /**
     * The bitmap is recycled as soon as the descriptor exists, so callers receive only the
     * descriptor.
     */
    public final BitmapDescriptor getMainBitmapDescriptor(Context context) {
        BitmapDescriptor bitmapDescriptor = null;
        Bitmap bitmap = getMainBitmap(context);

        if (bitmap != null) {
            bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
            bitmap.recycle();
        }

        return bitmapDescriptor;
    }

    /**
     * Returns null when the flight level is 0 and there is no sky-plus-icon combination, and the
     * descriptor method then returns null too. Text is black at 45% of the height, e.g. 27 px when
     * height is 60.
     */
    public final Bitmap getTextBitmap(Context context) {

        Bitmap bitmap = null;
        int overallHeight = height;
        int overallWidth = height;
        if (skyCondition != null && (icingCondition != null || turbulenceCondition != null)) {
            // Sky plus an icon shrinks the reserved area to 70% of the height, e.g. 60 → 42 px.
            overallWidth *= 0.7f;
        }

        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(height * 0.45f);


        // A flight level of 0 counts as absent.
        if (report.getFlightLevel() != 0) {
            float width = textPaint.measureText(Integer.toString(report.getFlightLevel()));
            // Text wider than half the height reserves twice its width, otherwise one full height.
            // For example, height 60 and text measuring 40 px gives 42 + 80 = 122 px. The text is
            // drawn right-aligned with its baseline at 65% of the height.
            int bitmapWidth = (int)(overallWidth + (width > height / 2 ? 2 * width : height));
            bitmap = Bitmap.createBitmap(bitmapWidth, overallHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawText(Integer.toString(report.getFlightLevel()), bitmapWidth - width, height * 0.65f, textPaint);

            if (skyCondition != null) {
                if (icingCondition != null) {
                    // Here width is the local text width, not the field. Icons go at width -
                    // height/2, clamped to 0, stacked top then bottom. They appear only with sky
                    // data because otherwise the main bitmap already shows them.
                    canvas.drawBitmap(getIcingAirRepBitmap(context, icingCondition.getIntensity(), height / 2), width - height / 2 > 0 ? width - height / 2 : 0, 0, null);
                }

                if (turbulenceCondition != null) {
                    canvas.drawBitmap(getTurbulenceAirRepBitmap(context, turbulenceCondition.getIntensity(), height / 2), width - height / 2 > 0 ? width - height / 2 : 0, (height / 2), null);
                }
            }
        }
        else if (skyCondition != null && (icingCondition != null || turbulenceCondition != null)) {
            // No flight level: the bitmap holds just the icon column at its left edge.
            bitmap = Bitmap.createBitmap(overallWidth + height, overallHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            if (icingCondition != null) {
                canvas.drawBitmap(getIcingAirRepBitmap(context, icingCondition.getIntensity(), height / 2), 0, 0, null);
            }

            if (turbulenceCondition != null) {
                canvas.drawBitmap(getTurbulenceAirRepBitmap(context, turbulenceCondition.getIntensity(), height / 2), 0, (height / 2), null);
            }
        }

        return bitmap;
    }

    public final BitmapDescriptor getTextBitmapDescriptor(Context context) {
        BitmapDescriptor bitmapDescriptor = null;

        Bitmap bitmap = getTextBitmap(context);
        if (bitmap != null) {
            bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
            bitmap.recycle();
        }

        return bitmapDescriptor;
    }

    /**
     * Draws the station disc for sky cover plus horizontal wind barbs to its right. With height 60
     * and scale 2, the radius is 20 - 4 = 16 and the center is (20, 20). Barbs are drawn first, so
     * the disc and rings paint over where the shaft starts.
     */
    protected final Bitmap getSectorsBitmap(int width, int height) {

        Bitmap overallBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(overallBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        int sectorRadius = (height / 3) - (int)(2*scale);
        Point center = new Point((int)(2*scale) + sectorRadius, (int)(2*scale) + sectorRadius);
        Rect rectangle = new Rect(center.x - sectorRadius, center.y - sectorRadius, center.x + sectorRadius, center.y + sectorRadius);
        double degrees = 0.0;
        double windSpeedKnots = 0.0;
        long fullBarbs = 0;
        long halfBarbs = 0;

        if (report.getWindDirection() != null && report.getWindSpeed() != null) {

            // The -90 shift cancels in the start angle below, leaving start = -windDirection; with
            // no wind data degrees stays 0 and the sector starts at 12 o'clock.
            degrees = report.getWindDirection().getSourceValue() - 90;
            windSpeedKnots = report.getWindSpeed().getSourceValue();
            if (windSpeedKnots > 5.0) {
                // For example, 27 kt gives 2 full barbs and a remainder of 7. Since 7 ≥ 5, one
                // half barb is added below.
                fullBarbs = (int)windSpeedKnots / 10;
                halfBarbs = (int)windSpeedKnots % 10;
            }
            else {
                // At or below 5 kt the rounded speed is kept; for 3 kt this is below 5, so only
                // the shaft is drawn.
                halfBarbs = Math.round(windSpeedKnots);
            }
        }

        //draw wind speed barbs
        if (windSpeedKnots > 0) {

            // From 50 kt on, an extra slanted barb is drawn and the counts are forced to exactly
            // one full barb and no half barb, whatever the speed.
            if (windSpeedKnots >= 50.0) {
                fullBarbs = 1;
                halfBarbs = 0;
                drawBarb(canvas, paint, scale, new Point((int)(center.x + sectorRadius + sectorRadius*5), (int)(center.y + sectorRadius*2)), new Point((int)(center.x + sectorRadius + sectorRadius*3), center.y), true);
            }

            for (int i=0; i<fullBarbs; i++) {
                // Each further full barb moves 0.9 radius back toward the disc and runs from the
                // shaft down two radii.
                drawBarb(canvas, paint, scale, new Point((int)(center.x + sectorRadius + sectorRadius*(4.0 - 0.9*i)), center.y), new Point((int)(center.x + sectorRadius + sectorRadius*(5.0 - 0.9*i)), (int)(center.y + sectorRadius*2)), true);
            }

            if (halfBarbs >= 5) {
                // A lone half barb takes the slot after the first full barb and is only one radius
                // long.
                if (fullBarbs == 0) fullBarbs = 1;
                drawBarb(canvas, paint, scale, new Point((int) (center.x + sectorRadius + sectorRadius*(4.0 - 0.9*fullBarbs)), center.y), new Point((int) (center.x + sectorRadius + sectorRadius*(5.0 - 0.9*fullBarbs - 0.5)), (int) (center.y + sectorRadius)), true);
            }

            // The shaft runs from the disc edge to 4.1 radii beyond it, with no shortened head.
            drawBarb(canvas, paint, scale, new Point(center.x + sectorRadius, center.y), new Point((int)(center.x + sectorRadius + sectorRadius*4.1), center.y), false);

        }

        //draw sector
        float direction = (float)(-90 - degrees);

        float sweepAngle = getAngle();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        RectF arcRect = new RectF(center.x - sectorRadius, center.y - sectorRadius, center.x + sectorRadius, center.y + sectorRadius);
        canvas.drawArc(arcRect, direction, sweepAngle, true, paint);

        // A partial sweep gets a black outline; a sweep of 0 or 360 does not.
        if (sweepAngle < 360.0f && sweepAngle != 0.0f) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(scale);
            paint.setColor(Color.BLACK);
            canvas.drawArc(arcRect, direction, sweepAngle, true, paint);
        }

        //draw base marker
        paint.setStrokeWidth(3*scale);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawOval(new RectF(rectangle.left, rectangle.top, rectangle.right, rectangle.bottom), paint);

        paint.setStrokeWidth(scale);
        paint.setColor(Color.BLACK);
        canvas.drawOval(new RectF(rectangle.left + 2*scale, rectangle.top + 2*scale, rectangle.right - 2*scale, rectangle.bottom - 2*scale), paint);
        canvas.drawOval(new RectF(rectangle.left - scale, rectangle.top - scale, rectangle.right + scale, rectangle.bottom + scale), paint);

        return overallBitmap;
    }

    public final Bitmap getIcingAirRepBitmap(Context context, IcingIntensity icingIntensity, int size) {
        int drawable = Resources.getIcingAirRepImageId(icingIntensity);
        return MediaManager.getInstance().getBitmap(context, drawable, size);
    }

    public final Bitmap getTurbulenceAirRepBitmap(Context context, TurbulenceIntensity turbulenceIntensity, int size) {
        int drawable = Resources.getTurbulenceAirRepImageId(turbulenceIntensity);
        return MediaManager.getInstance().getBitmap(context, drawable, size);
    }

    public final Bitmap getBaseAirRepBitmap(Context context, int size) {
        int drawable = Resources.getBaseAirRepImageId();
        return MediaManager.getInstance().getBitmap(context, drawable, size);
    }

    private static void drawBarb(Canvas canvas, Paint paint, float scale, Point start, Point end, Boolean drawHead) {

        int strokeWidth = 4;
        int strokeHeadWidth = 2;

        Point difference = new Point(end.x - start.x, end.y - start.y);
        float magnitude = (float)Math.sqrt(difference.x*difference.x + difference.y*difference.y);
        difference.x = (int)(difference.x * scale / magnitude);
        difference.y = (int)(difference.y * scale / magnitude);

        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(strokeWidth * scale);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawLine(start.x, start.y, end.x, end.y, paint);

        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(strokeHeadWidth * scale);
        if (drawHead) {
            canvas.drawLine(start.x, start.y, end.x - difference.x, end.y - difference.y, paint);
        }
        else {
            canvas.drawLine(start.x, start.y, end.x, end.y, paint);
        }
    }

    /**
     * Returns the sector sweep in quarters of a circle by sky cover. A null sky condition, or a
     * cover value not listed, keeps 360 (full disc), and clear-type covers give 0 (no fill).
     */
    public final int getAngle() {

        int angle = 360;

        if (skyCondition != null) {
            switch (skyCondition.getSkyCover()) {
                case VMC:
                case VFR:
                case SKC:
                case CLR:
                case CAVOC:
                    angle = 0;
                    break;
                case FEW:
                    angle = 90;
                    break;
                case SCT:
                    angle = 180;
                    break;
                case BKN:
                    angle = 270;
                    break;
                case OVC:
                    angle = 360;
                    break;
            }
        }
        return angle;
    }
}

/*
 * Turns one tropical point into what the animation view needs to draw it: a screen centre, a
 * radius, a paint, and an optional bitmap. History points get no bitmap and are drawn as small
 * coloured circles. Base and fan cone points get an icon bitmap whose size is the radius.
 */
package com.bradanor.velocityweather.Map.TropicalHurricanes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.DisplayMetrics;

import com.bradanor.velocityweather.Core.MediaManager;
import com.bradanor.velocityweather.Core.TropicalPoint;
import com.bradanor.velocityweather.Map.TropicalHurricanes.TropicalHurricaneLayer.TropicalPointType;
import com.google.android.gms.maps.Projection;

final class PointMarker {

    public final Bitmap bitmap;
    public final Point center;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final int radius;

    public PointMarker(Context context, Projection projection, TropicalPoint point, TropicalPointType type) {
        // The centre is fixed to the projection at construction time, so a moved or zoomed map
        // needs new markers.
        this.center = projection.toScreenLocation(point.getCoordinate());

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float density = metrics.density;
        if (type == TropicalPointType.HISTORY) {
            bitmap = null;

            // Radius scales with screen density. At density 2.0, a history dot has radius (30*2)/4
            // = 15 px, while cone points get 60 px, and that 60 is also passed as the bitmap size.
            radius = (int) ((30.0f * density) / 4.0f);
            paint.setColor(MediaManager.getInstance().getColorForHurricane(point.getClassificationValue()));

        } else {
            radius = (int) (30.0f * density);

            if (type == TropicalPointType.BASECONE) {
                bitmap = TropicalHurricaneResources.getBasePointBitmap(context, point.getClassificationValue(), radius);
            } else {
                bitmap = TropicalHurricaneResources.getFanPointBitmap(context, point.getClassificationValue(), radius);
            }

        }
    }
}

/*
 * Builds buoy map icons from the configured buoy image. A single buoy gets a 25dp icon; larger
 * clusters get a 40dp icon with the cluster size drawn in black bold text. getBitmapDescriptor
 * wraps the same bitmap for Google Maps markers.
 */
package com.bradanor.velocityweather.Map.Buoys;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.bradanor.velocityweather.Core.MediaManager;
import com.bradanor.velocityweather.Core.Resources;
import com.bradanor.velocityweather.Utilities.BitmapHelper;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

public final class BuoysResources {
    public static BitmapDescriptor getBitmapDescriptor(Context context, int size) {
        Bitmap bitmap = getBitmap(context, size);
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
        // The descriptor is created before the bitmap is recycled.
        bitmap.recycle();
        return bitmapDescriptor;
    }
    public static Bitmap getBitmap(Context context, int size) {
        // Get the bitmap from Velocity Weather Resources so we can use the correct asset.
        Bitmap bitmap;
        int resource = Resources.getBuoyImageId();
        float density = context.getResources().getDisplayMetrics().density;

        // We need to generate a bitmap with the number on it.
        if (size > 1) {
            bitmap = MediaManager.getInstance().getBitmap(context, resource, (int) (40 * density));

            int defaultWidth = bitmap.getWidth();
            int defaultHeight = bitmap.getHeight();

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // Text size is a quarter of the longer side, e.g. 30 for a 120x100 icon.
            paint.setTextSize(defaultWidth > defaultHeight ? defaultWidth / 4 : defaultHeight / 4);
            paint.setTypeface(Typeface.DEFAULT_BOLD);

            // The number canvas is 25% taller than the icon, and the text baseline sits on its
            // bottom edge, e.g. 150 for a 120-high icon, so the digits fall in the extra rows
            // below the icon's own height.
            Bitmap numberBitmap = Bitmap.createBitmap(defaultWidth, (int) (defaultHeight * 1.25f), Bitmap.Config.ARGB_8888);
            Canvas numberCanvas = new Canvas(numberBitmap);
            paint.setColor(Color.BLACK);
            float measurement = paint.measureText(Integer.toString(size));
            // Centres the number horizontally.
            numberCanvas.drawText(Integer.toString(size), defaultWidth / 2 - measurement / 2, (int) (defaultHeight * 1.25f), paint);

            bitmap = BitmapHelper.overlayBitmaps(numberBitmap, bitmap);
        }
        else {
            bitmap = MediaManager.getInstance().getBitmap(context, resource, (int) (25 * density));
        }

        return bitmap;
    }
}

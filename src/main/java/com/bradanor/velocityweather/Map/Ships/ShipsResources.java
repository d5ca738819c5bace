package com.bradanor.velocityweather.Map.Ships;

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

public final class ShipsResources {

    /**
     * @see ShipsResources#getBitmap(Context, int)
     */
    public static BitmapDescriptor getBitmapDescriptor(Context context, int shipCount) {
        Bitmap markerBitmap = getBitmap(context, shipCount);
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(markerBitmap);

        // The bitmap is recycled right after the descriptor is made and is never handed out.
        markerBitmap.recycle();

        return bitmapDescriptor;
    }

    /**
     * Returns ship bitmap. The boat bitmap number is designed to represent how many ships are in the cluster which is also
     * represented by the graphic
     *
     * @param shipCount The number of ships inside the cluster the image will represent
     * @return the {@link Bitmap} which represents a single ship or multiple {@link com.bradanor.velocityweather.Core.Ship}s in a single
     * cluster
     */
    public static Bitmap getBitmap(Context context, int shipCount) {
        Bitmap resultBitmap;

        int shipId = Resources.getShipImageId();

        final float density = context.getResources()
            .getDisplayMetrics().density;

        // Counts above one get a 40dp icon with the number printed below it. A count of one, zero
        // or less gets the plain 25dp icon.
        if (shipCount > 1) {
            Bitmap shipMarker = MediaManager.getInstance()
                .getBitmap(context, shipId, (int) (40 * density));

            int width = shipMarker.getWidth();
            int height = shipMarker.getHeight();

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            // Text size is a quarter of the larger side, e.g. a 120x100 icon gives 30 px text.
            if (width > height) {
                paint.setTextSize(width / 4);
            } else {
                paint.setTextSize(height / 4);
            }

            paint.setTypeface(Typeface.DEFAULT_BOLD);

            // The canvas is 25% taller than the icon, leaving a strip for the count; height 100
            // gives 125.
            Bitmap bitmap = Bitmap.createBitmap(width, (int) (height * 1.25), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            paint.setColor(Color.BLACK);

            float length = paint.measureText(Integer.toString(shipCount));
            // The count is centred horizontally, with its baseline on the bottom edge of the
            // enlarged canvas.
            canvas.drawText(Integer.toString(shipCount), width / 2 - length / 2, (int) (height * 1.25), paint);

            resultBitmap = BitmapHelper.overlayBitmaps(bitmap, shipMarker);
        } else {
            resultBitmap = MediaManager.getInstance()
                .getBitmap(context, shipId, (int) (25 * density));
        }

        return resultBitmap;
    }

}

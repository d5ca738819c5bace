package com.bradanor.velocityweather.Map.ManualStormVector;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.bradanor.velocityweather.Core.MediaManager;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

/**
 * Resources used for Manual Storm Vectors
 */
public final class ManualStormVectorResources {
    /**
     * Get Bitmap for Manual Storm Vector Marker
     *
     * @param radius Radius of the marker (width will be twice radius)
     * @param strokeWidth Width of stroke for outer circle
     * @param color Color of the marker
     * @param selected Whether the point is currently selected
     * @return The Bitmap for the Manual Storm Vector
     */
    public static Bitmap getBitmap(int radius, float strokeWidth, int color, Boolean selected) {
        // Check if the image has been created already, and return immediately if it has.
        String key = String.format("ManualStormVector_%d_%d_%b", radius, color, selected);
        // strokeWidth is not part of the key, so calls that differ only in strokeWidth get
        // whichever bitmap was cached first.
        Bitmap cachedBitmap = MediaManager.getInstance().getBitmapFromCache(key);
        if (cachedBitmap == null) {
            // Otherwise create the bitmap
            Bitmap bitmap = Bitmap.createBitmap((radius * 2), (radius * 2), Bitmap.Config.ARGB_8888);
            // The bitmap is a square 2×radius on each side, with the circle centred in it.
            Canvas canvas = new Canvas(bitmap);

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            if (selected) {
                paint.setColor(color);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(radius, radius, radius, paint);
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.WHITE);
                canvas.drawCircle(radius, radius, radius, paint);

                paint.setColor(color);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(2 * strokeWidth);
                // A stroke of 2×strokeWidth centred at radius−strokeWidth spans from
                // radius−2×strokeWidth to the edge. With radius 12 and stroke 2, the ring covers 8
                // to 12 px.
                canvas.drawCircle(radius, radius, radius - strokeWidth, paint);
            }

            // Add the bitmap to the cache
            MediaManager.getInstance().addBitmapToCache(key, bitmap);
            cachedBitmap = bitmap;
        }

        return cachedBitmap;
    }

    /**
     * Get BitmapDescriptor for Manual Storm Vector
     *
     * @param radius Radius of the marker (width will be twice radius)
     * @param strokeWidth Width of stroke for outer circle
     * @param color Color of the marker
     * @param selected Whether the point is currently selected
     * @return The BitmapDescriptor for GoogleMap markers
     */
    public static BitmapDescriptor getBitmapDescriptor(int radius,
                                                       float strokeWidth,
                                                       int color,
                                                       Boolean selected) {
        // Check if the image has been created already, and return immediately if it has.
        String key = String.format("ManualStormVector_%d_%d_%b", radius, color, selected);
        // The descriptor is built from the cached bitmap, which is not recycled because the bitmap
        // cache keeps it.
        BitmapDescriptor descriptor = MediaManager.getInstance().getBitmapDescriptorFromCache(key);
        if (descriptor == null) {
            // Otherwise create the bitmap descriptor
            Bitmap bitmap = getBitmap(radius, strokeWidth, color, selected);
            descriptor = BitmapDescriptorFactory.fromBitmap(bitmap);

            // Add the bitmap descriptor to the cache
            MediaManager.getInstance().addBitmapDescriptorToCache(key, descriptor);
        }

        return descriptor;
    }

    /**
     * Get BitmapDescriptor for Manual Storm Vector Distance Text Marker (Bitmap
     * shape will be big enough to fit text of distance).  Do not cache these.
     *
     * @param distance Distance text to use for bitmaps
     * @param fontSize Font size to be used for text
     * @param strokeWidth Width of stroke
     * @return The BitmapDescriptor for GoogleMap markers
     */
    public static BitmapDescriptor getDistanceBitmapDescriptor(String distance, int fontSize, float strokeWidth) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // fontSize 12 gives a text size of 30 and a bitmap 48 px tall. An empty distance measures
        // width 0, and Bitmap.createBitmap throws IllegalArgumentException for that.
        paint.setTextSize(fontSize * 2.5f);

        float textWidth = paint.measureText(distance);
        int height = (int) (fontSize * 4);
        // The cast truncates the measured width to whole pixels.
        int width = (int) textWidth;

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        // The baseline sits strokeWidth above the bottom edge; the outline pass reuses the same
        // position so it traces the filled text.
        canvas.drawText(distance, 0, (height - strokeWidth), paint);

        paint.setColor(Color.DKGRAY);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        canvas.drawText(distance, 0, (height - strokeWidth), paint);

        BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(bitmap);

        // These bitmaps are neither cached nor used after the descriptor is made, so each call
        // builds and recycles its own.
        bitmap.recycle();

        return descriptor;
    }

    /**
     * Get BitmapDescriptor for Manual Storm Vector City Points
     *
     * @param radius Radius of the marker (width will be twice radius)
     * @param color Color of the marker
     * @return The BitmapDescriptor for GoogleMap markers
     */
    public static BitmapDescriptor getCityBitmapDescriptor(int radius, int color) {
        // Check if the image has been created already, and return immediately if it has.
        String key = String.format("ManualStormVectorCity_%d_%d", radius, color);
        // The prefix differs from the marker keys, so city dots and vector markers of equal radius
        // and colour never share an entry. Only the descriptor is cached.
        BitmapDescriptor descriptor = MediaManager.getInstance().getBitmapDescriptorFromCache(key);
        if (descriptor == null) {
            // Otherwise create the bitmap
            Bitmap bitmap = Bitmap.createBitmap((radius * 2), (radius * 2), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(color);
            paint.setStyle(Paint.Style.FILL);

            canvas.drawCircle(radius, radius, radius, paint);

            descriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
            bitmap.recycle();

            // Add the bitmap descriptor to the cache
            MediaManager.getInstance().addBitmapDescriptorToCache(key, descriptor);
        }

        return descriptor;
    }
}

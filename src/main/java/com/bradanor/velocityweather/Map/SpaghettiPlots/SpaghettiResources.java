/*
 * Builds and caches the bitmaps and map descriptors for spaghetti point markers and name labels.
 * Each descriptor method looks up its key in the MediaManager descriptor cache. On a miss it gets
 * the bitmap from the matching bitmap method, which keeps its own bitmap cache under the same key
 * string. A descriptor and its bitmap therefore share one name across both caches.
 */
package com.bradanor.velocityweather.Map.SpaghettiPlots;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.bradanor.velocityweather.Core.MediaManager;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

public final class SpaghettiResources {
    /**
     * Returns the cached marker descriptor, creating and caching it when missing
     */
    public static BitmapDescriptor getMarkerBitmapDescriptor(int width, int height, int color, Boolean selected, float scale) {
        // Scale is not part of the key, so two calls that differ only in scale share one entry.
        // For example, 15x15, colour 0, not selected gives Spaghetti_Marker_15x15_0_false.
        String key = String.format("Spaghetti_Marker_%dx%d_%d_%b", width, height, color, selected);
        BitmapDescriptor descriptor = MediaManager.getInstance()
            .getBitmapDescriptorFromCache(key);

        if (descriptor == null) {
            Bitmap marker = getMarkerBitmap(width, height, color, selected, scale);
            descriptor = BitmapDescriptorFactory.fromBitmap(marker);
            MediaManager.getInstance()
                .addBitmapDescriptorToCache(key, descriptor);
        }

        return descriptor;
    }

    public static BitmapDescriptor getTextBitmapDescriptor(int textSize, int color, String text) {
        // The whole label text is part of the key, so each different label gets its own cache
        // entry.
        String key = String.format("Spaghetti_Text_%d_%d_%s", textSize, color, text);
        BitmapDescriptor descriptor = MediaManager.getInstance()
            .getBitmapDescriptorFromCache(key);

        if (descriptor == null) {
            Bitmap marker = getTextBitmap(textSize, color, text);
            descriptor = BitmapDescriptorFactory.fromBitmap(marker);
            MediaManager.getInstance()
                .addBitmapDescriptorToCache(key, descriptor);
        }

        return descriptor;
    }

    public static Bitmap getMarkerBitmap(int width, int height, int color, Boolean selected, float scale) {
        String key = String.format("Spaghetti_Marker_%dx%d_%d_%b", width, height, color, selected);
        Bitmap marker = MediaManager.getInstance()
            .getBitmapFromCache(key);

        // A cached bitmap that has been recycled counts as missing. It is rebuilt and replaces the
        // old cache entry.
        if (marker == null || marker.isRecycled()) {

            marker = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(marker);

            // With colour 0 the result is a fully transparent bitmap of the requested size.
            if (color != 0) {
                Paint pointCirlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                pointCirlePaint.setStyle(Paint.Style.FILL);
                pointCirlePaint.setColor(Color.WHITE);

                if (!selected) {
                    // The radius is a quarter of the height, and integer division rounds down. For
                    // example, 15x15 gives centre (7,7) and radius 3.
                    canvas.drawCircle(width / 2, height / 2, height / 4, pointCirlePaint);
                } else {
                    // A selected marker gets a white fill that is 2*scale wider, so white shows
                    // outside the coloured ring drawn next.
                    canvas.drawCircle(width / 2, height / 2, height / 4 + 2 * scale, pointCirlePaint);
                }

                pointCirlePaint.setColor(color);
                pointCirlePaint.setStrokeWidth(2 * scale);
                pointCirlePaint.setStyle(Paint.Style.STROKE);

                canvas.drawCircle(width / 2, height / 2, height / 4, pointCirlePaint);
            }

            MediaManager.getInstance()
                .addBitmapToCache(key, marker);

        }

        return marker;
    }

    public static Bitmap getTextBitmap(int textSize, int color, String text) {
        String key = String.format("Spaghetti_Text_%d_%d_%s", textSize, color, text);
        Bitmap marker = MediaManager.getInstance()
            .getBitmapFromCache(key);

        if (marker == null || marker.isRecycled()) {
            Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setTextSize(textSize);
            textPaint.setColor(color);

            int widthEx = (int) textPaint.measureText(text);
            // The height is twice the text size, and the baseline sits halfway down, so the glyphs
            // fill the upper half. The width is the measured text width, cut down to a whole
            // number.
            int heightEx = textSize * 2;

            marker = Bitmap.createBitmap(widthEx, heightEx, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(marker);

            canvas.drawText(text, 0, heightEx / 2, textPaint);

            MediaManager.getInstance()
                .addBitmapToCache(key, marker);
        }

        return marker;
    }
}

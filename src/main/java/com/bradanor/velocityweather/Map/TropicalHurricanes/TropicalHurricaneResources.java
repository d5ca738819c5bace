/*
 * Supplies the bitmaps and map BitmapDescriptors for hurricane point markers. History dots are
 * drawn in code and cached under a key built from size and colour. Base and fan icons are resource
 * images chosen by classification through Resources and loaded at a given size through
 * MediaManager. In every base and fan getter, a null classification falls back to "td".
 */
package com.bradanor.velocityweather.Map.TropicalHurricanes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bradanor.velocityweather.Core.MediaManager;
import com.bradanor.velocityweather.Core.Resources;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

public final class TropicalHurricaneResources {

    public static Bitmap getHistoryPointBitmap(Context context, int sizeX, int sizeY, int color) {
        // The cache key includes both dimensions and the signed colour value. For example, 60x60
        // with colour -1 gives "Tropical_History_60x60_-1", so each size and colour pair gets its
        // own bitmap.
        String ident = String.format("Tropical_History_%dx%d_%d", sizeX, sizeY, color);
        Bitmap bmp = MediaManager.getInstance().getBitmapFromCache(ident);
        // A recycled cached bitmap is treated as a miss, then redrawn and stored again under the
        // same key.
        if (bmp == null || bmp.isRecycled()) {
            bmp = Bitmap.createBitmap(sizeX, sizeY, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(color);
            paint.setStrokeWidth(0);
            // Both centre coordinates and the radius come from sizeX, with the radius a quarter of
            // the width, so 60 gives centre (30,30) and radius 15. sizeY only sets the bitmap
            // height.
            canvas.drawCircle(sizeX / 2, sizeX / 2, sizeX / 4, paint);
            MediaManager.getInstance().addBitmapToCache(ident, bmp);
        }
        return bmp;

    }

    public static Bitmap getBasePointBitmap(Context context, String classification, int size) {
        if (classification == null) {
            classification = "td";
        }
        int icon = Resources.getTropicalBaseImageId(context, classification);
        return MediaManager.getInstance().getBitmap(context, icon, size);

    }

    public static Bitmap getFanPointBitmap(Context context, String classification, int size) {
        if (classification == null) {
            classification = "td";
        }
        int icon = Resources.getTropicalFanImageId(context, classification);
        return MediaManager.getInstance().getBitmap(context, icon, size);

    }


    // Bitmap Descriptors
    public static BitmapDescriptor getHistoryPointBitmapDescriptor(Context context, int sizeX, int sizeY, int color) {
        // The descriptor cache uses the same key text as the bitmap cache. On a miss, the
        // descriptor is built from the cached or newly drawn history bitmap and then stored.
        String ident = String.format("Tropical_History_%dx%d_%d", sizeX, sizeY, color);
        BitmapDescriptor bmp = MediaManager.getInstance().getBitmapDescriptorFromCache(ident);
        if(bmp == null) {
            bmp = BitmapDescriptorFactory.fromBitmap(getHistoryPointBitmap(context, sizeX, sizeY, color));
            MediaManager.getInstance().addBitmapDescriptorToCache(ident, bmp);
        }
        return bmp;

    }

    public static BitmapDescriptor getBasePointBitmapDescriptor(Context context, String classification, int size) {
        // Applies the same null-to-"td" fallback as getBasePointBitmap, but loads a descriptor
        // through MediaManager instead of a bitmap.
        return MediaManager.getInstance().getBitmapDescriptor(context, (classification == null) ? Resources.getTropicalBaseImageId(context, "td") : Resources.getTropicalBaseImageId(context, classification), size);
    }

    public static BitmapDescriptor getFanPointBitmapDescriptor(Context context, String classification, int size) {
        return MediaManager.getInstance().getBitmapDescriptor(context, (classification == null) ? Resources.getTropicalFanImageId(context, "td") : Resources.getTropicalFanImageId(context, classification), size);
    }

}

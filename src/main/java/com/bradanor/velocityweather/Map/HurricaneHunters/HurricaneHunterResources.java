/*
 * Builds the hurricane-hunter marker images and keeps them in MediaManager's caches under fixed
 * keys, so repeated calls reuse one copy. Bitmap getters rebuild an image when its cached copy is
 * missing or recycled. Descriptor getters look in a descriptor cache and, on a miss, wrap the
 * bitmap getter's result and cache that. The unselected point is a white dot with an orange ring,
 * and the selected point adds a wider translucent blue ring. The airplane image is a plane drawn
 * under a circles image.
 */
package com.bradanor.velocityweather.Map.HurricaneHunters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import com.bradanor.velocityweather.Core.MediaManager;
import com.bradanor.velocityweather.Core.Resources;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

public final class HurricaneHunterResources {
    public static BitmapDescriptor getSelectedPointBitmapDescriptor(Context context) {
        BitmapDescriptor bitmapDescriptor = MediaManager.getInstance().getBitmapDescriptorFromCache("HurricaneHunter_Selected");
        // A cached descriptor is returned as is, without consulting the bitmap cache.
        if (bitmapDescriptor == null) {
            bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(getSelectedPointBitmap(context));
            MediaManager.getInstance().addBitmapDescriptorToCache("HurricaneHunter_Selected", bitmapDescriptor);
        }

        return bitmapDescriptor;
    }

    public static BitmapDescriptor getUnselectedPointBitmapDescriptor(Context context) {
        BitmapDescriptor bitmapDescriptor = MediaManager.getInstance().getBitmapDescriptorFromCache("HurricaneHunter_Unselected");
        if (bitmapDescriptor == null) {
            bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(getUnselectedPointBitmap(context));
            MediaManager.getInstance().addBitmapDescriptorToCache("HurricaneHunter_Unselected", bitmapDescriptor);
        }

        return bitmapDescriptor;
    }

    public static BitmapDescriptor getAirplaneBitmapDescriptor(Context context) {
        BitmapDescriptor bitmapDescriptor = MediaManager.getInstance().getBitmapDescriptorFromCache("HurricaneHunter_Airplane");
        if (bitmapDescriptor == null) {
            bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(getAirplanePointBitmap(context));
            MediaManager.getInstance().addBitmapDescriptorToCache("HurricaneHunter_Airplane", bitmapDescriptor);
        }

        return bitmapDescriptor;

    }

    public static Bitmap getSelectedPointBitmap(Context context) {
        Bitmap bitmap = MediaManager.getInstance().getBitmapFromCache("HurricaneHunter_Selected");
        if (bitmap == null || bitmap.isRecycled()) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // 25dp square; at density 2 this is 50x50, with centre (25, 25) and radius 50 / 4 = 12
            // after integer division.
            int height = (int) (25 * metrics.density);
            int width = (int) (25 * metrics.density);
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            // The fill is drawn first and the stroke second over the same circle, so the orange
            // ring straddles the dot's edge.
            canvas.drawCircle(width / 2, height / 2, height / 4, paint);
            paint.setColor(Color.argb(255, 239, 130, 61));
            paint.setStrokeWidth(3 * metrics.density);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(width / 2, height / 2, height / 4, paint);
            paint.setColor(Color.argb(200, 45, 113, 173));
            paint.setStrokeWidth(4 * metrics.density);
            // The blue ring sits 3dp outside the orange one, with a 4dp stroke at alpha 200, e.g.
            // radius 12 + 6 = 18 at density 2.
            canvas.drawCircle(width / 2, height / 2, height / 4 + (3 * metrics.density), paint);


            // Cached before returning, so later calls and the descriptor getter share this bitmap.
            MediaManager.getInstance().addBitmapToCache("HurricaneHunter_Selected", bitmap);
        }

        return bitmap;
    }

    public static Bitmap getUnselectedPointBitmap(Context context) {
        Bitmap bitmap = MediaManager.getInstance().getBitmapFromCache("HurricaneHunter_Unselected");
        if (bitmap == null || bitmap.isRecycled()) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int height = (int) (25 * metrics.density);
            int width = (int) (25 * metrics.density);
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(width / 2, height / 2, height / 4, paint);
            paint.setColor(Color.argb(255, 239, 130, 61));
            paint.setStrokeWidth(3 * metrics.density);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(width / 2, height / 2, height / 4, paint);


            MediaManager.getInstance().addBitmapToCache("HurricaneHunter_Unselected", bitmap);
        }

        return bitmap;
    }

    public static Bitmap getAirplanePointBitmap(Context context) {
        Bitmap bitmap = MediaManager.getInstance().getBitmapFromCache("HurricaneHunter_Airplane");

        if (bitmap == null || bitmap.isRecycled()) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int height = (int) (100 * metrics.density);
            int width = (int) (100 * metrics.density);

            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            // 100dp square, with the airplane in the middle half, e.g. 75 to 225 on a 300-pixel
            // bitmap at density 3.
            Rect airplaneRect = new Rect(width / 4, height / 4, width * 3 / 4, height * 3 / 4);
            Bitmap airplaneBitmap = MediaManager.getInstance().getBitmap(context, Resources.getHunterAirplaneImageId());
            canvas.drawBitmap(airplaneBitmap, null, airplaneRect, paint);
            // The source is recycled once its pixels have been drawn into the new bitmap.
            airplaneBitmap.recycle();

            Rect circleRect = new Rect(0, 0, width, height);
            Bitmap circleBitmap = MediaManager.getInstance().getBitmap(context, Resources.getHunterCirclesImageId());
            // Drawn after the airplane and stretched over the full bitmap, so the circles layer
            // covers the plane where they overlap.
            canvas.drawBitmap(circleBitmap, null, circleRect, paint);
            circleBitmap.recycle();


            MediaManager.getInstance().addBitmapToCache("HurricaneHunter_Airplane", bitmap);
        }

        return bitmap;
    }
}

/*
 * Draws and caches small storm-vector bitmaps: a rectangle that is either solid or white with a
 * coloured border, and a solid round city dot. Each method builds a string key from its parameters
 * and returns the entry cached in the shared MediaManager if one exists. Otherwise it draws the
 * image on a Canvas and stores the result under that key.
 */
package com.bradanor.velocityweather.Map.StormVectors;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.bradanor.velocityweather.Core.MediaManager;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

public final class StormVectorResources {

  public static BitmapDescriptor getBitmapDescriptor(int width, int height, float scale, int color, Boolean filled) {

    // The key holds width, height, colour and filled but not scale, so a cached descriptor is
    // reused for every scale with the same four values.
    final String key = String.format("StormVector_%dx%d_%d_%b", width, height, color, filled);

    BitmapDescriptor bitmapDescriptor = MediaManager.getInstance().getBitmapDescriptorFromCache(key);

    if (bitmapDescriptor == null) {

      bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(getBitmap(width, height, scale, color, filled));
      MediaManager.getInstance().addBitmapDescriptorToCache(key, bitmapDescriptor);
    }

    return bitmapDescriptor;
  }

  public static Bitmap getBitmap(int width, int height, float scale, int color, Boolean filled) {

    final String key = String.format("StormVector_%dx%d_%d_%b", width, height, color, filled);

    Bitmap bitmap = MediaManager.getInstance().getBitmapFromCache(key);

    // A recycled bitmap can no longer be drawn, so a recycled cache entry is redrawn and stored
    // again under the same key.
    if (bitmap == null || bitmap.isRecycled()) {

      bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

      final Canvas cv = new Canvas(bitmap);          
      
      Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);  
      
      Rect bounds = new Rect(0, 0, width, height);
      
      if (filled) {
        
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        cv.drawRect(bounds, paint);
      }
      else {
        
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        cv.drawRect(bounds, paint);
        
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is centred on the bitmap edge, so only about half of the 4*scale width falls
        // inside the image.
        paint.setStrokeWidth(4 * scale);
        cv.drawRect(bounds, paint);
      }

      MediaManager.getInstance().addBitmapToCache(key, bitmap);
    }

    return bitmap;    
  }

  public static BitmapDescriptor getCityBitmapDescriptor(int radius, int color) {

    final String key = String.format("ManualStormVectorCity_%d_%d", radius, color);

    BitmapDescriptor bitmapDescriptor = MediaManager.getInstance().getBitmapDescriptorFromCache(key);

    if (bitmapDescriptor == null) {

      // A square with sides of 2*radius holds the circle exactly when it is centred at (radius,
      // radius).
      Bitmap bitmap = Bitmap.createBitmap(radius*2, radius*2, Bitmap.Config.ARGB_8888);

      final Canvas cv = new Canvas(bitmap);          

      Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);  

      paint.setColor(color);
      paint.setStyle(Paint.Style.FILL);
      cv.drawCircle(radius, radius, radius, paint);

      bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);

      // The bitmap is recycled as soon as the descriptor is made, and only the descriptor is
      // cached.
      bitmap.recycle();

      MediaManager.getInstance().addBitmapDescriptorToCache(key, bitmapDescriptor);
    }

    return bitmapDescriptor;    
  }
}

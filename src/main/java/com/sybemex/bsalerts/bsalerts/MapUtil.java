/*
 * Turns a bitmap into a framed thumbnail and adds it as a marker on a Google map at the given
 * coordinates. The image is scaled to 50 pixels wide, passed through Util.makeSquare, and drawn
 * onto a white rounded rectangle with a 6-pixel margin.
 */
package com.sybemex.bsalerts.bsalerts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class MapUtil {
    public static Marker placeMarkerAt(double lat, double lng, Bitmap map, GoogleMap mMap, Context ctx){
        // Returns null before any bitmap work when there is no map.
        if(mMap==null){ return null;}
        final int thumbWidth = 50;
        // Fall back to the default location icon when no bitmap is given
        Bitmap source = map;
        if(source==null){
            source = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.default_loc);
        }
        float ratio = (float) source.getWidth()/source.getHeight();
        // The width-to-height ratio keeps the aspect ratio; for example, a 100x200 source gives a
        // ratio of 0.5 and a thumbnail height of 100.
        int thumbHeight = (int) (thumbWidth/ratio);
        Bitmap thumb = Bitmap.createScaledBitmap(source, thumbWidth, thumbHeight, true);
        thumb = Util.makeSquare(thumb);
        // The extra 12 leaves a 6-pixel margin on each side, which matches the drawing offset of 6
        // below.
        final int h = thumb.getHeight()+12;
        final int w = thumb.getWidth()+12;
        Bitmap outline = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outline);

        Paint paint = new Paint();
        paint.setColor(Color.WHITE);

        canvas.drawRoundRect(new RectF(0,0,w,h), 5, 5, paint);
        // Only custom bitmaps get the blue inner frame
        if(map!=null) {
            paint = new Paint();
            paint.setColor(Color.rgb(79, 179, 228));
            canvas.drawRoundRect(new RectF(3, 3, w - 3, h - 3), 5, 5, paint);
        }
        // Drawn last so the thumbnail covers the middle of both frames, leaving a 3-pixel white
        // rim and, for custom bitmaps, a 3-pixel blue band.
        canvas.drawBitmap(thumb, 6, 6, paint);

        return mMap.addMarker(new MarkerOptions()
                .position(new LatLng(lat, lng))
                .icon(BitmapDescriptorFactory.fromBitmap(outline)));
    }
}

// Stand-in for Google Maps (play-services-maps): com.google.android.gms.maps.model.BitmapDescriptor.
// Describes a marker or overlay image: a bitmap of its own, a drawable resource, or the default
// pin in a given hue. BitmapDescriptorFactory makes them; getBitmap gives the image.
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public final class BitmapDescriptor {
    private Bitmap bitmap;
    private final int resourceId;
    private final float hue;

    BitmapDescriptor(Bitmap bitmap, int resourceId, float hue) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
        this.hue = hue;
    }

    /** The image; a resource is decoded with the given context on first use. */
    public synchronized Bitmap getBitmap(Context context) {
        // getBitmap exists only in this stub; the real BitmapDescriptor is opaque and gives apps
        // no image.
        if (bitmap == null) {
            if (resourceId != 0) {
                if (context == null) {
                    return null;
                }
                bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
            } else {
                bitmap = drawPin(hue);
            }
        }
        return bitmap;
    }

    private static Bitmap drawPin(float hue) {
        Bitmap pin = Bitmap.createBitmap(22, 36, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(pin);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.HSVToColor(new float[] {hue, 1f, 1f}));
        canvas.drawCircle(11, 11, 10, paint);
        canvas.drawRect(10, 11, 12, 36, paint);
        return pin;
    }
}

/*
 * Loads the configured compass image at 130 density-independent pixels, either as a Maps bitmap
 * descriptor or as a bitmap; at density 2 both ask MediaManager for 260 pixels.
 */
package com.bradanor.velocityweather.Map.Compass;

import android.content.Context;
import android.graphics.Bitmap;

import com.bradanor.velocityweather.Core.MediaManager;
import com.bradanor.velocityweather.Core.Resources;
import com.google.android.gms.maps.model.BitmapDescriptor;

public final class CompassResources {
    public static BitmapDescriptor getBitmapDescriptor(Context context) {
        int resource = Resources.getCompassImageId();
        // The cast truncates, so density 1.5 gives 195.
        int size = (int) (130 * context.getResources().getDisplayMetrics().density);
        return MediaManager.getInstance().getBitmapDescriptor(context, resource, size);
    }

    public static Bitmap getBitmap(Context context) {
        int resource = Resources.getCompassImageId();
        int size = (int) (130 * context.getResources().getDisplayMetrics().density);
        return MediaManager.getInstance().getBitmap(context, resource, size);
    }
}

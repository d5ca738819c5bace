package com.bradanor.velocityweather.Map.LightningStrikes;

import android.content.Context;
import android.graphics.Bitmap;

import com.bradanor.velocityweather.Core.MediaManager;
import com.bradanor.velocityweather.Core.Resources;
import com.google.android.gms.maps.model.BitmapDescriptor;

/**
 * Resources used for Lightning Strikes
 */
public final class LightningStrikesResources {
    /**
     * Get BitmapDescriptor for positive lightning strike
     *
     * @param context Context of current activity
     * @return BitmapDescriptor to be used for map markers
     */
    public static BitmapDescriptor getPositiveBitmapDescriptor(Context context) {
        int id = Resources.getPositiveLightningStrikeImageId();
        // 15 dp converted to pixels and truncated. Density 1.5 gives 22 px (22.5 cut down), and
        // density 2.0 gives 30 px.
        int width = (int) (15 * context.getResources().getDisplayMetrics().density);
        return MediaManager.getInstance().getBitmapDescriptor(context, id, width);
    }

    /**
     * Get Bitmap for positive lightning strike
     *
     * @param context Context of current activity
     * @return Bitmap to be used for map layer view
     */
    public static Bitmap getPositiveBitmap(Context context) {
        int id = Resources.getPositiveLightningStrikeImageId();
        int width = (int) (15 * context.getResources().getDisplayMetrics().density);
        // Same width as the descriptor, so map markers and animation frames come out the same
        // size.
        return MediaManager.getInstance().getBitmap(context, id, width);
    }

    /**
     * Get BitmapDescriptor for negative lightning strike
     *
     * @param context Context of current activity
     * @return BitmapDescriptor to be used for map markers
     */
    public static BitmapDescriptor getNegativeBitmapDescriptor(Context context) {
        int id = Resources.getNegativeLightningStrikeImageId();
        int width = (int) (15 * context.getResources().getDisplayMetrics().density);
        return MediaManager.getInstance().getBitmapDescriptor(context, id, width);
    }

    /**
     * Get Bitmap for negative lightning strike
     *
     * @param context Context of current activity
     * @return Bitmap to be used for map layer view
     */
    public static Bitmap getNegativeBitmap(Context context) {
        // Keeps the same 15 dp width as the positive bitmap, because the animation view offsets
        // both kinds by the positive bitmap's size.
        int id = Resources.getNegativeLightningStrikeImageId();
        int width = (int) (15 * context.getResources().getDisplayMetrics().density);
        return MediaManager.getInstance().getBitmap(context, id, width);
    }
}

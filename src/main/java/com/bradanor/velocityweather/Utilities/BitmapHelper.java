/*
 * Draws one bitmap over another, both from the top-left corner, onto a fresh ARGB_8888 bitmap; the
 * inputs are not modified.
 */
package com.bradanor.velocityweather.Utilities;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public final class BitmapHelper {

    private BitmapHelper() {
    }

    /**
     * A new bitmap the size of base with top drawn over it from the top-left corner.
     */
    public static Bitmap overlayBitmaps(Bitmap base, Bitmap top) {
        // The result takes base's size, so any part of top that lies beyond it is clipped.
        Bitmap result = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(base, 0, 0, null);
        canvas.drawBitmap(top, 0, 0, null);
        return result;
    }
}

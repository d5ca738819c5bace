/*
 * Scales a colour's alpha channel and keeps its red, green and blue values.
 */
package com.bradanor.velocityweather.Utilities;

import android.graphics.Color;

public final class ColorHelper {

    private ColorHelper() {
    }

    /**
     * The colour with its alpha scaled by opacity (0..1): 0x80FF0000 at 0.5 gives 0x40FF0000.
     */
    public static int adjustAlpha(int color, float opacity) {
        // Opacity is clamped to 0..1 first, so 1.5 acts as 1, and the product is rounded: an alpha
        // of 255 at 0.5 gives 128.
        int alpha = Math.round(Color.alpha(color) * Math.max(0f, Math.min(1f, opacity)));
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }
}

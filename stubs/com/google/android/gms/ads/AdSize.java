/*
 * Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdSize: the banner's size, for
 * laying out room for the ad slot (ads show nothing here).
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.TypedValue;

public final class AdSize {
    /** 320 x 50 dp. */
    public static final AdSize BANNER = new AdSize(50);

    /**
     * Only a height in dp; the real AdSize also keeps a width.
     */
    private final int height;

    private AdSize(int height) {
        this.height = height;
    }

    public int getHeightInPixels(Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height,
                context.getResources().getDisplayMetrics());
    }
}

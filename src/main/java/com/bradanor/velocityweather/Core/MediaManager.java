package com.bradanor.velocityweather.Core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.LruCache;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Images and colours shared by the SDK's layers. getBitmap always returns a new bitmap the
 * caller may recycle; the caches hold what the callers put in them.
 */
public final class MediaManager {

    private static final MediaManager instance = new MediaManager();

    private final LruCache<String, Bitmap> bitmapCache = new LruCache<>(64);
    private final LruCache<String, BitmapDescriptor> descriptorCache = new LruCache<>(256);
    private final Map<String, Integer> hurricaneColors = new HashMap<>();

    public static MediaManager getInstance() {
        return instance;
    }

    private MediaManager() {
        hurricaneColors.put("td", Color.parseColor("#1E88E5"));
        hurricaneColors.put("sd", Color.parseColor("#1E88E5"));
        hurricaneColors.put("ts", Color.parseColor("#43A047"));
        hurricaneColors.put("ss", Color.parseColor("#43A047"));
        hurricaneColors.put("h1", Color.parseColor("#FDD835"));
        hurricaneColors.put("h2", Color.parseColor("#FB8C00"));
        hurricaneColors.put("h3", Color.parseColor("#E53935"));
        hurricaneColors.put("h4", Color.parseColor("#D81B60"));
        hurricaneColors.put("h5", Color.parseColor("#8E24AA"));
    }

    /**
     * The drawable at its own size, or null if it cannot be decoded.
     */
    public Bitmap getBitmap(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    /**
     * The drawable scaled to the given width, keeping its aspect.
     */
    public Bitmap getBitmap(Context context, int resId, int width) {
        Bitmap bitmap = getBitmap(context, resId);
        if (bitmap == null || width <= 0 || bitmap.getWidth() == width) {
            return bitmap;
        }
        int height = Math.max(1, Math.round(bitmap.getHeight() * (float) width / bitmap.getWidth()));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        bitmap.recycle();
        return scaled;
    }

    public BitmapDescriptor getBitmapDescriptor(Context context, int resId, int width) {
        String key = String.format(Locale.US, "MediaManager_%d_%d", resId, width);
        BitmapDescriptor descriptor = descriptorCache.get(key);
        if (descriptor == null) {
            Bitmap bitmap = getBitmap(context, resId, width);
            descriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
            bitmap.recycle();
            descriptorCache.put(key, descriptor);
        }
        return descriptor;
    }

    /**
     * Null when absent or recycled by a caller since.
     */
    public Bitmap getBitmapFromCache(String key) {
        Bitmap bitmap = bitmapCache.get(key);
        return bitmap == null || bitmap.isRecycled() ? null : bitmap;
    }

    public void addBitmapToCache(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            bitmapCache.put(key, bitmap);
        }
    }

    public BitmapDescriptor getBitmapDescriptorFromCache(String key) {
        return descriptorCache.get(key);
    }

    public void addBitmapDescriptorToCache(String key, BitmapDescriptor descriptor) {
        if (key != null && descriptor != null) {
            descriptorCache.put(key, descriptor);
        }
    }

    public int getColorForHazardType(AirSigMet.HazardType hazardType) {
        switch (hazardType) {
            case MTN_OBSCN:
                return Color.parseColor("#8D6E63");
            case IFR:
                return Color.parseColor("#7B1FA2");
            case TURB:
                return Color.parseColor("#FB8C00");
            case ICE:
                return Color.parseColor("#039BE5");
            case CONVECTIVE:
                return Color.parseColor("#E53935");
            default:
                return Color.parseColor("#616161");
        }
    }

    /**
     * 0 for a classification without a colour of its own.
     */
    public int getColorForHurricane(String classification) {
        Integer color = classification == null ? null : hurricaneColors.get(classification.toLowerCase(Locale.US));
        return color == null ? 0 : color;
    }

    /**
     * By the significance at the end of the code (TO.W, SV.A, ...): warnings red, watches yellow,
     * advisories orange, anything else grey; fill and stroke both use it.
     */
    public int getColorForAlertCode(String code) {
        String significance = code == null ? "" : code.substring(code.lastIndexOf('.') + 1);
        switch (significance) {
            case "W":
                return Color.parseColor("#FF0000");
            case "A":
                return Color.parseColor("#FFFF00");
            case "Y":
                return Color.parseColor("#FFA500");
            default:
                return Color.parseColor("#808080");
        }
    }
}

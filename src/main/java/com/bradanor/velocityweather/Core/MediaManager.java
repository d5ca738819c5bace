/*
 * Holds the drawing resources the SDK's classes share: colour tables by alert code, hurricane
 * classification and hazard type, plus two LRU caches of bitmaps and map descriptors. getInstance
 * builds the one shared object lazily. Bitmaps are decoded afresh on each getBitmap call;
 * getBitmapDescriptor decodes once per resource and width, caches the descriptor, and recycles the
 * bitmap.
 */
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
 * Shared drawing resources of the SDK, such as the colours of alert types. getBitmap always
 * returns a new bitmap the caller may recycle; the caches hold what the callers put in them.
 */
public class MediaManager {
    /**
     * Volatile so the double-checked test in getInstance never sees a MediaManager that is only
     * partly built.
     */
    private static volatile MediaManager instance;

    /**
     * Alert colours by alert code (phenomenon.significance, such as "TO.W" for a tornado warning).
     */
    private final Map<String, Integer> alertColors = new HashMap<>();
    private final Map<String, Integer> hurricaneColors = new HashMap<>();
    /**
     * An LruCache counts entries here (sizeOf is not overridden), so these hold at most 64 bitmaps
     * and 256 descriptors before the least recently used are dropped.
     */
    private final LruCache<String, Bitmap> bitmapCache = new LruCache<>(64);
    private final LruCache<String, BitmapDescriptor> descriptorCache = new LruCache<>(256);

    private MediaManager() {
        // Pairs in one flat array: an even index holds an alert code and the next index holds its
        // colour. Codes are uppercase because getColorForAlertCode uppercases before lookup.
        String[] colors = {
                "TO.W", "#FF0000", "SV.W", "#FFA500", "FF.W", "#8B0000", "FL.W", "#00FF00", "HW.W", "#DAA520",
                "WS.W", "#FF69B4", "BZ.W", "#FF4500", "EH.W", "#C71585", "HU.W", "#DC143C", "TR.W", "#B22222",
                "FZ.W", "#483D8B", "DS.W", "#FFE4C4", "TO.A", "#FFFF00", "SV.A", "#DB7093", "FF.A", "#2E8B57",
                "WS.A", "#4682B4", "WW.Y", "#7B68EE", "HT.Y", "#FF7F50", "WI.Y", "#D2B48C", "FG.Y", "#708090",
                "SPS", "#FFE4B5"};

        // Steps by two through the pairs; the array must keep an even length or the last colors[i
        // + 1] read is out of bounds.
        for (int i = 0; i < colors.length; i += 2) {
            alertColors.put(colors[i], android.graphics.Color.parseColor(colors[i + 1]));
        }
        // Keys are lowercase because getColorForHurricane lowercases before lookup, and some pairs
        // ("td"/"sd", "ts"/"ss") share one colour.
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
     * Double-checked locking: the lock is only taken while instance is null, and the second test
     * stops two threads that both saw null from each building one.
     */
    public static MediaManager getInstance() {
        if (instance == null) {
            synchronized (MediaManager.class) {
                if (instance == null) {
                    instance = new MediaManager();
                }
            }
        }
        return instance;
    }

    /**
     * The colour of an alert code; codes not in the table are drawn grey.
     */
    public int getColorForAlertCode(String code) {
        // The lookup ignores case, since "to.w" becomes "TO.W" first; a null code skips the
        // lookup.
        Integer color = code == null ? null : alertColors.get(code.toUpperCase(java.util.Locale.US));
        // An opaque colour used both for null and for codes not in the table.
        return color != null ? color : 0xFF808080;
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
        // Returned as decoded when decoding failed, when width is 0 or negative, or when the width
        // already matches.
        if (bitmap == null || width <= 0 || bitmap.getWidth() == width) {
            return bitmap;
        }
        // Height keeps the aspect ratio: 128×96 scaled to width 64 gives round(96 × 64 / 128) =
        // 48. Math.max keeps a very wide image from getting height 0 (1000×1 to width 100 would
        // round to 0, so 1).
        int height = Math.max(1, Math.round(bitmap.getHeight() * (float) width / bitmap.getWidth()));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        // The full-size decode is recycled, so the caller only ever holds the scaled copy.
        bitmap.recycle();
        return scaled;
    }

    public BitmapDescriptor getBitmapDescriptor(Context context, int resId, int width) {
        // Keyed by both resource and width, so one drawable at two widths gets two entries, and
        // addBitmapDescriptorToCache keys of this form would replace them.
        String key = String.format(Locale.US, "MediaManager_%d_%d", resId, width);
        BitmapDescriptor descriptor = descriptorCache.get(key);
        if (descriptor == null) {
            Bitmap bitmap = getBitmap(context, resId, width);
            descriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
            // The decoded bitmap is recycled right after fromBitmap; only the descriptor is kept.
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
        // A caller may recycle a cached bitmap; one found recycled is reported as absent, though
        // it stays in the cache until evicted.
        return bitmap == null || bitmap.isRecycled() ? null : bitmap;
    }

    public void addBitmapToCache(String key, Bitmap bitmap) {
        // Null keys or bitmaps are ignored, since LruCache.put rejects nulls.
        if (key != null && bitmap != null) {
            bitmapCache.put(key, bitmap);
        }
    }

    public BitmapDescriptor getBitmapDescriptorFromCache(String key) {
        return descriptorCache.get(key);
    }

    /**
     * Shares descriptorCache with getBitmapDescriptor and its 256-entry limit.
     */
    public void addBitmapDescriptorToCache(String key, BitmapDescriptor descriptor) {
        if (key != null && descriptor != null) {
            descriptorCache.put(key, descriptor);
        }
    }

    public int getColorForHazardType(AirSigMet.HazardType hazardType) {
        // hazardType must not be null: switching on a null enum throws NullPointerException.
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
            // ASH and any other value without its own case get this colour.
            default:
                return Color.parseColor("#616161");
        }
    }

    /**
     * 0 for a classification without a colour of its own.
     */
    public int getColorForHurricane(String classification) {
        // Case is ignored, so "H3" finds the "h3" entry; null and unknown classes return 0.
        Integer color = classification == null ? null : hurricaneColors.get(classification.toLowerCase(Locale.US));
        return color == null ? 0 : color;
    }
}

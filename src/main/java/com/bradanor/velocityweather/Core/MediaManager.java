package com.bradanor.velocityweather.Core;

import java.util.HashMap;
import java.util.Map;

/**
 * Shared drawing resources of the SDK, such as the colours of alert types.
 */
public class MediaManager {
    private static volatile MediaManager instance;

    /**
     * Alert colours by alert code (the NWS product codes, such as "TOR" for a tornado warning).
     */
    private final Map<String, Integer> alertColors = new HashMap<>();

    private MediaManager() {
        String[] colors = {
                "TOR", "#FF0000", "SVR", "#FFA500", "FFW", "#8B0000", "FLW", "#00FF00", "FLS", "#00FF7F",
                "FFA", "#2E8B57", "TOA", "#FFFF00", "SVA", "#DB7093", "WSW", "#FF69B4", "BZW", "#FF4500",
                "WSA", "#4682B4", "WWY", "#7B68EE", "HUW", "#DC143C", "HUA", "#FF00FF", "TRW", "#B22222",
                "TRA", "#F08080", "HWW", "#DAA520", "WIY", "#D2B48C", "EHW", "#C71585", "HTY", "#FF7F50",
                "FRW", "#483D8B", "FZW", "#483D8B", "DSW", "#FFE4C4", "SMW", "#FFA500", "FGY", "#708090"};

        for (int i = 0; i < colors.length; i += 2) {
            alertColors.put(colors[i], android.graphics.Color.parseColor(colors[i + 1]));
        }
    }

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
        Integer color = code == null ? null : alertColors.get(code.toUpperCase(java.util.Locale.US));
        return color != null ? color : 0xFF808080;
    }
}

package com.bradanor.velocityweather.Core;

import java.util.HashMap;
import java.util.Map;

/**
 * Shared drawing resources of the SDK, such as the colours of alert types.
 */
public class MediaManager {
    private static volatile MediaManager instance;

    /**
     * Alert colours by alert code (phenomenon.significance, such as "TO.W" for a tornado warning).
     */
    private final Map<String, Integer> alertColors = new HashMap<>();

    private MediaManager() {
        String[] colors = {
                "TO.W", "#FF0000", "SV.W", "#FFA500", "FF.W", "#8B0000", "FL.W", "#00FF00", "HW.W", "#DAA520",
                "WS.W", "#FF69B4", "BZ.W", "#FF4500", "EH.W", "#C71585", "HU.W", "#DC143C", "TR.W", "#B22222",
                "FZ.W", "#483D8B", "DS.W", "#FFE4C4", "TO.A", "#FFFF00", "SV.A", "#DB7093", "FF.A", "#2E8B57",
                "WS.A", "#4682B4", "WW.Y", "#7B68EE", "HT.Y", "#FF7F50", "WI.Y", "#D2B48C", "FG.Y", "#708090",
                "SPS", "#FFE4B5"};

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

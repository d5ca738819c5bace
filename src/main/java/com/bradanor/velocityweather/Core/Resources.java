/*
 * Maps what a marker shows to one of the SDK's drawable resource IDs; every method is static and
 * returns an ID, not a loaded image. The intensity and classification lookups sort many input
 * values into a few icons, falling back to severe or to depression.
 */
package com.bradanor.velocityweather.Core;

import android.content.Context;

import com.bradanor.velocityweather.R;

/**
 * The SDK's drawables, chosen by what they show.
 */
public final class Resources {

    /**
     * Private so the class is never instantiated; it only groups static lookups.
     */
    private Resources() {
    }

    public static int getBuoyImageId() {
        return R.drawable.vw_buoy;
    }

    public static int getShipImageId() {
        return R.drawable.vw_ship;
    }

    public static int getCompassImageId() {
        return R.drawable.vw_compass;
    }

    public static int getHunterAirplaneImageId() {
        return R.drawable.vw_hunter_airplane;
    }

    public static int getHunterCirclesImageId() {
        return R.drawable.vw_hunter_circles;
    }

    public static int getBaseAirRepImageId() {
        return R.drawable.vw_airrep_base;
    }

    public static int getIcingAirRepImageId(AirRepIcingCondition.IcingIntensity intensity) {
        // Four icon levels: NEG and NEGclr show none; TRC, TRC_LIGHT and LGT show light; LGT_MOD
        // and MOD show moderate; every other intensity shows severe. A null intensity makes the
        // switch throw NullPointerException.
        switch (intensity) {
            case NEG:
            case NEGclr:
                return R.drawable.vw_airrep_icing_none;
            case TRC:
            case TRC_LIGHT:
            case LGT:
                return R.drawable.vw_airrep_icing_light;
            case LGT_MOD:
            case MOD:
                return R.drawable.vw_airrep_icing_moderate;
            default:
                return R.drawable.vw_airrep_icing_severe;
        }
    }

    public static int getTurbulenceAirRepImageId(AirRepTurbulenceCondition.TurbulenceIntensity intensity) {
        // Uses the same four levels as icing: NEG shows none, SMTH_LGT and LGT light, LGT_MOD and
        // MOD moderate, and anything else severe.
        switch (intensity) {
            case NEG:
                return R.drawable.vw_airrep_turbulence_none;
            case SMTH_LGT:
            case LGT:
                return R.drawable.vw_airrep_turbulence_light;
            case LGT_MOD:
            case MOD:
                return R.drawable.vw_airrep_turbulence_moderate;
            default:
                return R.drawable.vw_airrep_turbulence_severe;
        }
    }

    public static int getPositiveLightningStrikeImageId() {
        return R.drawable.vw_lightning_positive;
    }

    public static int getNegativeLightningStrikeImageId() {
        return R.drawable.vw_lightning_negative;
    }

    /**
     * The sky icon for day or night; the weather code does not change it.
     */
    public static int getConditionImageId(Context context, String weatherCode, boolean daylight) {
        return daylight ? R.drawable.vw_condition_day : R.drawable.vw_condition_night;
    }

    /**
     * Hurricanes (h1-h5) and tropical or subtropical storms have icons of their own; every other
     * classification shows as a depression.
     */
    public static int getTropicalBaseImageId(Context context, String classification) {
        // Switches on the class number from tropicalClass: 2 for hurricane, 1 for storm, 0 for
        // depression.
        switch (tropicalClass(classification)) {
            case 2:
                return R.drawable.vw_tropical_base_hu;
            case 1:
                return R.drawable.vw_tropical_base_ts;
            default:
                return R.drawable.vw_tropical_base_td;
        }
    }

    public static int getTropicalFanImageId(Context context, String classification) {
        // Uses the same classes as the base icon, so a storm's fan always matches its base.
        switch (tropicalClass(classification)) {
            case 2:
                return R.drawable.vw_tropical_fan_hu;
            case 1:
                return R.drawable.vw_tropical_fan_ts;
            default:
                return R.drawable.vw_tropical_fan_td;
        }
    }

    private static int tropicalClass(String classification) {
        // Lower-cased with Locale.US so matching does not depend on the device language; null
        // counts as an empty string and lands in class 0.
        String c = classification == null ? "" : classification.toLowerCase(java.util.Locale.US);
        // Any name starting with h counts as a hurricane: H3 becomes h3 and gives 2. ts and ss
        // give 1, while td or an empty name give 0.
        if (c.startsWith("h")) {
            return 2;
        }
        return c.equals("ts") || c.equals("ss") ? 1 : 0;
    }
}

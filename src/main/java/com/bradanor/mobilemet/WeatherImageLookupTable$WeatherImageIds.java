package com.bradanor.mobilemet;

/**
 * Drawable ids for one weather code, covering the day and night variants of each image kind.
 */
public class WeatherImageLookupTable$WeatherImageIds {
    public final int dayBackground;
    public final int nightBackground;
    public final int dayStandard;
    public final int nightStandard;
    public final int dayInverse;
    public final int nightInverse;
    public final int dayPhoto;
    public final int nightPhoto;

    //Constructor for default weather icons
    public WeatherImageLookupTable$WeatherImageIds() {
        dayBackground = R.drawable.ic_weather_background;
        nightBackground = R.drawable.ic_weather_background;
        // -1 marks "no icon". The landing page passes the standard id through Util.setIconImage,
        // not setImageResource.
        dayStandard = -1;
        nightStandard = -1;
        dayInverse = -1;
        nightInverse = -1;
        dayPhoto = R.drawable.ic_placeholder;
        nightPhoto = R.drawable.ic_placeholder;
    }

    //Constructor for weather icons
    public WeatherImageLookupTable$WeatherImageIds(IconIdSet idSet) {
        // Each field takes the id of its matching IconVariant.
        dayBackground = idSet.getId(IconVariant.bgday);
        nightBackground = idSet.getId(IconVariant.bgnight);
        dayStandard = idSet.getId(IconVariant.day);
        nightStandard = idSet.getId(IconVariant.night);
        dayInverse = idSet.getId(IconVariant.dayinv);
        nightInverse = idSet.getId(IconVariant.nightinv);
        dayPhoto = idSet.getId(IconVariant.pday);
        nightPhoto = idSet.getId(IconVariant.pnight);
    }
}

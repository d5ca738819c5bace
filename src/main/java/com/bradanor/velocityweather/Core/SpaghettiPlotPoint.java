package com.bradanor.velocityweather.Core;

import com.google.android.gms.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Class which represents a single spaghetti model point.
 */
public class SpaghettiPlotPoint {

    /**
     * The coordinate of the spaghetti point.
     */
    public final LatLng coordinate;
    /**
     * The time of this spaghetti point.
     */
    public final Date time;

    /**
     * Creates a new spaghetti plot point with the given coordinate and time.
     *
     * @param coordinate The coordinate of this point.
     * @param time       The time of this point.
     */
    public SpaghettiPlotPoint(LatLng coordinate, Date time) {
        this.coordinate = coordinate;
        this.time = time;
    }

    /**
     * Gets the string representation of the time of this spaghetti point.
     *
     * @return The time.
     */
    public String getStringDate() {
        // Needs a non-null time, unlike HurricaneHunterPoint, which returns null. Output looks
        // like "Tue 3:05 PM" in the default time zone, with English names from Locale.US.
        return new SimpleDateFormat("E h:mm aa", Locale.US).format(time);
    }
}

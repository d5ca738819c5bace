/*
 * Stand-in for Google Play services' com.google.android.gms.location.LocationRequest: the
 * priority and intervals of a fused location request (defaults as in Play services).
 */
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;
    public static final int PRIORITY_LOW_POWER = 104;

    private int priority = PRIORITY_BALANCED_POWER_ACCURACY;
    private long interval = 3600000L;
    private long fastestInterval = 600000L;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        // Play services also accepts PRIORITY_NO_POWER; this stub rejects it, as it has no such
        // constant.
        if (priority != PRIORITY_HIGH_ACCURACY && priority != PRIORITY_BALANCED_POWER_ACCURACY
                && priority != PRIORITY_LOW_POWER)
            throw new IllegalArgumentException("invalid quality: " + priority);
        this.priority = priority;
        return this;
    }

    public int getPriority() {
        return priority;
    }

    public LocationRequest setInterval(long millis) {
        if (millis < 0)
            throw new IllegalArgumentException("invalid interval: " + millis);
        interval = millis;
        return this;
    }

    public long getInterval() {
        return interval;
    }

    /** Bounds how often fixes that others asked for are passed on; here only this app asks. */
    public LocationRequest setFastestInterval(long millis) {
        if (millis < 0)
            throw new IllegalArgumentException("invalid interval: " + millis);
        fastestInterval = millis;
        return this;
    }
}

/*
 * Finds the newest last-known fix among the enabled location providers and returns it as a LatLng.
 * One instance is created eagerly and shared. It holds no state, so every call asks the system
 * service again.
 */
package com.bradanor.velocityweather.Utilities;

import android.app.Activity;
import android.content.Context;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

/**
 * The device's last known position, the newest fix of any enabled provider.
 */
public final class LocationManager {

    private static final LocationManager instance = new LocationManager();

    public static LocationManager getInstance() {
        return instance;
    }

    private LocationManager() {
    }

    /**
     * Null when no provider has a fix or location access is not granted.
     */
    public LatLng getLocation(Activity activity) {
        // This class's own name hides the platform LocationManager, so the system service is cast
        // to the fully qualified type.
        android.location.LocationManager manager = (android.location.LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                // Providers with no fix return null and are skipped. Of the rest, the fix with the
                // later getTime wins.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return best == null ? null : new LatLng(best.getLatitude(), best.getLongitude());
    }
}

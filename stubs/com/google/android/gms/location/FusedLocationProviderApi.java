/*
 * Stand-in for Google Play services' com.google.android.gms.location.FusedLocationProviderApi.
 * The device's location comes from Android's LocationManager (the freshest last known fix of
 * its providers; under Robolectric a test or the driver sets it through ShadowLocationManager).
 * Updates go to the listener on the main looper at once and then at the request's interval,
 * while the client stays connected.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Map;
import java.util.WeakHashMap;

public final class FusedLocationProviderApi {
    /** The running update of each listener; a new request of the same listener replaces it. */
    private final Map<LocationListener, Runnable> updates = new WeakHashMap<LocationListener, Runnable>();

    FusedLocationProviderApi() {
    }

    public Location getLastLocation(GoogleApiClient client) {
        checkConnected(client);
        LocationManager manager = (LocationManager) client.getContext()
                .getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : manager.getAllProviders()) {
            Location fix = manager.getLastKnownLocation(provider);
            if (fix != null && (best == null || fix.getTime() > best.getTime()))
                best = fix;
        }
        return best == null ? null : new Location(best);
    }

    public void requestLocationUpdates(final GoogleApiClient client, LocationRequest request,
            final LocationListener listener) {
        checkConnected(client);
        final Handler handler = client.getHandler();
        // Only the interval is used here; the priority and fastest interval are ignored, whereas
        // Play services uses them to choose sources and to limit how often fixes arrive.
        final long interval = Math.max(1L, request.getInterval());
        Runnable update = new Runnable() {
            @Override
            public void run() {
                if (client.getHandler() != handler || updates.get(listener) != this)
                    return;
                Location location = getLastLocation(client);
                if (location != null)
                    listener.onLocationChanged(location);
                handler.postDelayed(this, interval);
            }
        };
        Runnable old = updates.put(listener, update);
        if (old != null)
            handler.removeCallbacks(old);
        handler.post(update);
    }

    private static void checkConnected(GoogleApiClient client) {
        if (!client.isConnected())
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
    }
}

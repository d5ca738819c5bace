// Stand-in for Google Maps (play-services-maps): com.google.android.gms.maps.UiSettings.
// Keeps the map's user-interface flags the code sets.
package com.google.android.gms.maps;

public final class UiSettings {
    private volatile boolean zoomControlsEnabled = true;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        this.zoomControlsEnabled = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return zoomControlsEnabled;
    }
}

// Stand-in for Google Maps (play-services-maps): com.google.android.gms.maps.model.VisibleRegion.
// The part of the world the map view shows, as the smallest box around it; Projection makes it.
package com.google.android.gms.maps.model;

/**
 * Unlike the library's VisibleRegion, only the bounding box is kept here; there are no nearLeft,
 * nearRight, farLeft or farRight corner points.
 */
public final class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}

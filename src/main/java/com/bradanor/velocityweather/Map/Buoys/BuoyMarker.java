/*
 * Cluster item for one buoy that holds its integer id and position, and rebuilds the position as a
 * new LatLng on each getPosition call.
 */
package com.bradanor.velocityweather.Map.Buoys;

import com.bradanor.velocityweather.Utilities.Cluster.clustering.ClusterItem;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public final class BuoyMarker implements ClusterItem {

    protected int id;
    protected double latitude;
    protected double longitude;
    protected MarkerOptions marker;

    @Override
    public final LatLng getPosition() {
        return new LatLng(latitude, longitude);
    }

    @Override
    public final Integer getId() {
        return id;
    }


    /**
     * Only latitude and longitude are kept from the coordinate.
     */
    public BuoyMarker(int id, LatLng coordinate) {
        this.id = id;
        this.latitude = coordinate.latitude;
        this.longitude = coordinate.longitude;
    }
}

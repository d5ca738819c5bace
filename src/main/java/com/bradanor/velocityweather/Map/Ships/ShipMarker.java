/*
 * Wraps a ship id and coordinate as a cluster item. The latitude and longitude are stored as
 * separate doubles, and getPosition rebuilds a LatLng from them each time it is called.
 */
package com.bradanor.velocityweather.Map.Ships;

import com.bradanor.velocityweather.Utilities.Cluster.clustering.ClusterItem;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class ShipMarker implements ClusterItem {

    @Override
    public LatLng getPosition() {
        return new LatLng(latitude, longitude);
    }

    @Override
    public Integer getId() {
        return id;
    }

    protected int id;
    protected double latitude;
    protected double longitude;
    protected MarkerOptions marker;


    /**
     * Only the coordinate values are kept, not the LatLng object that was passed in.
     */
    public ShipMarker(int id, LatLng position) {
        this.id = id;
        this.latitude = position.latitude;
        this.longitude = position.longitude;

    }
}

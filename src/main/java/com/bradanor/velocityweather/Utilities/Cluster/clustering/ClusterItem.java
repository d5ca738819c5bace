/*
 * Gives the clustering code each item's map position and integer id.
 */
package com.bradanor.velocityweather.Utilities.Cluster.clustering;

import com.google.android.gms.maps.model.LatLng;

/**
 * A point that can be grouped with its neighbours; its id is its index in the caller's list.
 */
public interface ClusterItem {
    LatLng getPosition();

    Integer getId();
}

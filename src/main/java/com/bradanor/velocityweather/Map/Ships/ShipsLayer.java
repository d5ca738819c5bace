/*
 * Fetches ships and hands them to ClusterLayer. ClusterLayer takes each ship's position from
 * getCoordinate, wraps it with newClusterItem, and draws icons from getBitmapDescriptor at the
 * size it asks for. Every reload passes the response straight to addItems.
 */
package com.bradanor.velocityweather.Map.Ships;

import com.bradanor.velocityweather.Core.Ship;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Map.AnimationView;
import com.bradanor.velocityweather.Map.ClusterLayer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.Utilities.Cluster.clustering.ClusterItem;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * Ships, grouped into one marker with a count where they crowd the screen; regrouped when the
 * camera moves.
 */
public final class ShipsLayer extends ClusterLayer<Ship> {

    @Override
    protected void layerDidLoad(LayerOptions options) {
        reload();
    }

    @Override
    protected void reload() {
        VelocityWeatherAPI.getInstance().requestShips(new VelocityWeatherAPI.RequestShipsCallback() {
            @Override
            public void onResponse(List<Ship> result, Throwable error) {
                // The result is passed as it arrives, with no null or context check here; the
                // error is not read.
                addItems(result);
            }
        });
    }

    @Override
    protected LatLng getCoordinate(Ship ship) {
        return ship.getCoordinate();
    }

    @Override
    protected ClusterItem newClusterItem(int index, LatLng coordinate) {
        return new ShipMarker(index, coordinate);
    }

    @Override
    protected BitmapDescriptor getBitmapDescriptor(int size) {
        // The icon comes from ShipsResources at the pixel size ClusterLayer passes.
        return ShipsResources.getBitmapDescriptor(getContext(), size);
    }

    @Override
    protected AnimationView newAnimationView(Projection projection) {
        return new ShipsAnimationView(getContext(), this, projection);
    }

    public List<Ship> getShips() {
        return getItems();
    }
}

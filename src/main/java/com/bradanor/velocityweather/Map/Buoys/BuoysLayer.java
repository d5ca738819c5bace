/*
 * Asks the API for buoys and passes the answer to ClusterLayer.addItems, which draws the clustered
 * markers and redraws them on camera moves. The overrides supply each buoy's coordinate, its
 * cluster item and the icon for a cluster of a given size. getBuoys exposes the same item list for
 * the animation view.
 */
package com.bradanor.velocityweather.Map.Buoys;

import com.bradanor.velocityweather.Core.Buoy;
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
 * Buoys, grouped into one marker with a count where they crowd the screen; regrouped when the
 * camera moves.
 */
public final class BuoysLayer extends ClusterLayer<Buoy> {

    @Override
    protected void layerDidLoad(LayerOptions options) {
        reload();
    }

    @Override
    protected void reload() {
        VelocityWeatherAPI.getInstance().requestBuoys(new VelocityWeatherAPI.RequestBuoysCallback() {
            @Override
            public void onResponse(List<Buoy> result, Throwable error) {
                // addItems ignores a null result or a detached layer, so a failed request keeps
                // the buoys already shown.
                addItems(result);
            }
        });
    }

    @Override
    protected LatLng getCoordinate(Buoy buoy) {
        return buoy.getCoordinate();
    }

    @Override
    protected ClusterItem newClusterItem(int index, LatLng coordinate) {
        // index is the buoy's position in getItems(), so cluster results can be mapped back to
        // buoys.
        return new BuoyMarker(index, coordinate);
    }

    @Override
    protected BitmapDescriptor getBitmapDescriptor(int size) {
        // The icon depends on how many buoys the marker stands for.
        return BuoysResources.getBitmapDescriptor(getContext(), size);
    }

    @Override
    protected AnimationView newAnimationView(Projection projection) {
        return new BuoysAnimationView(getContext(), this, projection);
    }

    public List<Buoy> getBuoys() {
        // Returns the live item list; the next successful reload or unload replaces it.
        return getItems();
    }
}

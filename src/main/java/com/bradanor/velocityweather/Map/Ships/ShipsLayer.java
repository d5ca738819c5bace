package com.bradanor.velocityweather.Map.Ships;

import com.bradanor.velocityweather.Core.Ship;
import com.bradanor.velocityweather.Core.LayerException;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Map.AnimationView;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.Utilities.Cluster.clustering.GridClustering;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Ships, grouped into one marker with a count where they crowd the screen; regrouped when the
 * camera moves.
 */
public final class ShipsLayer extends Layer {

    private final List<Ship> ships = new ArrayList<>();
    private final List<Marker> markers = new ArrayList<>();
    private Map<Integer, List<Integer>> clusters = new HashMap<>();

    @Override
    protected void layerDidLoad(LayerOptions options) {
        VelocityWeatherAPI.getInstance().requestShips(new VelocityWeatherAPI.RequestShipsCallback() {
            @Override
            public void onResponse(List<Ship> result, Throwable error) {
                if (result == null || getContext() == null) {
                    return;
                }
                ships.addAll(result);
                showClusters();
            }
        });
    }

    private void showClusters() {
        removeMarkers();
        List<ShipMarker> items = new ArrayList<>();
        for (int i = 0; i < ships.size(); i++) {
            items.add(new ShipMarker(i, ships.get(i).getCoordinate()));
        }
        try {
            clusters = GridClustering.cluster(items, getProjection(), (int) (40 * getScale()));
            for (Map.Entry<Integer, List<Integer>> cluster : clusters.entrySet()) {
                markers.add(addMarker(new MarkerOptions().position(ships.get(cluster.getKey()).getCoordinate()).anchor(0.5f, 1f)
                        .icon(ShipsResources.getBitmapDescriptor(getContext(), cluster.getValue().size())).visible(isVisible())));
            }
        } catch (LayerException e) {
            clusters = new HashMap<>();
        }
    }

    private void removeMarkers() {
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
    }

    @Override
    protected void onCameraChange(CameraPosition position) {
        if (!ships.isEmpty()) {
            showClusters();
        }
    }

    @Override
    protected void layerDidUnload() {
        removeMarkers();
        ships.clear();
        clusters = new HashMap<>();
    }

    @Override
    protected void setVisible(boolean visible) {
        super.setVisible(visible);
        for (Marker marker : markers) {
            marker.setVisible(visible);
        }
    }

    @Override
    protected AnimationView newAnimationView(Projection projection) {
        return new ShipsAnimationView(getContext(), this, projection);
    }

    /**
     * Keys index getShips(): the ship whose position the cluster takes; values are all its ships.
     */
    public Map<Integer, List<Integer>> getClusters() {
        return clusters;
    }

    public List<Ship> getShips() {
        return ships;
    }
}

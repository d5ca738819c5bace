/*
 * A base layer that holds a list of items and shows them as clustered markers. addItems replaces
 * the items. showClusters then builds one cluster item per item, groups them with GridClustering
 * against the current projection, and adds one marker per cluster. onCameraChange calls
 * showClusters again, so the groups always match the current view. Subclasses supply coordinates,
 * cluster items and icons.
 */
package com.bradanor.velocityweather.Map;

import com.bradanor.velocityweather.Core.LayerException;
import com.bradanor.velocityweather.Utilities.Cluster.clustering.ClusterItem;
import com.bradanor.velocityweather.Utilities.Cluster.clustering.GridClustering;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Items at points, grouped into one marker with a count where they crowd the screen; regrouped
 * when the camera moves.
 */
public abstract class ClusterLayer<T> extends Layer {

    private final List<T> items = new ArrayList<>();
    /**
     * Replaced on every clustering and reset to empty on failure or unload, so callers never see
     * stale indexes.
     */
    private Map<Integer, List<Integer>> clusters = new HashMap<>();

    protected abstract LatLng getCoordinate(T item);

    /**
     * The cluster item for the item at this index of getItems().
     */
    protected abstract ClusterItem newClusterItem(int index, LatLng coordinate);

    /**
     * The marker icon of a cluster of this many items.
     */
    protected abstract BitmapDescriptor getBitmapDescriptor(int size);

    /**
     * The layer's request answered: its items take the place of those shown; a null result (a
     * failed request) changes nothing.
     */
    protected void addItems(List<T> result) {
        if (result == null || getContext() == null) {
            return;
        }
        // Replaces the items rather than adding to them, so a reload does not duplicate them.
        items.clear();
        items.addAll(result);
        showClusters();
    }

    private void showClusters() {
        // Old markers go first; each pass draws every cluster again from scratch.
        shown.remove();
        List<ClusterItem> clusterItems = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            // Uses list positions as indexes, matching the keys and values that getClusters
            // returns.
            clusterItems.add(newClusterItem(i, getCoordinate(items.get(i))));
        }
        try {
            // The grid cell is 40 dp in pixels, which is 80 at density 2.
            clusters = GridClustering.cluster(clusterItems, getProjection(), (int) (40 * getScale()));
            for (Map.Entry<Integer, List<Integer>> cluster : clusters.entrySet()) {
                // Each marker stands at the coordinate of its key item and is anchored at its
                // bottom centre.
                shown.add(addMarker(new MarkerOptions().position(getCoordinate(items.get(cluster.getKey()))).anchor(0.5f, 1f)
                        .icon(getBitmapDescriptor(cluster.getValue().size())).visible(isVisible())));
            }
        } catch (LayerException e) {
            // The old markers are already removed, so on failure nothing is shown and the clusters
            // are empty to match.
            clusters = new HashMap<>();
        }
    }

    @Override
    protected void onCameraChange(CameraPosition position) {
        // With no items there is nothing to regroup, which also skips the projection lookup.
        if (!items.isEmpty()) {
            showClusters();
        }
    }

    @Override
    protected void layerDidUnload() {
        shown.remove();
        items.clear();
        // Assigns a new map instead of clearing the old one, so a map returned earlier by
        // getClusters keeps its contents.
        clusters = new HashMap<>();
    }

    /**
     * Keys index getItems(): the item whose position the cluster takes; values are all its items.
     */
    public Map<Integer, List<Integer>> getClusters() {
        return clusters;
    }

    protected List<T> getItems() {
        return items;
    }
}

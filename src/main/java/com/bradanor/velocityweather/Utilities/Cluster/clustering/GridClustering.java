/*
 * Projects each item to screen pixels, puts it in a square cell of cellSize pixels, and groups
 * items by cell. The first item in each cell opens its group, and LinkedHashMap keeps the groups
 * in that order.
 */
package com.bradanor.velocityweather.Utilities.Cluster.clustering;

import android.graphics.Point;

import com.google.android.gms.maps.Projection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Groups items that fall in the same square of the screen.
 */
public final class GridClustering {

    private GridClustering() {
    }

    /**
     * Keys are the id of each cluster's first item, values the ids of all its items, in list order.
     */
    public static Map<Integer, List<Integer>> cluster(List<? extends ClusterItem> items, Projection projection, int cellSize) {
        Map<Long, List<Integer>> cells = new HashMap<>();
        Map<Integer, List<Integer>> clusters = new LinkedHashMap<>();
        for (ClusterItem item : items) {
            Point point = projection.toScreenLocation(item.getPosition());
            // floorDiv puts off-screen negative coordinates in their own cells: with cellSize 100,
            // x = -1 gives -1 and x = 99 gives 0. The y value is masked to 32 bits so that it
            // cannot overwrite the x half of the key.
            long cell = ((long) Math.floorDiv(point.x, cellSize) << 32) ^ (Math.floorDiv(point.y, cellSize) & 0xffffffffL);
            List<Integer> members = cells.get(cell);
            if (members == null) {
                members = new ArrayList<>();
                cells.put(cell, members);
                // The first item in the cell gives the cluster key, and later items join the same
                // list.
                clusters.put(item.getId(), members);
            }
            members.add(item.getId());
        }
        return clusters;
    }
}

/*
 * Draws ship cluster icons as a fixed overlay on the map. The constructor reads the layer's
 * clusters and ships and keeps only the clusters whose key ship lies inside the projection's
 * visible bounds. For each of those it works out where the icon goes on screen. Icons are built
 * once per cluster size and shared through bitmapsBySize, so onDraw only copies them to the
 * canvas. Detaching the view recycles and drops every cached bitmap, and after that onDraw skips
 * any bitmap that has been recycled.
 */
package com.bradanor.velocityweather.Map.Ships;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.Pair;

import com.bradanor.velocityweather.Core.Ship;
import com.bradanor.velocityweather.Map.AnimationView;
import com.bradanor.velocityweather.Map.Layer;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ShipsAnimationView extends AnimationView {
    /**
     * Holds the top-left draw position of each icon, paired with its cluster size, which is the
     * key used to look up the bitmap.
     */
    private List<Pair<Point, Integer>> markerPoints = new ArrayList<>();
    private Map<Integer, Bitmap> bitmapsBySize = new HashMap<>();

    public ShipsAnimationView(Context context, Layer layer, Projection projection) {
        super(context, layer);

        // Each cluster key is used as an index into the ship list. The size of the cluster's
        // member list is the count shown on the icon.
        Map<Integer, List<Integer>> clusters = ((ShipsLayer) layer).getClusters();
        List<Ship> ships = ((ShipsLayer) layer).getShips();

        LatLngBounds bounds = projection.getVisibleRegion()
            .latLngBounds;

        for (Map.Entry<Integer, List<Integer>> entry : clusters.entrySet()) {

            final Ship ship = ships.get(entry.getKey());

            if (ship != null && bounds.contains(ship.getCoordinate())) {
                int key = entry.getValue()
                    .size();

                if (!bitmapsBySize.containsKey(key)) {
                    Bitmap bitmap = ShipsResources.getBitmap(context, key);
                    bitmapsBySize.put(key, bitmap);
                }

                Point point = projection.toScreenLocation(ship.getCoordinate());

                // Moves the point so that the bottom centre of the bitmap sits on the ship. For
                // example, a 40x50 icon for a ship at (200,300) is drawn from (180,250).
                point.x = point.x - bitmapsBySize.get(key)
                    .getWidth() / 2;
                point.y = point.y - bitmapsBySize.get(key)
                    .getHeight();

                markerPoints.add(new Pair<>(point, key));
            }
        }
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        for (final Pair<Point, Integer> pair : markerPoints) {
            final Bitmap bitmap = bitmapsBySize.get(pair.second);
            if (bitmap != null && !bitmap.isRecycled()) {
                canvas.drawBitmap(bitmap, pair.first.x, pair.first.y, null);
            }
        }
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        for (Bitmap bitmap : bitmapsBySize.values()) {
            bitmap.recycle();
        }

        bitmapsBySize.clear();
    }

}

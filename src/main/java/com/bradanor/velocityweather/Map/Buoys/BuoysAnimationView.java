/*
 * At construction, works out where to draw a buoy icon for each cluster whose lead buoy lies in
 * the visible map region, then replays those positions in onDraw. One bitmap is built per distinct
 * cluster size and shared by every cluster of that size. Those bitmaps are recycled when the view
 * is detached.
 */
package com.bradanor.velocityweather.Map.Buoys;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.Pair;

import com.bradanor.velocityweather.Core.Buoy;
import com.bradanor.velocityweather.Map.AnimationView;
import com.bradanor.velocityweather.Map.Layer;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BuoysAnimationView extends AnimationView {

    private Map<Integer, Bitmap> bitmaps = new HashMap<>();
    private List<Pair<Point, Integer>> drawPositions = new ArrayList<>();

    public BuoysAnimationView(Context context, Layer layer, Projection projection) {
        super(context, layer);

        // Each cluster key indexes the buoy list, and the size of its member list selects the
        // icon.
        Map<Integer, List<Integer>> clusters = ((BuoysLayer) layer).getClusters();
        List<Buoy> buoys = ((BuoysLayer) layer).getBuoys();

        LatLngBounds bounds = projection.getVisibleRegion().latLngBounds;
        for (Map.Entry<Integer, List<Integer>> pair : clusters.entrySet()) {
            Buoy buoy = buoys.get(pair.getKey());

            if (buoy != null && bounds.contains(buoy.getCoordinate())) {
                int size = pair.getValue().size();

                // Cache a different bitmap for each sized cluster.
                if (!bitmaps.containsKey(size)) {
                    Bitmap bitmap = BuoysResources.getBitmap(context, size);
                    bitmaps.put(size, bitmap);
                }

                Point position = projection.toScreenLocation(buoy.getCoordinate());
                // Anchors the icon's bottom centre on the buoy: a 60x80 icon at screen (300, 400)
                // is drawn from (270, 320).
                position.x = position.x - bitmaps.get(size).getWidth() / 2;
                position.y = position.y - bitmaps.get(size).getHeight();
                drawPositions.add(new Pair<>(position, size));
            }
        }
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        for (Pair<Point, Integer> pair : drawPositions) {
            Bitmap bitmap = bitmaps.get(pair.second);
            // Recycled bitmaps are skipped, so drawing after detach draws nothing.
            if (bitmap != null && !bitmap.isRecycled()) {
                canvas.drawBitmap(bitmap, pair.first.x, pair.first.y, null);
            }
        }
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        for (Bitmap bitmap : bitmaps.values()) {
            bitmap.recycle();
        }
        bitmaps.clear();
    }
}

/*
 * Draws the marker bitmaps of a MetarPinsLayer directly onto a canvas, serving as that layer's
 * animation view. The point-to-bitmap map is taken from the layer once, in the constructor, as a
 * fresh copy. Markers added or moved later appear only in a newly built view.
 */
package com.bradanor.mobilemet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;

import com.bradanor.velocityweather.Map.AnimationView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class MetarPinsAnimationView extends AnimationView
{
    private Map<Point, Bitmap> animationPoints = new HashMap<Point, Bitmap>();

    public MetarPinsAnimationView(Context context, MetarPinsLayer layer)
    {
        super(context, layer);

        // Replaces the empty default map with the layer's map, whose points are already shifted to
        // each bitmap's top-left corner.
        this.animationPoints = layer.getAnimationPoints();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        Iterator<Entry<Point, Bitmap>> iter = this.animationPoints.entrySet().iterator();

        while (iter.hasNext()) {
            Entry<Point, Bitmap> entry = iter.next();
            // Null or recycled bitmaps are skipped because drawing a recycled bitmap throws.
            if (entry.getValue() != null && !entry.getValue().isRecycled()) {
                canvas.drawBitmap(entry.getValue(), entry.getKey().x, entry.getKey().y, null);
            }
        }
    }
}

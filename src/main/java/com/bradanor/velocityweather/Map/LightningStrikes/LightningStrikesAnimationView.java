/*
 * Draws lightning strikes over a map as icons. The constructor projects each strike of the layer
 * to screen pixels once and stores the point with its polarity, and onDraw copies the matching
 * icon to each stored point.
 */
package com.bradanor.velocityweather.Map.LightningStrikes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.Pair;

import com.bradanor.velocityweather.Core.LightningStrike;
import com.bradanor.velocityweather.Map.AnimationView;
import com.bradanor.velocityweather.Map.Layer;
import com.google.android.gms.maps.Projection;

import java.util.ArrayList;
import java.util.List;

public final class LightningStrikesAnimationView extends AnimationView {
    private Bitmap positiveBitmap;
    private Bitmap negativeBitmap;

    private List<Pair<Point, Boolean>> strikePoints = new ArrayList<>();

    public LightningStrikesAnimationView(Context context, Layer layer, Projection projection) {
        super(context, layer);

        this.positiveBitmap = LightningStrikesResources.getPositiveBitmap(context);
        this.negativeBitmap = LightningStrikesResources.getNegativeBitmap(context);

        for (LightningStrike strike : ((LightningStrikesLayer) layer).getLightningStrikes()) {
            Point point = projection.toScreenLocation(strike.getCoordinate());
            // Shifts the point so the icon's bottom centre sits on the strike. The positive icon's
            // size is used for both kinds, so a 30x45 icon for a strike at (200, 300) is drawn
            // from (185, 255).
            point.x -= this.positiveBitmap.getWidth() / 2;
            point.y -= this.positiveBitmap.getHeight();

            // An intensity above zero picks the positive icon, and zero or less picks the negative
            // one.
            strikePoints.add(new Pair<>(point, strike.getIntensity() > 0));
        }
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        // If either icon is missing or recycled, no strike is drawn at all.
        if (positiveBitmap != null && !positiveBitmap.isRecycled() && negativeBitmap != null && !negativeBitmap
                .isRecycled()) {
            for (Pair<Point, Boolean> pair : strikePoints) {
                canvas.drawBitmap(pair.second ? positiveBitmap : negativeBitmap, pair.first.x, pair.first.y, null);
            }
        }
    }
}

/*
 * Places one compass marker at the point passed in CompassLayerOptions and never fetches data. The
 * animation view draws the same bitmap centred on that point's screen position.
 */
package com.bradanor.velocityweather.Map.Compass;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;

import com.bradanor.velocityweather.Core.LayerException;
import com.bradanor.velocityweather.Map.AnimationView;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * A compass rose centred on a point of the map.
 */
public final class CompassLayer extends Layer {

    public static class CompassLayerOptions extends LayerOptions {
        /**
         * The map point the compass is centred on; it is fixed when the options are built.
         */
        final LatLng center;

        public CompassLayerOptions(LatLng center) {
            this.center = center;
        }
    }

    private LatLng center;

    @Override
    protected void layerDidLoad(LayerOptions options) {
        // The options must be a CompassLayerOptions; any other type throws ClassCastException
        // here.
        center = ((CompassLayerOptions) options).center;
        try {
            shown.add(addMarker(new MarkerOptions().position(center).anchor(0.5f, 0.5f).visible(isVisible())
                    .icon(CompassResources.getBitmapDescriptor(getContext()))));
        } catch (LayerException e) {
            // On failure the layer shows no compass, and the stack trace is only printed.
            e.printStackTrace();
        }
    }

    @Override
    protected void layerDidUnload() {
        shown.remove();
    }

    @Override
    protected AnimationView newAnimationView(Projection projection) {
        final Bitmap compass = CompassResources.getBitmap(getContext());
        // The bitmap and the screen point are computed once, so the view draws at the position for
        // the projection it was made with.
        final Point point = projection.toScreenLocation(center);
        return new AnimationView(getContext(), this) {
            @Override
            protected void onDraw(Canvas canvas) {
                // Subtracting half the width and height puts the bitmap's centre on the point.
                canvas.drawBitmap(compass, point.x - compass.getWidth() / 2f, point.y - compass.getHeight() / 2f, null);
            }
        };
    }
}

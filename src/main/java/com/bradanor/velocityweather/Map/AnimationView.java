/*
 * The base class for views that draw one layer on top of the map during an animation. Subclasses
 * override the no-op hooks prepareForAnimation, showAnimationFrame, isExistAnimationFrame and
 * onDestroy. They use getPolyPoints to project coordinates to pixels, and transectionRectangles to
 * skip shapes outside the visible region. Both helpers are static and need no state from the view.
 */
package com.bradanor.velocityweather.Map;

import android.content.Context;
import android.graphics.Point;
import android.view.View;

import com.bradanor.velocityweather.Core.ProductInstance;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

/**
 * A snapshot of one layer drawn over the map while it animates. The map adds the view at the
 * map's size, calls prepareForAnimation with the timeline, then for each step waits until
 * isExistAnimationFrame is true and calls showAnimationFrame; onDestroy ends it.
 */
public class AnimationView extends View {

    /**
     * The layer whose data this view draws; subclasses read its lists through this reference.
     */
    protected Layer layer;

    public AnimationView(Context context, Layer layer) {
        super(context);
        this.layer = layer;
    }

    public Layer getLayer() {
        return layer;
    }

    /**
     * The display density: 2 on a screen of 320 dpi.
     */
    protected float getScale() {
        return getResources().getDisplayMetrics().density;
    }

    public static List<Point> getPolyPoints(Projection projection, List<LatLng> points) {
        // Either argument null gives null rather than an empty list.
        if (projection == null || points == null) {
            return null;
        }
        // The screen points keep the input's order and size, so they can be drawn as a path.
        List<Point> polyPoints = new ArrayList<>(points.size());
        for (LatLng point : points) {
            polyPoints.add(projection.toScreenLocation(point));
        }
        return polyPoints;
    }

    /**
     * True when the box overlaps the visible region; boxes may cross the 180th meridian.
     */
    protected static boolean transectionRectangles(VisibleRegion region, LatLngBounds bounds) {
        if (region == null || bounds == null) {
            return false;
        }
        LatLngBounds visible = region.latLngBounds;
        // If the two boxes are disjoint in latitude they cannot overlap, whatever their
        // longitudes.
        if (bounds.northeast.latitude < visible.southwest.latitude || bounds.southwest.latitude > visible.northeast.latitude) {
            return false;
        }
        // Two longitude spans overlap exactly when one span's west edge lies inside the other. For
        // a box from 170 to -170 and a view from 175 to 179, the view's west edge 175 lies inside
        // the box, so the result is true.
        return inLongitudes(visible, bounds.southwest.longitude) || inLongitudes(bounds, visible.southwest.longitude);
    }

    private static boolean inLongitudes(LatLngBounds bounds, double longitude) {
        double west = bounds.southwest.longitude;
        double east = bounds.northeast.longitude;
        // When west > east the span wraps across 180, so a longitude counts as inside if it is
        // east of west or west of east.
        return west <= east ? west <= longitude && longitude <= east : west <= longitude || longitude <= east;
    }

    public void prepareForAnimation(List<ProductInstance> productInstances) {
    }

    public void showAnimationFrame(ProductInstance productInstance) {
    }

    /**
     * True when the frame for this time is ready, or there is nothing to wait for.
     */
    public boolean isExistAnimationFrame(ProductInstance productInstance) {
        // Always true here, so a view that keeps no per-frame data never holds up the animation.
        return true;
    }

    protected void onDestroy() {
    }
}

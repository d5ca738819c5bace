/*
 * Animates a map product layer by downloading one WMS image per product instance in the background
 * and drawing the current one over the visible map area. The constructor fixes the visible
 * rectangle and builds a date-ordered set of instances. prepareForAnimation maps each requested
 * instance to a nearby known one and queues its download on an eight-thread pool, which stores the
 * raw image bytes in a shared cache. showAnimationFrame picks the current instance and repaints,
 * and onDraw decodes the cached bytes. All cache access synchronizes on frameCache, because pool
 * threads write it while the UI thread reads it.
 */
package com.bradanor.velocityweather.Map.URLTileProductLayer;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import com.bradanor.velocityweather.Core.ProductInstance;
import com.bradanor.velocityweather.Map.AnimationView;
import com.bradanor.velocityweather.Utilities.MapHelper;
import com.bradanor.velocityweather.Utilities.MapHelper.WMSMapRect;
import com.google.android.gms.maps.Projection;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public final class URLTileProductAnimationView extends AnimationView {


    // Settings
    int memoryClass = 0;
    private Paint paint = new Paint();

    // Variables
    ExecutorService executor = Executors.newFixedThreadPool(8);
    /**
     * Holds encoded image bytes rather than bitmaps, keyed by frameKey, and nothing here removes
     * entries.
     */
    Map<Integer, byte[]> frameCache = new HashMap<Integer, byte[]>();
    /**
     * Set once in the constructor, so every frame is requested for, and drawn into, the extent
     * visible when the view was created.
     */
    WMSMapRect visibleRect;
    private List<ProductInstance> productInstances;
    /**
     * Ordered by date so floor can find the latest instance at or before a given time. Instances
     * that share a date collapse to one entry. Stays null when the layer had no instances.
     */
    private TreeSet<ProductInstance> sortedInstances;
    public ProductInstance currentProductInstance;


    public URLTileProductAnimationView(Context context, URLTileProductLayer layer, Projection projection) {
        super(context, layer);

        visibleRect = MapHelper.getVisibleWMSMapRect(layer.getMapView(), projection);

        ActivityManager activityManager = (ActivityManager) this.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        memoryClass = activityManager.getMemoryClass();

        this.setBackgroundColor(Color.TRANSPARENT);

        productInstances = layer.getProductInstances();
        // Returning here leaves sortedInstances and currentProductInstance null, so
        // findNearestInstance returns null and nothing is drawn.
        if (productInstances.isEmpty()) {
            return;
        }

        // Reverses the list in place; findNearestInstance later uses positions in this reversed
        // order.
        Collections.reverse(productInstances);

        Comparator<ProductInstance> comp = new Comparator<ProductInstance>() {
            public int compare(ProductInstance pi1, ProductInstance pi2) {
                return pi1.getDate().compareTo(pi2.getDate());
            }
        };
        sortedInstances = new TreeSet<ProductInstance>(comp);
        sortedInstances.addAll(productInstances);

        currentProductInstance = layer.getNewestProductInstance();
    }

    @Override
    public final void prepareForAnimation(List<ProductInstance> productInstances) {

        // Read when the call is made, so the view must already be measured; every frame is
        // requested at this size.
        final int VIEW_HEIGHT = getMeasuredHeight();
        final int VIEW_WIDTH = getMeasuredWidth();

        for (final ProductInstance instance : productInstances) {

            final ProductInstance nearestInstance = findNearestInstance(instance);

            // Skip if executor is shutdown
            if (executor.isShutdown())
                continue;

            try {
                executor.submit(new Runnable() {
                    @Override
                    public void run() {

                        // Checked again on the worker, since shutdownNow may happen after the task
                        // was submitted.
                        if (executor.isShutdown())
                            return;

                        // Get the product layer
                        URLTileProductLayer layer = (URLTileProductLayer) getLayer();

                        // Skip if the product layer doesn't exist, or that the frame is cached
                        if (layer.getProductCode() == null || hasFrame(frameKey(nearestInstance)))
                            return;

                        byte[] frame = layer.requestWMSFrame(visibleRect.ne, visibleRect.sw, VIEW_WIDTH, VIEW_HEIGHT, nearestInstance.getTime());
                        // A failed request stores nothing, so a later prepareForAnimation call
                        // will request that instance again.
                        if (frame == null)
                            return;


                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPurgeable = true;

                        // Downsample on low-memory devices
                        if (memoryClass < 64)
                            options.inSampleSize = 2;

                        synchronized (frameCache) {
                            frameCache.put(frameKey(nearestInstance), frame);
                        }
                    }
                });
            } catch (RejectedExecutionException exception) {
                // Submission can fail if the pool shuts down between the check and submit; the
                // instance is then skipped.
                exception.printStackTrace();
                Log.e("WeatherAnimationView", exception.getMessage());
            }
        }
    }

    /**
     * Starts from the floor, the latest instance dated at or before the request. When the floor
     * lies strictly inside the list, the next list entry is also considered and the one closer in
     * time wins. At either end of the list, the floor is kept only if it is within an hour. For
     * example, a request 90 minutes after it is 5,400,000 ms away, which exceeds 3,600,000, so the
     * result is null.
     */
    private ProductInstance findNearestInstance(ProductInstance instance) {

        if (sortedInstances == null)
            return null;
        ProductInstance nearestInstance;
        nearestInstance = sortedInstances.floor(instance);

        int index = productInstances.indexOf(nearestInstance);
        if (index != 0 && index < productInstances.size() - 1) {
            if (index > 0 && index < productInstances.size() - 1) {
                nearestInstance = productInstances.get(index + 1);
                long prevDiff = Math.abs(sortedInstances.floor(instance).getDate().getTime() - instance.getDate().getTime());
                long diff = Math.abs(nearestInstance.getDate().getTime() - instance.getDate().getTime());
                // A tie keeps the floor, because the neighbour must be strictly closer.
                if (prevDiff > diff)
                    nearestInstance = nearestInstance;
                else
                    nearestInstance = sortedInstances.floor(instance);
            }
            // else, get nearest instance from floor
        } else {
            // Condition for first or last product instance
            // Don't use any instance that was over an hour off
            if (nearestInstance == null || Math.abs(nearestInstance.getDate().getTime() - instance.getDate().getTime()) > 60 * 60 * 1000) {
                nearestInstance = null;
            }
        }

        return nearestInstance;
    }

    @Override
    public final boolean isExistAnimationFrame(ProductInstance instance) {
        ProductInstance nearestInstance = findNearestInstance(instance);
        // With no nearby instance there is no frame to wait for, so the instance counts as ready.
        if (nearestInstance != null)
            return hasFrame(frameKey(nearestInstance));
        else
            return true;
    }

    @Override
    protected final void onDestroy() {
        // Interrupts running downloads and drops queued ones.
        executor.shutdownNow();
    }

    @Override
    public final void showAnimationFrame(ProductInstance instance) {

        // Assigned even when null or not yet cached, so onDraw then draws nothing.
        currentProductInstance = findNearestInstance(instance);

        // Posting to the UI thread lets this be called from any thread; the context must be an
        // Activity for the cast.
        if (currentProductInstance != null && hasFrame(frameKey(currentProductInstance)))
            ((Activity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    invalidate();
                }
            });
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        if (currentProductInstance == null || ((URLTileProductLayer) getLayer()).getProductCode() == null)
            return;

        synchronized (frameCache) {
            byte[] frame = frameCache.get(frameKey(currentProductInstance));
            if (frame == null)
                return;

            // Decodes on each draw and recycles right after, so at most one decoded bitmap is
            // held.
            Bitmap bitmap = BitmapFactory.decodeByteArray(frame, 0, frame.length);
            if (bitmap == null)
                return;
            // A null source rectangle scales the whole image into the visible rectangle's frame.
            canvas.drawBitmap(bitmap, null, visibleRect.frame, paint);
            bitmap.recycle();
        }
    }

    private boolean hasFrame(Integer hash) {
        synchronized (frameCache) {
            return frameCache.get(hash) != null;
        }
    }

    final Integer frameKey(ProductInstance instance) {
        // Concatenates the time with both corners into a string and uses its hash, so the same
        // time at a different extent gets a different key.
        return (instance.getTime() + visibleRect.ne + visibleRect.sw).hashCode();
    }
}

/*
 * Shows one frame at a time of a tiled weather product stretched over the visible map area,
 * fetching frames in the background and drawing them from a byte cache. The constructor records
 * the visible WMS rectangle, the timestep and the animation flag, and builds a date-sorted set of
 * the layer's instances. prepareForAnimation queues fetches on an 8-thread pool that store encoded
 * bytes in frameCache. isExistAnimationFrame checks that cache, showAnimationFrame picks
 * currentProductInstance and schedules a redraw, and onDraw decodes the cached bytes for it.
 * Worker threads and the UI thread share frameCache and touch it only under its own lock.
 * onDestroy stops the pool and detaches the opacity listener.
 */
package com.bradanor.velocityweather.Map.TileProductLayer;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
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

public final class TileProductAnimationView extends AnimationView {

    private Projection projection;
    int memoryClass = 0;
    /**
     * In minutes: findNearestInstance multiplies it by 60 * 1000 to get the largest gap in
     * milliseconds allowed at the ends of the instance list.
     */
    private float timestep = 0;
    WMSMapRect wmsMapRect;
    private Paint paint = new Paint();
    /**
     * The layer's list after the constructor reverses it in place; findNearestInstance picks
     * neighbours by position in this reversed order.
     */
    private List<ProductInstance> productInstances;
    /**
     * The same instances ordered by date, or null when the layer has none; instances with equal
     * dates collapse into one entry because the comparator reports them as equal.
     */
    private TreeSet<ProductInstance> sortedInstances;
    /**
     * When false, only currentProductInstance is fetched and drawn, whatever instance a caller
     * passes in.
     */
    private boolean animated;

    /**
     * Thread pool for requesting and caching frames
     */
    ExecutorService executor = Executors.newFixedThreadPool(8);

    /**
     * Cache of frames
     */
    Map<Integer, byte[]> frameCache = new HashMap<Integer, byte[]>();
    /**
     * Current frame of the product
     */
    public ProductInstance currentProductInstance;

    public TileProductAnimationView(Context context, final TileProductLayer layer,
                                    final Projection projection) {
        // Always init parent!!!
        super(context, layer);

        timestep = layer.getTimestep();

        animated = layer.isAnimated();

        wmsMapRect = MapHelper.getVisibleWMSMapRect(layer.getMapView(), projection);

        this.projection = projection;

        // available memory to VM (in MB)
        ActivityManager activityManager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        memoryClass = activityManager.getMemoryClass();

        // transparent background
        setBackgroundColor(Color.TRANSPARENT);

        productInstances = layer.getProductInstances();

        if(!productInstances.isEmpty()) {
            // Reverses the returned list object itself, not a copy, so its index order is the
            // reverse of what the layer handed out.
            Collections.reverse(productInstances);

            sortedInstances = new TreeSet<ProductInstance>(new Comparator<ProductInstance>() {
                @Override
                public int compare(ProductInstance o1, ProductInstance o2) {
                    // Orders by date alone, so floor() in findNearestInstance returns the latest
                    // instance not after a given date.
                    return o1.getDate().compareTo(o2.getDate());
                }
            });
            sortedInstances.addAll(productInstances);

            // Stays null when the layer has no instances, and in that case onDraw draws nothing.
            currentProductInstance = layer.getNewestProductInstance();
        }

        // setAlpha is available from API 11, so check current api version for compatibility
        if (Build.VERSION.SDK_INT > 10)
            setAlpha(layer.getOpacity());

        // keep update opacity of the layer
        layer.setChangeLayerOpacityListener(new TileProductLayer.ChangeLayerOpacityListener() {
            @Override
            public void onChangeOpacity(float opacity) {
                if (Build.VERSION.SDK_INT > 10)
                    setAlpha(opacity);
            }
        });

    }

    @Override
    public void prepareForAnimation(final List<ProductInstance> productInstances) {

        // Read on the calling thread before any task runs; these sizes go into each request but
        // not into the cache key.
        final int measuredHeight = getMeasuredHeight();
        final int measuredWidth = getMeasuredWidth();

        if(animated) {

            // One task per requested instance, each fetching the frame of its nearest real
            // instance; the cached check runs inside the task, so several requests resolving to
            // the same instance can each start a fetch.
            for (final ProductInstance instance : productInstances) {

                final ProductInstance nearest = findNearestInstance(instance);

                // Skips submission once onDestroy has shut the pool down; the catch below handles
                // a shutdown that lands between this check and submit.
                if (!executor.isShutdown()) {
                    try {
                        executor.submit(new Runnable() {
                            @Override
                            public void run() {

                                // Rechecked inside the task, so a task that begins after shutdown
                                // skips the request.
                                if (!executor.isShutdown()) {

                                    TileProductLayer tileProductLayer = (TileProductLayer) getLayer();

                                    // request the frame if the product code is set and the frame is not cached yet
                                    if (tileProductLayer.getProductCode() != null && !hasCachedFrame(getCacheKey(nearest))) {
                                        final byte[] bs = tileProductLayer.requestWMSFrame(wmsMapRect.ne, wmsMapRect.sw, measuredWidth, measuredHeight, nearest.getTime());

                                        if (bs != null) {
                                            BitmapFactory.Options options = new BitmapFactory.Options();
                                            options.inPurgeable = true;

                                            // decrease bitmap size
                                            if (memoryClass < 64)
                                                options.inSampleSize = 2;

                                            // Only the encoded bytes are stored and decoding is
                                            // left to onDraw; the lock is needed because up to 8
                                            // workers write to this HashMap while the UI thread
                                            // reads it.
                                            synchronized (frameCache) {
                                                frameCache.put(getCacheKey(nearest), bs);
                                            }
                                        }
                                    }
                                }
                            }
                        });
                    } catch (RejectedExecutionException ex) {
                        ex.printStackTrace();
                        Log.e("WeatherAnimationView", ex.getMessage());
                    }
                }
            }
        }
        else
        {
            // The non-animated path ignores the given instances and queues a single fetch for
            // currentProductInstance, which is read when the task runs.
            if (!executor.isShutdown()) {
                try {
                    executor.submit(new Runnable() {
                        @Override
                        public void run() {

                            if (!executor.isShutdown()) {

                                TileProductLayer tileProductLayer = (TileProductLayer) getLayer();

                                // request the frame if the product code is set and the frame is not cached yet
                                if (tileProductLayer.getProductCode() != null && !hasCachedFrame(getCacheKey(currentProductInstance))) {
                                    final byte[] bs = tileProductLayer.requestWMSFrame(wmsMapRect.ne, wmsMapRect.sw, measuredWidth, measuredHeight, currentProductInstance.getTime());

                                    if (bs != null) {
                                        BitmapFactory.Options options = new BitmapFactory.Options();
                                        options.inPurgeable = true;

                                        // decrease bitmap size
                                        if (memoryClass < 64)
                                            options.inSampleSize = 2;

                                        synchronized (frameCache) {
                                            frameCache.put(getCacheKey(currentProductInstance), bs);
                                        }
                                    }
                                }
                            }
                        }
                    });
                } catch (RejectedExecutionException ex) {
                    ex.printStackTrace();
                    Log.e("WeatherAnimationView", ex.getMessage());
                }
            }
        }
    }

    /**
     * Maps a requested time to a real instance. floor() gives the latest instance at or before the
     * requested date. If that instance lies strictly inside the reversed list, it is compared with
     * the element after it and the closer of the two wins. At the first or last index, the floor
     * is kept only if it lies within timestep minutes of the request. No instances at all yields
     * null.
     */
    private ProductInstance findNearestInstance(ProductInstance instance)
    {
        ProductInstance nearest = null;

        if (sortedInstances != null) {
            /*get nearest instance by date*/
            nearest = sortedInstances.floor(instance);
            int nearestIndex = productInstances.indexOf(nearest);
            // A null floor gives index -1, which enters this branch but fails the inner check, so
            // null is returned.
            if( ((nearestIndex != 0) && (nearestIndex < (productInstances.size() - 1)) ))
            {
                if((nearestIndex>0) && (nearestIndex < (productInstances.size() - 1)) )
                {
                    ProductInstance next = productInstances.get(nearestIndex + 1);
                    long date2 = next.getDate().getTime();
                    long date1 = nearest.getDate().getTime();
                    long datein = instance.getDate().getTime();

                    long diff1 = Math.abs(datein-date1);
                    long diff2 = Math.abs(date2-datein);

                    // Example: floor at 10:00, next at 10:10 and request at 10:07 give diff1 of 7
                    // minutes and diff2 of 3, so next is chosen; a tie keeps the floor.
                    if(diff1 > diff2)
                    {
                        nearest = next;
                    }
                }
            }
            else
            {
                /*checking difference between nearest and instance
                it must be less than the time step, otherwise this frame doesn't exist*/

                if ((nearest == null) || (Math.abs(nearest.getDate().getTime() - instance.getDate().getTime()) > (timestep * 60 * 1000))) {
                    nearest = null; // not in the range
                }
            }
        }
        return nearest;
    }

    @Override
    public void showAnimationFrame(ProductInstance instance) {

        if(animated) {
            // In non-animated mode the current instance stays as set by the constructor.
            currentProductInstance = findNearestInstance(instance);
        }
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Posted to the UI thread because this method can be called from another thread;
                // the cast requires an Activity context.
                invalidate();
            }
        });
    }

    /**
     * In animated mode, an instance with no nearest match falls through to true, as does a
     * non-animated layer with no product code. Otherwise the result is whether the relevant frame
     * is already in frameCache.
     */
    @Override
    public boolean isExistAnimationFrame(ProductInstance instance) {

        if(animated) {
            ProductInstance nearest = findNearestInstance(instance);

            if (nearest != null) {
                return hasCachedFrame(getCacheKey(nearest));
            }
        }
        else{
            if(((TileProductLayer) layer).getProductCode() != null)
                return (currentProductInstance != null) &&  hasCachedFrame(getCacheKey(currentProductInstance));
        }

        return true;
    }

    /**
     * shutdownNow drops queued fetches and interrupts running ones, which also check isShutdown;
     * clearing the listener stops opacity changes from reaching this view.
     */
    @Override
    protected void onDestroy() {
        // shutdown the thread executor
        executor.shutdownNow();

        ((TileProductLayer) super.layer).setChangeLayerOpacityListener(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Nothing is drawn without a product code, matching the fetch tasks, which skip their
        // request in that case.
        if(((TileProductLayer) getLayer()).getProductCode() != null) {

            if(currentProductInstance != null) {
                synchronized (frameCache) {
                    // Decoding happens while holding the cache lock, so workers storing frames
                    // wait during each decode.
                    final byte[] bs = frameCache.get(getCacheKey(currentProductInstance));

                    if (bs != null) {

                        try {
                            // create bitmap from the bytes array
                            Bitmap animationBitmap = BitmapFactory.decodeByteArray(bs, 0,
                                    bs.length);

                            if (animationBitmap != null) {
                                // set rect where place the image
                                canvas.drawBitmap(animationBitmap, null,
                                        wmsMapRect.frame, paint);

                                // Recycled straight after drawing, so every redraw decodes the
                                // bytes again and no decoded frame outlives a single draw.
                                animationBitmap.recycle();
                            }
                        }
                        catch (OutOfMemoryError e)
                        {
                            // A failed decode skips only this frame; the next invalidate tries
                            // again with the same bytes.
                            Log.e("onDraw", "OutOfMemoryError");
                        }
                    }
                }
            }
        }
    }

    private boolean hasCachedFrame(Integer hashCode) {
        synchronized (frameCache) {
            return frameCache.get((hashCode)) != null;
        }
    }

    Integer getCacheKey(ProductInstance currentProductInstance) {
        // Hash of the instance time joined with the string forms of both corners, so a cached
        // frame is reused only for the same time and the same visible area; the view size plays no
        // part in the key.
        return (currentProductInstance.getTime() + wmsMapRect.ne + wmsMapRect.sw).hashCode();
    }

}

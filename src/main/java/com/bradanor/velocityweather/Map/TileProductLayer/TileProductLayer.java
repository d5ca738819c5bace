/*
 * Loads product instances as JSON through the active session, turns them into an ordered frame
 * list and an animation type, then fetches the newest frame for the visible area on one background
 * thread. A finished frame goes back to the main thread through mainHandler. It is shown only if
 * no newer request or unload happened in the meantime, which the overlayRequest counter tracks.
 * Camera moves queue a new fetch. executor doubles as the loaded flag: layerDidLoad creates it,
 * layerDidUnload shuts it down and nulls it, and callbacks and fetches check it before touching
 * the map.
 */
package com.bradanor.velocityweather.Map.TileProductLayer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.bradanor.velocityweather.Core.Engine;
import com.bradanor.velocityweather.Core.LayerException;
import com.bradanor.velocityweather.Core.ProductInstance;
import com.bradanor.velocityweather.Core.Request;
import com.bradanor.velocityweather.Core.RequestGraphicalProduct;
import com.bradanor.velocityweather.Core.RequestParams;
import com.bradanor.velocityweather.Core.Session;
import com.bradanor.velocityweather.Map.AnimationLayer;
import com.bradanor.velocityweather.Map.AnimationView;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.Map.RefreshLayerCallback;
import com.bradanor.velocityweather.Map.WeatherMapView;
import com.bradanor.velocityweather.Utilities.MapHelper;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A gridded product on the map. Its instances (times) come from the product-instances metadata:
 * an observed product lists its times newest first (RADAR); a forecast lists the valid times of
 * its newest run (FORECAST). Between time lapses the newest frame covers the visible area as a
 * ground overlay, fetched again when the camera moves.
 */
public class TileProductLayer extends AnimationLayer {

    public interface ChangeLayerOpacityListener {
        void onChangeOpacity(float opacity);
    }

    /**
     * Sent as page_size, so at most this many runs are requested.
     */
    private static final int INSTANCE_COUNT = 10;

    /**
     * Frame results are posted here so the overlay is changed on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private WeatherMapView mapView;
    private boolean animated;
    private ChangeLayerOpacityListener opacityListener;
    /**
     * A single thread, so frame fetches run one at a time in queue order; null once unloaded.
     */
    private ExecutorService executor;
    private GroundOverlay overlay;
    /**
     * Generation counter: each fetch takes the next value, and its result is shown only if that
     * value is still the current one.
     */
    private int overlayRequest;

    @Override
    protected void layerDidLoad(LayerOptions layerOptions) {
        // Options of any other type throw ClassCastException here.
        TileProductLayerOptions options = (TileProductLayerOptions) layerOptions;
        mapView = options.mapView;
        productCode = options.productCode;
        productConfig = options.productConfig;
        timestep = options.timestep;
        animated = options.animated;
        requestProduct = new RequestGraphicalProduct(productCode, productConfig);
        executor = Executors.newSingleThreadExecutor();
        // Calls the superclass directly, so neither an overlay nor the listener is touched at
        // load.
        super.setOpacity(options.opacity);
        // The first load passes no callback.
        refresh(null);
    }

    /**
     * Loads the product's instances again; the callback hears when they are in.
     */
    @Override
    protected void refresh(final RefreshLayerCallback callback) {
        RequestParams params = new RequestParams();
        params.put("page_size", INSTANCE_COUNT);
        String path = String.format("meta/tiles/product-instances/%s/%s", productCode, productConfig);
        Engine.getInstance().activeSession().performTextRequest(new Request(Request.RequestMethod.GET, path, params), new Session.RequestTextCallback() {
            @Override
            public void onResponse(String response, Throwable error) {
                // The layer was unloaded while the request was out, so the response is dropped and
                // the callback is never called.
                if (executor == null) {
                    return;
                }
                if (error == null) {
                    try {
                        // A parse failure becomes the error handed to the callback; the old
                        // instances stay, because they are replaced only at the end of
                        // setInstances.
                        setInstances(new JSONArray(response));
                    } catch (JSONException e) {
                        error = e;
                    }
                }
                if (callback != null) {
                    callback.layerDidRefresh(TileProductLayer.this, error);
                }
            }
        });
    }

    /**
     * Picks the newest run by comparing time strings, which orders them by time only while all of
     * them share one zero-padded format.
     */
    private void setInstances(JSONArray runs) throws JSONException {
        JSONObject newest = null;
        List<String> times = new ArrayList<>();
        for (int i = 0; i < runs.length(); i++) {
            JSONObject run = runs.getJSONObject(i);
            times.add(run.getString("time"));
            if (newest == null || run.getString("time").compareTo(newest.getString("time")) > 0) {
                newest = run;
            }
        }
        // A missing valid_times gives null, so the product is treated as observed.
        JSONArray validTimes = newest == null ? null : newest.optJSONArray("valid_times");
        List<ProductInstance> instances = new ArrayList<>();
        // For example, with runs at 00Z and 06Z where the 06Z run lists three valid times, the
        // frames are those three, sorted ascending, and product requests are pinned to the 06Z
        // run.
        if (validTimes != null && validTimes.length() > 0) {
            // A forecast: the frames are the valid times of the newest run, in time order.
            List<String> valid = new ArrayList<>();
            for (int i = 0; i < validTimes.length(); i++) {
                valid.add(validTimes.getString(i));
            }
            Collections.sort(valid);
            for (String time : valid) {
                instances.add(new ProductInstance(time, null));
            }
            setAnimationLayerType(AnimationLayerType.FORECAST);
            requestProduct.setForecastTime(newest.getString("time"));
        } else {
            // Observed: every run time becomes a frame, newest first; an empty array gives RADAR
            // with no frames.
            Collections.sort(times, Collections.reverseOrder());
            for (String time : times) {
                instances.add(new ProductInstance(time, null));
            }
            setAnimationLayerType(AnimationLayerType.RADAR);
            requestProduct.setForecastTime(null);
        }
        // Replaced as a whole, and only after parsing has succeeded.
        productInstances = instances;
        if (listener != null) {
            // The listener receives a copy, so reordering it leaves the layer's list unchanged.
            listener.didUpdateInstances(this, getProductInstances());
        }
        // Every instance update also refreshes the overlay to the new newest frame.
        updateOverlay();
    }

    /**
     * Fetches the newest frame for the visible area and puts it on the map in place of the last.
     */
    private void updateOverlay() {
        final ProductInstance newest = getNewestProductInstance();
        // Nothing to show yet, or the layer has been unloaded.
        if (newest == null || executor == null) {
            return;
        }
        final MapHelper.WMSMapRect rect;
        try {
            // If the visible area can't be worked out, the current overlay stays.
            rect = MapHelper.getVisibleWMSMapRect(mapView, getProjection());
        } catch (LayerException e) {
            return;
        }
        // Taken on the calling thread before queuing, so any later call makes this one stale.
        final int request = ++overlayRequest;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the executor thread and blocks on the network.
                byte[] bytes = requestWMSFrame(rect.ne, rect.sw, rect.frame.width(), rect.frame.height(), newest.getTime());
                final Bitmap bitmap = bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                // A failed fetch or data that can't be decoded leaves the current overlay in
                // place.
                if (bitmap == null) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked on the main thread: a newer request or an unload since queuing
                        // discards the bitmap.
                        if (request == overlayRequest && executor != null) {
                            showOverlay(new LatLngBounds(rect.sw, rect.ne), bitmap);
                        }
                        // Recycled in both cases, after showOverlay returns.
                        bitmap.recycle();
                    }
                });
            }
        });
    }

    private void showOverlay(LatLngBounds bounds, Bitmap bitmap) {
        try {
            // The new overlay is added before the old one is removed, so the map is never without
            // a frame, and if adding fails the old one stays. Transparency is the inverse of
            // opacity: an opacity of 0.8 gives 0.2.
            GroundOverlay shown = addGroundOverlay(new GroundOverlayOptions().positionFromBounds(bounds)
                    .image(BitmapDescriptorFactory.fromBitmap(bitmap)).zIndex(getZIndex())
                    .transparency(1.0f - getOpacity()).visible(isVisible()));
            if (overlay != null) {
                overlay.remove();
            }
            overlay = shown;
        } catch (LayerException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCameraChange(CameraPosition position) {
        updateOverlay();
    }

    @Override
    protected void layerDidUnload() {
        // Makes every frame still in flight stale, so none is shown after unload.
        overlayRequest++;
        if (overlay != null) {
            overlay.remove();
            overlay = null;
        }
        // Interrupts a running fetch and drops queued ones; the null then tells callbacks and
        // updateOverlay that the layer is gone.
        executor.shutdownNow();
        executor = null;
    }

    @Override
    protected void setVisible(boolean visible) {
        super.setVisible(visible);
        if (overlay != null) {
            overlay.setVisible(visible);
        }
    }

    @Override
    protected void setOpacity(float opacity) {
        super.setOpacity(opacity);
        if (overlay != null) {
            // Kept at 1 − opacity, the same as in showOverlay.
            overlay.setTransparency(1.0f - opacity);
        }
        if (opacityListener != null) {
            opacityListener.onChangeOpacity(opacity);
        }
    }

    @Override
    protected AnimationView getAnimationView() {
        try {
            // Returns null when the projection is unavailable.
            return new TileProductAnimationView(getContext(), this, getProjection());
        } catch (LayerException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A frame of the product at the given time over the box, width by height pixels; blocks, and
     * gives null on failure.
     */
    public byte[] requestWMSFrame(LatLng northEast, LatLng southWest, int width, int height, String time) {
        // updateOverlay calls this on the executor thread; URLTileProductLayer overrides it to
        // fetch from its own template.
        return requestProduct.requestProduct(northEast, southWest, width, height, time);
    }

    /**
     * A copy: callers may reorder it.
     */
    public List<ProductInstance> getProductInstances() {
        return new ArrayList<>(productInstances);
    }

    public float getTimestep() {
        // Minutes between frames, as given in the options.
        return timestep;
    }

    public boolean isAnimated() {
        return animated;
    }

    public WeatherMapView getMapView() {
        return mapView;
    }

    /**
     * One listener at a time; null removes it.
     */
    public void setChangeLayerOpacityListener(ChangeLayerOpacityListener listener) {
        opacityListener = listener;
    }
}

/*
 * Wraps a WeatherMapView's Google map and owns the list of layers. It fans the map's click,
 * long-click, marker, info-window and camera events out to every layer, and it reloads the layers
 * on a handler timer. It also drives a time lapse by stepping through the sorted frames of one
 * animated layer on the main-thread handler. Layers can only be added after the posted start-up
 * runnable has attached the map. The refresh and animation runnables share that handler, so the
 * start, stop, pause and resume calls must come from the main thread.
 */
package com.bradanor.velocityweather.Map;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.bradanor.velocityweather.Core.ProductInstance;
import com.bradanor.velocityweather.Core.WeatherMapException;
import com.bradanor.velocityweather.Map.TileProductLayer.TileProductLayer;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Controls a {@link WeatherMapView}: keeps its layers, hands them the map's clicks, refreshes them
 * every refresh period and plays their time lapse. Calls made before the map is ready (map type,
 * camera) are applied once it is.
 */
public class WeatherMap {

    public enum AnimationState {
        STOPPED,
        LOADING,
        PLAYING
    }

    public interface OnCreateWeatherMapListener {
        void onWeatherMapLoaded(Throwable error);
    }

    public interface OnWeatherMapDelegate {
        void onTimelineStateChanged(AnimationState state, ProductInstance productInstance, int frameIndex);
    }

    /**
     * Delay before stepAnimation checks again whether every animation view has the current frame.
     */
    private static final int FRAME_WAIT_MS = 100;

    protected final WeatherMapView mapView;
    private final Activity activity;
    /**
     * Bound to the main looper, so the start-up runnable, the refresh task and the animation steps
     * all run on the UI thread, one after another.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Layer> layers = new ArrayList<>();
    /** The opacity that setLayersOpacity gave the layers, which those added later take too; null before. */
    private Float layersOpacity;
    /**
     * Null until the posted start-up runnable finds a map, and null for good if it never does;
     * addLayer and startAnimation throw while it is null.
     */
    private GoogleMap googleMap;
    private OnWeatherMapDelegate delegate;

    /**
     * Remembered so that setMapType calls made before the map is ready are applied in attachMap.
     */
    private int mapType = GoogleMap.MAP_TYPE_NORMAL;
    private CameraPosition pendingCamera;
    private long refreshPeriodMs;
    /**
     * Milliseconds each shown frame stays before the next step; setAnimationStep changes it for
     * steps scheduled afterwards.
     */
    private int animationStep = 500;

    private final List<ProductInstance> timeline = new ArrayList<>();
    private final List<AnimationView> animationViews = new ArrayList<>();
    private final List<Layer> hiddenLayers = new ArrayList<>();
    private AnimationState animationState = AnimationState.STOPPED;
    /**
     * Index into timeline of the next frame to show; it wraps to 0 after the last one.
     */
    private int frameIndex;

    /**
     * Reschedules itself after each refresh, so refreshes repeat until scheduleRefresh finds a
     * period of 0 or the callbacks are removed.
     */
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            refreshLayers();
            scheduleRefresh();
        }
    };

    private final Runnable animationTask = new Runnable() {
        @Override
        public void run() {
            stepAnimation();
        }
    };

    /**
     * The listener hears from the main thread once the map is ready, after this constructor has
     * returned.
     */
    public WeatherMap(WeatherMapView mapView, Activity activity, final OnCreateWeatherMapListener listener) {
        this.mapView = mapView;
        this.activity = activity;
        // Posting defers the map lookup until the current main-thread work finishes, so the caller
        // can keep the returned object before the listener fires.
        handler.post(new Runnable() {
            @Override
            public void run() {
                GoogleMap map = WeatherMap.this.mapView.getMap();
                if (map != null) {
                    attachMap(map);
                }
                if (listener != null) {
                    // When there is no map, the listener still fires, but with an exception, and
                    // the camera and map type stay pending.
                    listener.onWeatherMapLoaded(map == null ? new WeatherMapException("The map view has no map") : null);
                }
            }
        });
    }

    /**
     * Applies the map type and any camera set before loading, then installs the listeners that
     * forward each event to every layer. Each listener iterates over a copy of the list so that a
     * layer added or removed during the callback does not break the loop.
     */
    private void attachMap(GoogleMap map) {
        googleMap = map;
        map.setMapType(mapType);
        if (pendingCamera != null) {
            map.moveCamera(CameraUpdateFactory.newCameraPosition(pendingCamera));
            pendingCamera = null;
        }
        // Returning true from the marker listener stops the map's own default behaviour of
        // centring and opening an info window, leaving it to the layers.
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                for (Layer layer : new ArrayList<>(layers)) {
                    layer.onSelectMarker(marker);
                }
                // The layers decide about info windows themselves.
                return true;
            }
        });
        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                for (Layer layer : new ArrayList<>(layers)) {
                    layer.onInfoWindowClick(marker);
                }
            }
        });
        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                for (Layer layer : new ArrayList<>(layers)) {
                    // Every layer drops its marker selection before handling the click, so a tap
                    // on empty map clears selections across all layers.
                    layer.deselectMarkers();
                    layer.onMapClick(latLng);
                }
            }
        });
        map.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {
                for (Layer layer : new ArrayList<>(layers)) {
                    layer.onMapLongClick(latLng);
                }
            }
        });
        map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition position) {
                for (Layer layer : new ArrayList<>(layers)) {
                    layer.onCameraChange(position);
                }
            }
        });
        // A null getInfoWindow keeps the map's default window frame, filled by the first layer, in
        // list order, that returns contents for the marker.
        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                for (Layer layer : layers) {
                    View view = layer.getInfoContents(activity, marker);
                    if (view != null) {
                        return view;
                    }
                }
                return null;
            }
        });
    }

    public WeatherMapView getMapView() {
        return mapView;
    }

    GoogleMap getGoogleMap() {
        return googleMap;
    }

    Activity getActivity() {
        return activity;
    }

    public void setOnWeatherMapDelegate(OnWeatherMapDelegate delegate) {
        this.delegate = delegate;
    }

    // Layers

    public Layer addLayer(Class<? extends Layer> layerClass, LayerOptions options) throws WeatherMapException {
        // Precondition: the start-up runnable must have found a map.
        if (googleMap == null) {
            throw new WeatherMapException("The map is not loaded yet");
        }
        Layer layer;
        try {
            // The layer class needs a public no-argument constructor; reflection errors are
            // wrapped into a WeatherMapException.
            layer = layerClass.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new WeatherMapException("Cannot create layer " + layerClass.getName() + ": " + e);
        }
        // The order matters: the layer is attached and given the frames listener and shared
        // opacity before it joins the list, and it loads its options only after that.
        layer.attach(this, options);
        if (layer instanceof AnimationLayer) {
            ((AnimationLayer) layer).listener = instancesListener;
        }
        if (layersOpacity != null) {
            layer.setOpacity(layersOpacity);
        }
        layers.add(layer);
        layer.layerDidLoad(options);
        return layer;
    }

    public void removeLayer(Layer layer) {
        // Only a layer that was in the list is detached, so removing the same layer twice detaches
        // it once.
        if (layers.remove(layer)) {
            layer.detach();
        }
    }

    public List<Layer> getLayersByType(Class<? extends Layer> layerClass) {
        List<Layer> result = new ArrayList<>();
        for (Layer layer : layers) {
            if (layerClass.isInstance(layer)) {
                result.add(layer);
            }
        }
        return result;
    }

    public void removeLayersByType(Class<? extends Layer> layerClass) {
        // getLayersByType returns a new list, so removing layers while iterating it is safe.
        for (Layer layer : getLayersByType(layerClass)) {
            removeLayer(layer);
        }
    }

    public void setLayersOpacity(float opacity) {
        // Stored so that layers added later start at this opacity as well.
        layersOpacity = opacity;
        for (Layer layer : layers) {
            layer.setOpacity(opacity);
        }
    }

    // Refresh

    /**
     * Every this many minutes the layers reload their data; 0 turns it off.
     */
    public void setRefreshPeriod(int minutes) {
        // Minutes become milliseconds as a long. For example, 5 gives 300000 ms. A value of 0 or
        // less stops refreshing.
        refreshPeriodMs = minutes * 60000L;
        scheduleRefresh();
    }

    private void scheduleRefresh() {
        // Removing first means repeated calls never leave two refresh timers queued.
        handler.removeCallbacks(refreshTask);
        if (refreshPeriodMs > 0) {
            handler.postDelayed(refreshTask, refreshPeriodMs);
        }
    }

    protected void refreshLayers() {
        for (Layer layer : new ArrayList<>(layers)) {
            if (layer instanceof AnimationLayer) {
                ((AnimationLayer) layer).refresh(new RefreshLayerCallback() {
                    @Override
                    public void layerDidRefresh(Layer layer, Throwable error) {
                        // A running time lapse takes the new frames from the start.
                        if (error == null && animationState != AnimationState.STOPPED) {
                            // After a successful refresh during a time lapse, the lapse is stopped
                            // and started again so that it is rebuilt from the new frames; if the
                            // new frames are empty, startAnimation throws and the error is only
                            // printed.
                            stopAnimation();
                            try {
                                startAnimation();
                            } catch (WeatherMapException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            } else {
                layer.reload();
            }
        }
    }

    // Time lapse

    /**
     * How long each frame of the time lapse stays, in milliseconds.
     */
    public void setAnimationStep(int milliseconds) {
        animationStep = milliseconds;
    }

    /**
     * Replaces the visible layers with their animation views and plays the frames of the first
     * animated product layer, oldest first, in a loop.
     */
    public void startAnimation() throws WeatherMapException {
        if (googleMap == null) {
            throw new WeatherMapException("The map is not loaded yet");
        }
        // Calling this while loading or playing does nothing.
        if (animationState != AnimationState.STOPPED) {
            return;
        }
        List<ProductInstance> frames = buildTimeline();
        if (frames.isEmpty()) {
            throw new WeatherMapException("There are no product frames to animate");
        }
        timeline.clear();
        timeline.addAll(frames);

        // Sorting by z-index, which keeps list order on ties, adds the animation views lowest
        // first, so later views stack above earlier ones as the layers do.
        List<Layer> ordered = new ArrayList<>(layers);
        Collections.sort(ordered, new Comparator<Layer>() {
            @Override
            public int compare(Layer l1, Layer l2) {
                return Float.compare(l1.getZIndex(), l2.getZIndex());
            }
        });
        for (Layer layer : ordered) {
            if (!layer.isVisible()) {
                continue;
            }
            // A layer without an animation view stays on the map.
            AnimationView view = layer.getAnimationView();
            if (view != null) {
                layer.setVisible(false);
                hiddenLayers.add(layer);
                mapView.addAnimationView(view);
                animationViews.add(view);
                // Each view gets its own copy of the sorted frames so it can start fetching them.
                view.prepareForAnimation(new ArrayList<>(timeline));
            }
        }
        frameIndex = 0;
        // The delegate first hears LOADING from stepAnimation, when the first frame is still
        // missing.
        animationState = AnimationState.LOADING;
        handler.post(animationTask);
    }

    /**
     * While no time lapse plays, the delegate hears the newest frame of the layer a time lapse
     * would play each time that layer's frames arrive.
     */
    private final AnimationLayer.AnimationLayerListener instancesListener = new AnimationLayer.AnimationLayerListener() {
        @Override
        public void didUpdateInstances(AnimationLayer layer, List<ProductInstance> instances) {
            // The delegate hears only from the layer a time lapse would use, and always with frame
            // index 0.
            if (animationState == AnimationState.STOPPED && delegate != null && layer == timelineLayer()) {
                delegate.onTimelineStateChanged(AnimationState.STOPPED, layer.getNewestProductInstance(), 0);
            }
        }
    };

    /**
     * The first visible animated layer that has frames, or null.
     */
    private AnimationLayer timelineLayer() {
        // A layer qualifies when it is an AnimationLayer, visible, has at least one product
        // instance and, if it is a TileProductLayer, is animated; the first one in list order
        // wins.
        for (Layer layer : layers) {
            if (layer instanceof AnimationLayer && layer.isVisible()
                    && (!(layer instanceof TileProductLayer) || ((TileProductLayer) layer).isAnimated())
                    && !((AnimationLayer) layer).productInstances.isEmpty()) {
                return (AnimationLayer) layer;
            }
        }
        return null;
    }

    private List<ProductInstance> buildTimeline() {
        AnimationLayer layer = timelineLayer();
        if (layer == null) {
            return new ArrayList<>();
        }
        // The copy is sorted by date, oldest first, and the layer's own list is left unchanged.
        List<ProductInstance> frames = new ArrayList<>(layer.productInstances);
        Collections.sort(frames, new Comparator<ProductInstance>() {
            @Override
            public int compare(ProductInstance p1, ProductInstance p2) {
                return p1.getDate().compareTo(p2.getDate());
            }
        });
        return frames;
    }

    private void stepAnimation() {
        // A frame is shown only when every animation view has it. Otherwise the step retries every
        // FRAME_WAIT_MS and reports LOADING only on the first miss.
        ProductInstance frame = timeline.get(frameIndex);
        for (AnimationView view : animationViews) {
            if (!view.isExistAnimationFrame(frame)) {
                if (animationState != AnimationState.LOADING) {
                    setAnimationState(AnimationState.LOADING, frame);
                }
                handler.postDelayed(animationTask, FRAME_WAIT_MS);
                return;
            }
        }
        for (AnimationView view : animationViews) {
            view.showAnimationFrame(frame);
        }
        // The delegate is given the index of the frame just shown, before the increment.
        setAnimationState(AnimationState.PLAYING, frame);
        // The modulo loops the lapse: with 3 frames, index 2 becomes (2+1)%3 = 0.
        frameIndex = (frameIndex + 1) % timeline.size();
        handler.postDelayed(animationTask, animationStep);
    }

    private void setAnimationState(AnimationState state, ProductInstance frame) {
        animationState = state;
        if (delegate != null) {
            delegate.onTimelineStateChanged(state, frame, frameIndex);
        }
    }

    /**
     * Removes the animation views (ending their work) and shows the layers again.
     */
    public void stopAnimation() {
        // Calling this when no lapse runs does nothing, and the delegate is not notified.
        if (animationState == AnimationState.STOPPED) {
            return;
        }
        handler.removeCallbacks(animationTask);
        for (AnimationView view : animationViews) {
            // Views are taken off the map before onDestroy, and the hidden layers are shown again.
            // The delegate finally hears STOPPED with a null frame and index 0.
            mapView.removeView(view);
            view.onDestroy();
        }
        animationViews.clear();
        for (Layer layer : hiddenLayers) {
            layer.setVisible(true);
        }
        hiddenLayers.clear();
        timeline.clear();
        frameIndex = 0;
        setAnimationState(AnimationState.STOPPED, null);
    }

    // Camera and map

    public void setMapType(int mapType) {
        this.mapType = mapType;
        if (googleMap != null) {
            googleMap.setMapType(mapType);
        }
    }

    public int getMapType() {
        return mapType;
    }

    public CameraPosition getCameraPosition() {
        // Before the map is ready, this returns the pending position, which may be null.
        return googleMap != null ? googleMap.getCameraPosition() : pendingCamera;
    }

    public void moveCamera(LatLng target, float zoom) {
        if (googleMap != null) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(target, zoom));
        } else {
            // Without a map, the target is only stored; attachMap later moves there without
            // animation, and later calls overwrite earlier ones.
            pendingCamera = CameraPosition.fromLatLngZoom(target, zoom);
        }
    }

    public void animateCamera(LatLng target, float zoom) {
        if (googleMap != null) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(target, zoom));
        } else {
            pendingCamera = CameraPosition.fromLatLngZoom(target, zoom);
        }
    }

    public Projection getProjection() {
        // Returns null until the map is ready.
        return googleMap != null ? googleMap.getProjection() : null;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        // Before the map is ready, this call has no effect and is not replayed later; the same
        // holds for setZoomControlsEnabled.
        if (googleMap != null) {
            googleMap.setPadding(left, top, right, bottom);
        }
    }

    public void setZoomControlsEnabled(boolean enabled) {
        if (googleMap != null) {
            googleMap.getUiSettings().setZoomControlsEnabled(enabled);
        }
    }

    // Lifecycle

    public void onPause() {
        // Only the refresh timer stops; a running time lapse keeps stepping.
        handler.removeCallbacks(refreshTask);
    }

    public void onResume() {
        // Restarts the timer with the full period, counted from now.
        scheduleRefresh();
    }

    public void onDestroy() {
        // Stopping the lapse first shows the hidden layers again before they are removed and
        // detached.
        stopAnimation();
        handler.removeCallbacks(refreshTask);
        for (Layer layer : new ArrayList<>(layers)) {
            removeLayer(layer);
        }
    }
}

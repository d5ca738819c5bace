/*
 * The base class for everything a WeatherMap draws. A layer is attached to a map with its options
 * and then loaded. It adds map objects through addMarker and the other add methods, which throw
 * LayerException when the layer is not on a loaded map. It puts those objects in shown so that
 * setVisible and unload can act on them together. detach calls layerDidUnload before dropping the
 * map, and selection state lives in selectedMarkers. Subclasses override the no-op hooks for
 * reloads, camera moves, taps, info windows and animation views.
 */
package com.bradanor.velocityweather.Map;

import android.content.Context;
import android.view.View;

import com.bradanor.velocityweather.Core.LayerException;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.Collection;
import java.util.HashSet;

/**
 * A set of map objects that a {@link WeatherMap} loads, shows, animates and unloads together.
 * WeatherMap.addLayer makes the layer with its public no-argument constructor, attaches it and
 * calls layerDidLoad.
 */
public abstract class Layer {

    /**
     * Markers whose info windows are open; deselectMarkers closes them and empties the set.
     */
    protected Collection<Marker> selectedMarkers = new HashSet<>();

    /**
     * The map objects that follow the layer's visibility; the layer removes them when it unloads.
     */
    protected final MapObjects shown = new MapObjects();

    /**
     * Null until attach and after detach; getContext and the add methods depend on it.
     */
    private WeatherMap weatherMap;
    /**
     * Starts as a default LayerOptions, so getZIndex works even when attach received null options.
     */
    private LayerOptions options = new LayerOptions();
    private boolean visible = true;
    private float opacity = 1.0f;

    final void attach(WeatherMap weatherMap, LayerOptions options) {
        this.weatherMap = weatherMap;
        // Null options keep the default instead of replacing it.
        if (options != null) {
            this.options = options;
        }
    }

    final void detach() {
        // Unloads first, while weatherMap is still set, so layerDidUnload can still reach the map
        // and context.
        layerDidUnload();
        weatherMap = null;
    }

    protected abstract void layerDidLoad(LayerOptions options);

    protected abstract void layerDidUnload();

    /**
     * The map's refresh period has passed. A layer that shows a server's answer asks again and
     * puts the new answer in place of the old one when it comes (layerDidUnload takes the old one
     * off); others keep what they show.
     */
    protected void reload() {
    }

    /**
     * The view that draws this layer while the map animates, or null for none (also when the layer
     * is not on a loaded map).
     */
    protected AnimationView getAnimationView() {
        // A LayerException here means the layer is not on a loaded map, and it is turned into
        // null.
        try {
            return newAnimationView(getProjection());
        } catch (LayerException e) {
            return null;
        }
    }

    /**
     * The view that getAnimationView returns, drawn against the given projection; null for none.
     */
    protected AnimationView newAnimationView(Projection projection) {
        return null;
    }

    protected void setVisible(boolean visible) {
        this.visible = visible;
        // Changes only the objects already in shown. Objects added later must be given isVisible()
        // themselves, as the subclasses do.
        shown.setVisible(visible);
    }

    public boolean isVisible() {
        return visible;
    }

    protected void setOpacity(float opacity) {
        // Only stores the value; subclasses that bake opacity into colours override this and
        // redraw.
        this.opacity = opacity;
    }

    public float getOpacity() {
        return opacity;
    }

    public void onSelectMarker(Marker marker) {
    }

    public void onInfoWindowClick(Marker marker) {
    }

    public View getInfoContents(Context context, Marker marker) {
        return null;
    }

    protected void onMapClick(LatLng latLng) {
    }

    protected void onMapLongClick(LatLng latLng) {
    }

    /**
     * The camera has moved; layers that draw the visible area redraw it.
     */
    protected void onCameraChange(CameraPosition position) {
    }

    public void deselectMarkers() {
        // Each info window is hidden before the set is cleared, so no window stays open without
        // being tracked.
        for (Marker marker : selectedMarkers) {
            marker.hideInfoWindow();
        }
        selectedMarkers.clear();
    }

    private GoogleMap getMap() throws LayerException {
        // Both a detached layer and a map without its GoogleMap yet end in the same exception.
        if (weatherMap == null || weatherMap.getGoogleMap() == null) {
            throw new LayerException("The layer is not on a loaded map");
        }
        return weatherMap.getGoogleMap();
    }

    public Marker addMarker(MarkerOptions options) throws LayerException {
        return getMap().addMarker(options);
    }

    public Polyline addPolyline(PolylineOptions options) throws LayerException {
        return getMap().addPolyline(options);
    }

    public Polygon addPolygon(PolygonOptions options) throws LayerException {
        return getMap().addPolygon(options);
    }

    public GroundOverlay addGroundOverlay(GroundOverlayOptions options) throws LayerException {
        return getMap().addGroundOverlay(options);
    }

    public Projection getProjection() throws LayerException {
        return getMap().getProjection();
    }

    public WeatherMap getWeatherMap() {
        return weatherMap;
    }

    public Context getContext() {
        // Null when the layer is detached; asynchronous callbacks check this before drawing.
        return weatherMap == null ? null : weatherMap.getActivity();
    }

    public float getScale() {
        // Needs an attached layer, because getContext() is null otherwise.
        return getContext().getResources().getDisplayMetrics().density;
    }

    public float getZIndex() {
        // Comes from the options given at attach, or from the default LayerOptions.
        return options.getZIndex();
    }

    /**
     * The area the layer's data covers; null when it is not tied to one.
     */
    public LatLngBounds getBounds() {
        return null;
    }
}

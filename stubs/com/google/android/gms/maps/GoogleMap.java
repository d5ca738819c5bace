// Stand-in for Google Maps (play-services-maps): com.google.android.gms.maps.GoogleMap.
// A map that draws nothing: it keeps what the code puts on it (markers, polylines, polygons,
// ground overlays), the camera, padding, map type, UI settings, info-window adapter and
// listeners, so later reads see what was added or removed. The open info window is placed as a
// view in the MapView above its marker. A user's acts reach it through tap, longPress and
// clickInfoWindow (MapView forwards its touches there; a driver or test may call them): a tap on
// the info window or on a marker calls the info-window or marker click listener, elsewhere the
// map click listener; every camera move calls the camera-change listener.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * No call checks for the main thread, whereas the real GoogleMap throws when it is used from
 * another thread.
 */
public class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    static final float MIN_ZOOM = 2.0f;
    static final float MAX_ZOOM = 21.0f;
    private static final double MAX_LATITUDE = 85.05112878;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    /** Returns true when it handled the click; false lets the map open the info window and centre the marker. */
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    /** getInfoWindow gives the whole window; when it gives null, getInfoContents fills the default frame. */
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final List<Marker> markers = new CopyOnWriteArrayList<Marker>();
    private final List<Polyline> polylines = new CopyOnWriteArrayList<Polyline>();
    private final List<Polygon> polygons = new CopyOnWriteArrayList<Polygon>();
    private final List<GroundOverlay> groundOverlays = new CopyOnWriteArrayList<GroundOverlay>();
    private final UiSettings uiSettings = new UiSettings();
    private final int[] padding = new int[4];
    private volatile CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private volatile int mapType = MAP_TYPE_NORMAL;
    private MapView host;
    private InfoWindowAdapter infoWindowAdapter;
    private OnMapClickListener mapClickListener;
    private OnMapLongClickListener mapLongClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnCameraChangeListener cameraChangeListener;
    private Marker infoWindowMarker;
    private View infoWindow;

    GoogleMap(MapView host) {
        this.host = host;
    }

    void setHost(MapView host) {
        closeInfoWindow();
        this.host = host;
    }

    // ---- what is on the map

    public final Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public final Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(this, options);
        polylines.add(polyline);
        return polyline;
    }

    public final Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(this, options);
        polygons.add(polygon);
        return polygon;
    }

    public final GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        GroundOverlay overlay = new GroundOverlay(this, options);
        groundOverlays.add(overlay);
        return overlay;
    }

    /** Takes everything off the map. */
    public final void clear() {
        closeInfoWindow();
        markers.clear();
        polylines.clear();
        polygons.clear();
        groundOverlays.clear();
    }

    /** Called by a shape's remove(). */
    public final void removeShape(Object shape) {
        if (shape == infoWindowMarker) {
            closeInfoWindow();
        }
        markers.remove(shape);
        polylines.remove(shape);
        polygons.remove(shape);
        groundOverlays.remove(shape);
    }

    public final List<Marker> getMarkers() {
        return new ArrayList<Marker>(markers);
    }

    public final List<Polyline> getPolylines() {
        return new ArrayList<Polyline>(polylines);
    }

    public final List<Polygon> getPolygons() {
        return new ArrayList<Polygon>(polygons);
    }

    public final List<GroundOverlay> getGroundOverlays() {
        return new ArrayList<GroundOverlay>(groundOverlays);
    }

    // ---- camera, view and settings

    public final CameraPosition getCameraPosition() {
        return camera;
    }

    public final void moveCamera(CameraUpdate update) {
        CameraPosition to = update.applyTo(this);
        float zoom = Float.isNaN(to.zoom) ? camera.zoom : Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, to.zoom));
        double lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, to.target.latitude));
        camera = new CameraPosition(new LatLng(lat, to.target.longitude), zoom);
        placeInfoWindow();
        OnCameraChangeListener listener = cameraChangeListener;
        if (listener != null) {
            listener.onCameraChange(camera);
        }
    }

    public final void animateCamera(CameraUpdate update) {
        animateCamera(update, null);
    }

    /** The move has no frames to show: it ends at once and then calls back onFinish. */
    public final void animateCamera(CameraUpdate update, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    public final Projection getProjection() {
        return new Projection(camera, getViewWidth(), getViewHeight(), padding.clone(), getDensity());
    }

    public final void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
        placeInfoWindow();
    }

    public final int getMapType() {
        return mapType;
    }

    public final void setMapType(int type) {
        this.mapType = type;
    }

    public final UiSettings getUiSettings() {
        return uiSettings;
    }

    int getViewWidth() {
        MapView view = host;
        return view != null ? view.getWidth() : 0;
    }

    int getViewHeight() {
        MapView view = host;
        return view != null ? view.getHeight() : 0;
    }

    float getDensity() {
        Context context = context();
        return context != null ? context.getResources().getDisplayMetrics().density : 1f;
    }

    private Context context() {
        MapView view = host;
        return view != null ? view.getContext() : MapsInitializer.context();
    }

    // ---- listeners

    public final void setOnMapClickListener(OnMapClickListener listener) {
        this.mapClickListener = listener;
    }

    public final void setOnMapLongClickListener(OnMapLongClickListener listener) {
        this.mapLongClickListener = listener;
    }

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.markerClickListener = listener;
    }

    public final void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        this.infoWindowClickListener = listener;
    }

    public final void setOnCameraChangeListener(OnCameraChangeListener listener) {
        this.cameraChangeListener = listener;
    }

    public final void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        this.infoWindowAdapter = adapter;
    }

    // ---- the user's acts

    /**
     * A tap at a point of the map view: on the open info window it is an info-window click; on a
     * visible marker's icon (the last added first) a marker click; elsewhere it closes the info
     * window and is a map click at that point.
     */
    public final void tap(Point point) {
        if (!tapOnWindowOrMarker(point)) {
            mapClick(getProjection().fromScreenLocation(point));
        }
    }

    /** A tap at a place on the map, as tap(Point) at its screen point; a map click gets the place itself. */
    public final void tap(LatLng location) {
        if (!tapOnWindowOrMarker(getProjection().toScreenLocation(location))) {
            mapClick(location);
        }
    }

    public final void longPress(Point point) {
        longPress(getProjection().fromScreenLocation(point));
    }

    public final void longPress(LatLng location) {
        OnMapLongClickListener listener = mapLongClickListener;
        if (listener != null) {
            listener.onMapLongClick(location);
        }
    }

    /** A tap on the open info window; false when none is open. */
    public final boolean clickInfoWindow() {
        Marker marker = infoWindowMarker;
        if (marker == null) {
            return false;
        }
        OnInfoWindowClickListener listener = infoWindowClickListener;
        if (listener != null) {
            listener.onInfoWindowClick(marker);
        }
        return true;
    }

    private boolean tapOnWindowOrMarker(Point point) {
        View window = infoWindow;
        if (window != null && window.getParent() != null) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) window.getLayoutParams();
            Rect rect = new Rect(lp.leftMargin, lp.topMargin, lp.leftMargin + window.getMeasuredWidth(),
                    lp.topMargin + window.getMeasuredHeight());
            if (rect.contains(point.x, point.y)) {
                return clickInfoWindow();
            }
        }
        Projection projection = getProjection();
        Context context = context();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (marker.isVisible() && marker.getScreenRect(projection, context).contains(point.x, point.y)) {
                OnMarkerClickListener listener = markerClickListener;
                if (listener == null || !listener.onMarkerClick(marker)) {
                    showInfoWindow(marker);
                    animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), camera.zoom));
                }
                return true;
            }
        }
        return false;
    }

    private void mapClick(LatLng location) {
        closeInfoWindow();
        OnMapClickListener listener = mapClickListener;
        if (listener != null) {
            listener.onMapClick(location);
        }
    }

    // ---- the info window (called by Marker)

    /**
     * Opens the marker's info window in place of any other: the adapter's window, else its
     * contents in a plain frame, else the marker's title; nothing when there is none of these.
     */
    public final void showInfoWindow(Marker marker) {
        if (!markers.contains(marker) || !marker.isVisible()) {
            return;
        }
        closeInfoWindow();
        Context context = context();
        InfoWindowAdapter adapter = infoWindowAdapter;
        View window = adapter != null ? adapter.getInfoWindow(marker) : null;
        View contents = null;
        if (window == null && adapter != null) {
            contents = adapter.getInfoContents(marker);
        }
        // The default window shows only the title; the one Google Maps draws also shows the
        // marker's snippet.
        if (window == null && contents == null && marker.getTitle() != null && context != null) {
            TextView title = new TextView(context);
            title.setText(marker.getTitle());
            title.setTextColor(Color.BLACK);
            contents = title;
        }
        if (window == null && contents == null) {
            return;
        }
        infoWindowMarker = marker;
        MapView view = host;
        if (view == null || context == null) {
            return;
        }
        FrameLayout frame = new FrameLayout(context);
        View inner = window != null ? window : contents;
        if (inner.getParent() instanceof ViewGroup) {
            ((ViewGroup) inner.getParent()).removeView(inner);
        }
        // The window stays a live view in the MapView, so its child views can get touches; Google
        // Maps draws it as an image, whose children get none.
        frame.addView(inner);
        if (window == null) {
            int pad = (int) (8 * getDensity());
            frame.setBackgroundColor(Color.WHITE);
            frame.setPadding(pad, pad, pad, pad);
        }
        frame.setOnClickListener(v -> clickInfoWindow());
        infoWindow = frame;
        view.addView(frame, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
        placeInfoWindow();
    }

    public final void hideInfoWindow(Marker marker) {
        if (marker == infoWindowMarker) {
            closeInfoWindow();
        }
    }

    public final boolean isInfoWindowShown(Marker marker) {
        return marker != null && marker == infoWindowMarker;
    }

    /** Keeps the open info window above its marker when the marker's icon changes. */
    public final void markerChanged(Marker marker) {
        if (marker == infoWindowMarker) {
            placeInfoWindow();
        }
    }

    void closeInfoWindow() {
        View window = infoWindow;
        infoWindow = null;
        infoWindowMarker = null;
        if (window != null && window.getParent() instanceof ViewGroup) {
            ((ViewGroup) window.getParent()).removeView(window);
        }
    }

    /** Sets the window's margins so its bottom centre sits on the marker's info-window anchor. */
    private void placeInfoWindow() {
        View window = infoWindow;
        Marker marker = infoWindowMarker;
        if (window == null || marker == null) {
            return;
        }
        Point anchor = marker.getInfoWindowPoint(getProjection(), context());
        window.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) window.getLayoutParams();
        lp.leftMargin = anchor.x - window.getMeasuredWidth() / 2;
        lp.topMargin = anchor.y - window.getMeasuredHeight();
        window.setLayoutParams(lp);
    }
}

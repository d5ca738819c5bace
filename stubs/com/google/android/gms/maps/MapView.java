// Stand-in for Google Maps (play-services-maps): com.google.android.gms.maps.MapView.
// A plain FrameLayout that draws no map: it owns a GoogleMap, gives it its size for the
// projection, holds the open info window, and turns a touch into the map's tap or long press.
// onSaveInstanceState/onCreate keep the camera and map type across a restart; there is no
// renderer for the other lifecycle calls to start, stop or trim.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class MapView extends FrameLayout {
    private static final String STATE_KEY = "com.google.android.gms.maps.MapView.state";

    private final GoogleMap map;
    private final GestureDetector gestures;

    public MapView(Context context) {
        this(context, null, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, null);
    }

    MapView(Context context, AttributeSet attrs, GoogleMap map) {
        super(context, attrs);
        this.map = map != null ? map : new GoogleMap(this);
        this.map.setHost(this);
        this.gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                MapView.this.map.tap(new Point((int) e.getX(), (int) e.getY()));
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                MapView.this.map.longPress(new Point((int) e.getX(), (int) e.getY()));
            }
        });
    }

    public GoogleMap getMap() {
        return map;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event);
    }

    public void onCreate(Bundle savedInstanceState) {
        Bundle state = savedInstanceState != null ? savedInstanceState.getBundle(STATE_KEY) : null;
        if (state != null) {
            map.setMapType(state.getInt("mapType", GoogleMap.MAP_TYPE_NORMAL));
            LatLng target = new LatLng(state.getDouble("latitude"), state.getDouble("longitude"));
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(target, state.getFloat("zoom")));
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition camera = map.getCameraPosition();
        Bundle state = new Bundle();
        state.putInt("mapType", map.getMapType());
        state.putDouble("latitude", camera.target.latitude);
        state.putDouble("longitude", camera.target.longitude);
        state.putFloat("zoom", camera.zoom);
        outState.putBundle(STATE_KEY, state);
    }

    /**
     * Does nothing in this stub, and neither do onPause and onLowMemory; the real MapView needs
     * these calls to resume and pause its rendering and to free memory.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onLowMemory() {
    }

    /** Closes the open info window; the map keeps its contents. */
    public void onDestroy() {
        // Only closes the info window here; the real onDestroy also releases the map view's
        // resources.
        map.closeInfoWindow();
    }
}

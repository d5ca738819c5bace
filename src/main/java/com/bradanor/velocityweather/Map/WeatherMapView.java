/*
 * Hosts a Google MapView as its first child and stacks animation views above it, forwarding the
 * owner's lifecycle calls to the inner map view.
 */
package com.bradanor.velocityweather.Map;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.GoogleMap;

/**
 * The map host: a Google map with the layers' animation views stacked over it. Its owner passes
 * on the lifecycle calls (onCreate, onResume, onPause, onDestroy).
 */
public class WeatherMapView extends FrameLayout {

    private final MapView mapView;

    public WeatherMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The map view is added first, so every later animation view draws on top of it.
        mapView = new MapView(context);
        addView(mapView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void onCreate(Bundle savedInstanceState) {
        mapView.onCreate(savedInstanceState);
    }

    public void onResume() {
        mapView.onResume();
    }

    public void onPause() {
        mapView.onPause();
    }

    public void onDestroy() {
        mapView.onDestroy();
    }

    GoogleMap getMap() {
        return mapView.getMap();
    }

    /**
     * Adds the view above the map and lays it out at the map's size at once, so it can size its
     * frame requests before the next layout pass.
     */
    void addAnimationView(View view) {
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // getWidth and getHeight are 0 until this view has been laid out, so the child is sized at
        // 0 by 0 if it is added earlier.
        view.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
        view.layout(0, 0, getWidth(), getHeight());
    }
}

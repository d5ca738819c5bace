// Stand-in for Google Maps (play-services-maps): com.google.android.gms.maps.model.Marker.
// A marker that GoogleMap.addMarker put on the map: keeps its position, icon, anchors, title and
// visibility; remove takes it off the map; its info window is opened and closed by the map.
// getScreenRect and getInfoWindowPoint are the stand-in's own: the map uses them to find which
// marker a tap hits and where to place the info window.
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;

public final class Marker {
    private static final BitmapDescriptor DEFAULT_ICON = BitmapDescriptorFactory.defaultMarker(0f);

    private final GoogleMap map;
    private final LatLng position;
    private final String title;
    private final float anchorU;
    private final float anchorV;
    private final float infoWindowAnchorU;
    private final float infoWindowAnchorV;
    private volatile BitmapDescriptor icon;
    private volatile boolean visible;

    public Marker(GoogleMap map, MarkerOptions options) {
        if (options.position == null) {
            throw new IllegalArgumentException("no position");
        }
        this.map = map;
        this.position = options.position;
        this.title = options.title;
        this.anchorU = options.anchorU;
        this.anchorV = options.anchorV;
        this.infoWindowAnchorU = options.infoWindowAnchorU;
        this.infoWindowAnchorV = options.infoWindowAnchorV;
        this.icon = options.icon;
        this.visible = options.visible;
    }

    public void remove() {
        map.removeShape(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public BitmapDescriptor getIcon() {
        return icon != null ? icon : DEFAULT_ICON;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        map.markerChanged(this);
    }

    public boolean isVisible() {
        return visible;
    }

    /** A hidden marker also closes its info window. */
    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible) {
            hideInfoWindow();
        }
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        map.hideInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return map.isInfoWindowShown(this);
    }

    /** The icon's box on screen: the icon touches the position at its anchor. */
    public Rect getScreenRect(Projection projection, Context context) {
        Point p = projection.toScreenLocation(position);
        Bitmap bitmap = getIcon().getBitmap(context);
        int w = bitmap != null ? bitmap.getWidth() : 0;
        int h = bitmap != null ? bitmap.getHeight() : 0;
        int left = Math.round(p.x - anchorU * w);
        int top = Math.round(p.y - anchorV * h);
        return new Rect(left, top, left + w, top + h);
    }

    /** The screen point where the info window's bottom centre sits. */
    public Point getInfoWindowPoint(Projection projection, Context context) {
        Rect icon = getScreenRect(projection, context);
        return new Point(Math.round(icon.left + infoWindowAnchorU * icon.width()),
                Math.round(icon.top + infoWindowAnchorV * icon.height()));
    }
}

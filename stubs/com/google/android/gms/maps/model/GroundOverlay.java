// Stand-in for Google Maps (play-services-maps): com.google.android.gms.maps.model.GroundOverlay.
// An image over a latitude/longitude box that GoogleMap.addGroundOverlay put on the map: keeps its
// box, image, z-index, transparency and visibility; remove takes it off the map.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class GroundOverlay {
    private final GoogleMap map;
    private final LatLngBounds bounds;
    private final BitmapDescriptor image;
    private final float zIndex;
    private volatile float transparency;
    private volatile boolean visible;

    /**
     * Public here, but in the library apps get overlays only from GoogleMap.addGroundOverlay; the
     * library also lets bounds, image and z-index change later, while this stub fixes them at
     * creation.
     */
    public GroundOverlay(GoogleMap map, GroundOverlayOptions options) {
        if (options.image == null) {
            throw new IllegalArgumentException("Options doesn't specify an image");
        }
        if (options.bounds == null) {
            throw new IllegalArgumentException("Options doesn't specify a position");
        }
        this.map = map;
        this.bounds = options.bounds;
        this.image = options.image;
        this.zIndex = options.zIndex;
        this.transparency = options.transparency;
        this.visible = options.visible;
    }

    public void remove() {
        map.removeShape(this);
    }

    public LatLngBounds getBounds() {
        return bounds;
    }

    public BitmapDescriptor getImage() {
        return image;
    }

    public float getZIndex() {
        return zIndex;
    }

    public float getTransparency() {
        return transparency;
    }

    public void setTransparency(float transparency) {
        if (transparency < 0f || transparency > 1f) {
            throw new IllegalArgumentException("transparency must be in [0, 1]: " + transparency);
        }
        this.transparency = transparency;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}

// Stand-in for Google Maps (play-services-maps):
// com.google.android.gms.maps.model.GroundOverlayOptions. The chainable settings of an image laid
// over a latitude/longitude box; GoogleMap.addGroundOverlay copies them.
package com.google.android.gms.maps.model;

public final class GroundOverlayOptions {
    LatLngBounds bounds;
    BitmapDescriptor image;
    float zIndex;
    float transparency;
    boolean visible = true;

    public GroundOverlayOptions positionFromBounds(LatLngBounds bounds) {
        this.bounds = bounds;
        return this;
    }

    public GroundOverlayOptions image(BitmapDescriptor image) {
        this.image = image;
        return this;
    }

    public GroundOverlayOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    /** 0 is opaque, 1 fully transparent. */
    public GroundOverlayOptions transparency(float transparency) {
        if (transparency < 0f || transparency > 1f) {
            throw new IllegalArgumentException("transparency must be in [0, 1]: " + transparency);
        }
        this.transparency = transparency;
        return this;
    }

    public GroundOverlayOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }
}

/*
 * Carries the settings a layer is loaded with; subclasses add their own fields, and a z-index that
 * is never set stays 0.
 */
package com.bradanor.velocityweather.Map;

/**
 * Settings a layer is loaded with. The z-index orders the layer's map objects and its animation
 * view among the other layers.
 */
public class LayerOptions {

    private float zIndex;

    public LayerOptions() {
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public float getZIndex() {
        return zIndex;
    }
}

/*
 * Lets a caller hear when a layer finishes reloading its data.
 */
package com.bradanor.velocityweather.Map;

/**
 * Told when a layer has reloaded its data; error is null on success.
 */
public interface RefreshLayerCallback {
    void layerDidRefresh(Layer layer, Throwable error);
}

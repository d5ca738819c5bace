/*
 * Creates and disposes of pooled objects for Util$Cache: create supplies items when the pool is
 * empty, and recycle receives items the cache drops or drains.
 */
package com.bradanor.velocityweather.GroundOverlays.WebApi;

public interface Util$Factory<U> {
    U create();
    void recycle(U v);
}

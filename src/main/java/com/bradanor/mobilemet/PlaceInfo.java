/*
 * A named place with an optional location and active and pinned flags that start false; the name
 * is fixed.
 */
package com.bradanor.mobilemet;

import com.bradanor.webapi.BaronTextProducts;

final class PlaceInfo {

    public BaronTextProducts.LatLon location = null;
    public boolean isActive = false;
    public boolean isPinned = false;

    public final String name;

    public PlaceInfo (String name) {
        this.name = name;
    }
}

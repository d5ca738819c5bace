/*
 * An immutable record naming one product layer for the tile cache.
 */
package com.bradanor.velocityweather.GroundOverlays;

/**
 * One product layer as the tile cache knows it: key is the product id in the tile database and
 * revision is compared with the database's stored configuration revision.
 */
final class ProductInstanceKey {
    public final int revision;
    public final int key;
    public final String product;
    public final String style;
    public final String name;

    public ProductInstanceKey(final int revision, final int key, final String product, final String style) {
        this.revision = revision;
        this.key = key;
        this.product = product;
        this.style = style;
        // name is always set to the product string; style does not enter into it.
        this.name = product;
    }
}

/*
 * Base of the point-query results: a product code, fixed at construction, that each subclass pairs
 * with its own kind of value.
 */
package com.bradanor.velocityweather.Core.PointQuery;

/**
 * The value of a product at one point.
 */
public abstract class PointQuery {
    /**
     * Protected so subclasses can read it directly.
     */
    protected final String productCode;

    protected PointQuery(String productCode) {
        this.productCode = productCode;
    }

    public String getProductCode() {
        return productCode;
    }
}

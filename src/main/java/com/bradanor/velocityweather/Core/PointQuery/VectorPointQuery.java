/*
 * A point-query result holding a direction, a magnitude or both. The two short constructors fill
 * the missing part with null and 0.
 */
package com.bradanor.velocityweather.Core.PointQuery;

import com.bradanor.velocityweather.Core.DataValue;

/**
 * A vector: a direction (cardinal name and degrees), a magnitude, or both.
 */
public class VectorPointQuery extends PointQuery {
    private final String cardinalDirection;
    /**
     * Reads 0 when only a magnitude was given, so 0 can't tell "north" from "no direction"; check
     * cardinalDirection for null instead.
     */
    private final int direction;
    private final DataValue magnitude;

    public VectorPointQuery(String productCode, String cardinalDirection, int direction, DataValue magnitude) {
        super(productCode);
        this.cardinalDirection = cardinalDirection;
        this.direction = direction;
        this.magnitude = magnitude;
    }

    public VectorPointQuery(String productCode, DataValue magnitude) {
        // Magnitude only: direction becomes null and 0.
        this(productCode, null, 0, magnitude);
    }

    public VectorPointQuery(String productCode, String cardinalDirection, int direction) {
        // Direction only: magnitude stays null.
        this(productCode, cardinalDirection, direction, null);
    }

    public String getCardinalDirection() {
        return cardinalDirection;
    }

    public int getDirection() {
        return direction;
    }

    public DataValue getMagnitude() {
        return magnitude;
    }
}

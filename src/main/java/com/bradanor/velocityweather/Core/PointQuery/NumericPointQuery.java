/*
 * A point-query result that is one DataValue, plus an optional prefix string shown before it.
 */
package com.bradanor.velocityweather.Core.PointQuery;

import com.bradanor.velocityweather.Core.DataValue;

/**
 * A number with units, and an optional prefix such as "&gt;".
 */
public class NumericPointQuery extends PointQuery {
    private final DataValue value;
    private final String prefix;

    public NumericPointQuery(String productCode, DataValue value) {
        // The short form leaves prefix null, which callers must allow for.
        this(productCode, value, null);
    }

    public NumericPointQuery(String productCode, DataValue value, String prefix) {
        super(productCode);
        this.value = value;
        this.prefix = prefix;
    }

    public DataValue getValue() {
        return value;
    }

    public String getPrefix() {
        return prefix;
    }
}

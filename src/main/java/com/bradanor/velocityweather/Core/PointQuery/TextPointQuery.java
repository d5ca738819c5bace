/*
 * A point-query result whose value is a single string, fixed with the product code.
 */
package com.bradanor.velocityweather.Core.PointQuery;

/**
 * A text value, such as a category name.
 */
public class TextPointQuery extends PointQuery {
    private final String text;

    public TextPointQuery(String productCode, String text) {
        super(productCode);
        this.text = text;
    }

    public String getText() {
        return text;
    }
}

/*
 * A checked exception, so callers must catch or declare it.
 */
package com.bradanor.velocityweather.Core;

/**
 * A map layer cannot reach its map (it is not added to a loaded map).
 */
public class LayerException extends Exception {
    public LayerException(String message) {
        super(message);
    }
}

/*
 * A checked exception that carries only a message, so callers must catch or declare it.
 */
package com.bradanor.velocityweather.Core;

/**
 * The weather map cannot do what was asked (not loaded yet, no layer of that kind, nothing to
 * animate).
 */
public class WeatherMapException extends Exception {
    public WeatherMapException(String message) {
        super(message);
    }
}

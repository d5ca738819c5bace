/*
 * Int constants from 0 to 2 in increasing order of location use; the private constructor prevents
 * instances.
 */
package com.bradanor.mobilemet;

/**
 * How the application asks for device locations: not at all, low power, or high accuracy.
 */
final class LocationMode {
    static final int OFF = 0;
    static final int BACKGROUND = 1;
    static final int FOREGROUND = 2;

    private LocationMode() {
    }
}

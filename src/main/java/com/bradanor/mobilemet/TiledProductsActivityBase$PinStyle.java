package com.bradanor.mobilemet;

/**
 * Marker styles for saved places, the device location, and temporary or alert pins.
 */
public enum TiledProductsActivityBase$PinStyle {
	STANDARD,
	DEVICE_LOC,
	TEMPORARY
}

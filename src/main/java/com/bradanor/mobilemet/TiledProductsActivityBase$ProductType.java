package com.bradanor.mobilemet;

/**
 * Marks whether a product came from the primary overlay list or the secondary severe list.
 */
public enum TiledProductsActivityBase$ProductType {
	OVERLAY,
	SEVERE
}

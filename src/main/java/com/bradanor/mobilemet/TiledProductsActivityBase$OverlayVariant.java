package com.bradanor.mobilemet;

/**
 * One UTC-offset variant of a product: the offset in hours, its config name and its own id.
 */
public class TiledProductsActivityBase$OverlayVariant {
	public final int utcOffset;
	public final String config;
	public final int id;
	
	public TiledProductsActivityBase$OverlayVariant(int utcOffset, String config, int id) {
		this.utcOffset = utcOffset;
		this.config = config;
		this.id = id;
	}
}

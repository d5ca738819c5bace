package com.bradanor.mobilemet;

import android.util.SparseArray;

/**
 * Immutable product definition from the configuration. transparency is a percentage, where 35
 * means opacity 0.65.
 */
public class TiledProductsActivityBase$ProductEntry
{
	public final int id;
	public final boolean defaultProduct;
	public final int deltaSeconds;
	public final int pastFrames;
	public final int futureFrames;
	public final double panLat;
	public final double panLon;
	public final int zoomLevel;
	public final boolean lapseSync;
	public final boolean showPolygons;
	public final int transparency;
	public final TiledProductsActivityBase$ProductType productType;
	public final String config;
	public final String legend;
	public final String code;
	public final String displayName;
	public final SparseArray<TiledProductsActivityBase$OverlayVariant> variants;

	/**
	 * frameUpper becomes pastFrames and frameLower becomes futureFrames. clat and clon are -1000
	 * when there is no autocenter. Variants are keyed by UTC offset in hours, or null.
	 */
	public TiledProductsActivityBase$ProductEntry(int id, String labelName, String code, String config, String legend, int transparency, int deltaSeconds, int frameUpper, int frameLower, double clat, double clon, int zoomLevel, boolean defaultProduct, TiledProductsActivityBase$ProductType productType, boolean lapseSync, boolean showPolygons, SparseArray<TiledProductsActivityBase$OverlayVariant> variants) {
		this.id = id;
		this.displayName = labelName;
		this.code = code;
		this.config = config;
		this.legend = legend;
		this.transparency = transparency;
		this.deltaSeconds = deltaSeconds;
		this.pastFrames = frameUpper;
		this.futureFrames = frameLower;
		this.panLat = clat;
		this.panLon = clon;
		this.zoomLevel = zoomLevel;
		this.defaultProduct = defaultProduct;
		this.lapseSync = lapseSync;
		this.showPolygons = showPolygons;
		this.productType = productType;
		this.variants = variants;
	}

	public String toString() {
		return displayName;
	}

}

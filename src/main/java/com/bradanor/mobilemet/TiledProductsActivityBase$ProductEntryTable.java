package com.bradanor.mobilemet;

import android.util.SparseArray;

/**
 * Entries are keyed by product id, and primary and secondary products share one id space. The
 * option arrays keep configuration order.
 */
public class TiledProductsActivityBase$ProductEntryTable {
	final TiledProductsActivityBase activity;
	private final SparseArray<TiledProductsActivityBase$ProductEntry> entries;
	private final int revision;
	private final MapLayerSelectionDialog$MapOverlayOption[] overlayOptions;
	private final MapLayerSelectionDialog$MapOverlayOption[] severeOptions;
	private final int defaultProductId;

	public TiledProductsActivityBase$ProductEntryTable(TiledProductsActivityBase activity, int revision, SparseArray entries, MapLayerSelectionDialog$MapOverlayOption[] overlayOptions, MapLayerSelectionDialog$MapOverlayOption[] severeOptions, int defaultProductId) {
		this.activity = activity;
		this.revision = revision;
		this.entries = entries;
		this.overlayOptions = overlayOptions;
		this.severeOptions = severeOptions;
		this.defaultProductId = defaultProductId;
	}

	/**
	 * Empty table: get returns null for any id and the default id is 0.
	 */
	public TiledProductsActivityBase$ProductEntryTable(TiledProductsActivityBase activity) {
		this.activity = activity;
		this.revision = 0;
		this.entries = new SparseArray<TiledProductsActivityBase$ProductEntry>();
		this.overlayOptions = new MapLayerSelectionDialog$MapOverlayOption[0];
		this.severeOptions = new MapLayerSelectionDialog$MapOverlayOption[0];
		this.defaultProductId = 0;
	}

	/**
	 * Case-insensitive match on the option label. Returns -1 when nothing matches. The label must
	 * be non-null.
	 */
	public int findSevere(String severeProductLabel) {
		for (MapLayerSelectionDialog$MapOverlayOption o : severeOptions) {
			if (severeProductLabel.compareToIgnoreCase(o.text) == 0) {
				return o.id;
			}
		}

		// A stored "All Alerts" selection maps to the "NWS Alerts" option.
		if (severeProductLabel.compareToIgnoreCase("All Alerts") == 0) {
			for (MapLayerSelectionDialog$MapOverlayOption o : severeOptions) {
				if ("NWS Alerts".compareToIgnoreCase(o.text) == 0) {
					return o.id;
				}
			}
		}

		return -1;
	}

	/**
	 * Falls back to the default product id instead of -1 when no label matches.
	 */
	public int findOverlay(String prevPrimarySelectionName) {
		for (MapLayerSelectionDialog$MapOverlayOption o : overlayOptions) {
			if (prevPrimarySelectionName.compareToIgnoreCase(o.text) == 0) {
				return o.id;
			}
		}
		return defaultProductId;
	}

	public int getRevision() { return revision; }

	public MapLayerSelectionDialog$MapOverlayOption[] getOverlayOptions() { return overlayOptions; }
	public MapLayerSelectionDialog$MapOverlayOption[] getSevereOptions() { return severeOptions; }

	public TiledProductsActivityBase$ProductEntry get(int index) {
		return entries.get(index);
	}

	/**
	 * Returns "" for an unknown id.
	 */
	public String getProductName(int index) {
		TiledProductsActivityBase$ProductEntry p = entries.get(index);
		if (p == null)
			return "";
		return p.displayName;
	}

	public int getDefaultProduct()
	{
		return defaultProductId;
	}
}

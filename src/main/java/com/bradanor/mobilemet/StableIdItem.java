package com.bradanor.mobilemet;

/**
 * Layout item for which a stable ID can be provided.
 */
interface StableIdItem {

	/** Returns a stable ID for this item. */
	public long stableId();
	
}

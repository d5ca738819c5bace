/*
 * Holds the items content URI under FeedProvider's authority, built once at class load.
 */
package com.bradanor.mobilemet;

import android.net.Uri;

final class ItemsUri {
	public static final Uri itemsUri;
	static {
		itemsUri = Uri.parse("content://" + FeedProvider.AUTHORITY + "/items");
	}
}

/*
 * Holds the feeds content URI under FeedProvider's authority, built once at class load.
 */
package com.bradanor.mobilemet;

import android.net.Uri;

final class FeedsUri {
	public static final Uri feedsUri;
	static {
		feedsUri = Uri.parse("content://" + FeedProvider.AUTHORITY + "/feeds");
	}
}

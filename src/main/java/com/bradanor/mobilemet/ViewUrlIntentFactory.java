/*
 * Builds an ACTION_VIEW intent for the URL stored in the given arguments, so the system picks an
 * app that can open it.
 */
package com.bradanor.mobilemet;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Intent factory that views a URL.
 */
final class ViewUrlIntentFactory implements IntentFactory {
	
	/** Main activity */
	final MobileMetActivity activity;
	
	/** Constructor */
	ViewUrlIntentFactory(MobileMetActivity activity) {
		
		super();
		
		this.activity = activity;
		
	}

	/* (non-Javadoc)
	 * @see com.bradanor.mobilemet.IntentFactory#createIntent(android.os.Bundle)
	 */
	@Override
	public Intent createIntent(Bundle arguments) {
		// The arguments must be non-null and hold the URL under the "url" key.
		String url = arguments.getString("url");
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	}
	
}

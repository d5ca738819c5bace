/*
 * createIntent gets the page's argument bundle and returns the intent that starts the page.
 */
package com.bradanor.mobilemet;

import android.content.Intent;
import android.os.Bundle;

/**
 * Builds the intent that opens a page shown as its own activity.
 */
interface IntentFactory {
	Intent createIntent(Bundle bundle);
}

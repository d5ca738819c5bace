/*
 * Single-method callback through which a Bitmap is handed to the implementer.
 */
package com.sybemex.bsalerts.bsalerts;

import android.graphics.Bitmap;

public interface ImageCompletionHandler {
    public void handle(final Bitmap bitmap);
}

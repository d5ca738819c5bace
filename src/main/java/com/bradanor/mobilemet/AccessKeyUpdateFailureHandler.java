/*
 * Completion callback given to the notifications library when a key update fails. It writes one
 * error line under the app log tag and changes no state.
 */
package com.bradanor.mobilemet;

import android.util.Log;

import com.sybemex.bsalerts.bsalerts.CompletionHandler;

/**
 * Failure callback for the notifications key update. It only logs; the new keys are already stored
 * locally.
 */
final class AccessKeyUpdateFailureHandler
        implements CompletionHandler {
    final SybeMexApplication application;

    AccessKeyUpdateFailureHandler(SybeMexApplication application) {
        this.application = application;
    }

    @Override
    public final void handle() {
        Log.e("BaronWx:App", "Failed at updating notifications lib access keys");
    }
}

/*
 * Completion callback given to the notifications library when a key update succeeds. It writes one
 * line under the app log tag and changes no state.
 */
package com.bradanor.mobilemet;

import android.util.Log;

import com.sybemex.bsalerts.bsalerts.CompletionHandler;

/**
 * Success callback for the notifications key update in resetAccessKey. It only logs.
 */
final class AccessKeyUpdateSuccessHandler
        implements CompletionHandler {
    final SybeMexApplication application;

    AccessKeyUpdateSuccessHandler(SybeMexApplication application) {
        this.application = application;
    }

    @Override
    public final void handle() {
        Log.e("BaronWx:App", "Succeded at updating notifications lib access keys");
    }
}

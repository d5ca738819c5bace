package com.bradanor.mobilemet;

import android.util.Log;

import com.sybemex.bsalerts.bsalerts.CompletionHandler;

/**
 * Success callback for the phase migration started in SybeMexApplication$6. It only logs.
 */
final class SybeMexApplication$6$1
        implements CompletionHandler {
    final SybeMexApplication$6 parent;

    SybeMexApplication$6$1(SybeMexApplication$6 parent) {
        this.parent = parent;
    }

    @Override
    public final void handle() {
        Log.i("BaronWx:App", "Success in migrating from Phase 1 to Phase 2");
    }
}

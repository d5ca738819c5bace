package com.bradanor.mobilemet;

import android.util.Log;

import com.sybemex.bsalerts.bsalerts.CompletionHandler;

/**
 * Failure callback for the phase migration started in SybeMexApplication$6. It only logs.
 */
final class SybeMexApplication$6$2
        implements CompletionHandler {
    final SybeMexApplication$6 parent;

    SybeMexApplication$6$2(SybeMexApplication$6 parent) {
        this.parent = parent;
    }

    @Override
    public final void handle() {
        Log.i("BaronWx:App", "Failure in migrating from Phase 1 to Phase 2");
    }
}

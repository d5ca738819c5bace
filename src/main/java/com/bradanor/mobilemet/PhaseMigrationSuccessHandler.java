/*
 * Completion callback for a successful phase migration; it writes one info log line and changes no
 * state here.
 */
package com.bradanor.mobilemet;

import android.util.Log;

import com.sybemex.bsalerts.bsalerts.CompletionHandler;

/**
 * Success callback for the phase migration started in PhaseMigrationCheck. It only logs.
 */
final class PhaseMigrationSuccessHandler
        implements CompletionHandler {
    final PhaseMigrationCheck parent;

    PhaseMigrationSuccessHandler(PhaseMigrationCheck parent) {
        this.parent = parent;
    }

    @Override
    public final void handle() {
        // This uses the same tag and level as the failure log, so only the message text tells the
        // two outcomes apart.
        Log.i("BaronWx:App", "Success in migrating from Phase 1 to Phase 2");
    }
}

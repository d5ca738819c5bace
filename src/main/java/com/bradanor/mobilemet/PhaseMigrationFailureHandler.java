/*
 * Completion callback for a failed phase migration; it writes one info log line and changes no
 * state here.
 */
package com.bradanor.mobilemet;

import android.util.Log;

import com.sybemex.bsalerts.bsalerts.CompletionHandler;

/**
 * Failure callback for the phase migration started in PhaseMigrationCheck. It only logs.
 */
final class PhaseMigrationFailureHandler
        implements CompletionHandler {
    final PhaseMigrationCheck parent;

    PhaseMigrationFailureHandler(PhaseMigrationCheck parent) {
        this.parent = parent;
    }

    @Override
    public final void handle() {
        // This is logged at info level, not error, under the same tag as the check that started
        // the migration.
        Log.i("BaronWx:App", "Failure in migrating from Phase 1 to Phase 2");
    }
}

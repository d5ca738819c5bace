/*
 * Runs on the main thread and decides whether an account must move to the notifications library's
 * phase 2 subscription. If so, it starts that migration with success and failure callbacks. It
 * reads the stored credentials and key pair from the prefs database through the application.
 */
package com.bradanor.mobilemet;

import android.util.Log;
import android.util.Pair;

import com.sybemex.bsalerts.bsalerts.NotificationsManager;

/**
 * Runs on the main thread. Migrates only when there is no subscription id, stored credentials have
 * a positive account id, and the alerts master flag is on.
 */
final class PhaseMigrationCheck
        implements Runnable {
    final SybeMexApplication application;
    final String accountKey;
    final String appKey;
    /**
     * This context is what NotificationsManager.getInstance receives; PrefsAuthStore passes the
     * application here as well.
     */
    final SybeMexApplication context;

    PhaseMigrationCheck(SybeMexApplication application, String accountKey, String appKey, SybeMexApplication context) {
        this.application = application;
        this.accountKey = accountKey;
        this.appKey = appKey;
        this.context = context;
    }

    @Override
    public final void run() {
        MyPrefsDatabase.AlertCredentials cred = this.application.prefsDatabase.getAlertCredentials(this.accountKey, this.appKey);
        // The && chain short-circuits, so once a subscription id exists the credentials and the
        // master flag are not examined. All four conditions must hold before anything is logged or
        // sent.
        if ((NotificationsManager.getInstance(this.context).getSubscriptionId() == null) && (cred != null) && (cred.saftnetId > 0) && (this.application.getAlertConfiguration().getAlertsMasterEnableFlag())) {
            Log.i("BaronWx:App", "Migrating from Phase 1 to Phase 2");
            // The key pair is read with the same account and app keys as the credentials, so both
            // belong to one account.
            Pair<String, String> auth = this.application.prefsDatabase.getAuth(this.accountKey, this.appKey);
            // The account id is sent as a decimal string, e.g. 42 becomes "42".
            NotificationsManager.getInstance(this.context).migrateFromPhase1ToPhase2("" + cred.saftnetId, auth.first, auth.second,
                    new PhaseMigrationSuccessHandler(this), new PhaseMigrationFailureHandler(this));
        }
    }
}

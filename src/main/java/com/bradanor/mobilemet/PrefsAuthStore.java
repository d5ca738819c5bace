/*
 * Gives the web connector the stored key pair for one account and app key. On every call it also
 * pushes that pair to the engine and to the notifications library. Each call then either registers
 * a device token or posts a migration check to the main thread, whether or not a pair was found.
 */
package com.bradanor.mobilemet;

import com.bradanor.webapi.BaronWebConnector;
import android.os.Handler;
import android.util.Pair;

import com.bradanor.velocityweather.Core.Engine;
import com.bradanor.webapi.BaronWebConnector.Auth;
import com.bradanor.webapi.BaronWebConnector.AuthStore;
import com.sybemex.bsalerts.bsalerts.NotificationsManager;

/**
 * Reads the account's key pair from prefs on every request. It passes the pair to Engine and the
 * notifications library, then schedules token registration or the migration check. Returns null
 * when no pair is stored.
 */
final class PrefsAuthStore
        implements BaronWebConnector.AuthStore {
    final SybeMexApplication application;
    final String accountKey;
    final String appKey;

    PrefsAuthStore(SybeMexApplication application, String accountKey, String appKey) {
        this.application = application;
        this.accountKey = accountKey;
        this.appKey = appKey;
    }

    @Override
    public final BaronWebConnector.Auth getAuth() {
        // The pair is read again on each call, so a pair saved later is used without recreating
        // this store.
        Pair<String, String> auth = application.prefsDatabase.getAuth(this.accountKey, this.appKey);
        if (auth != null) {
            // The engine and the notifications library get the pair before it is returned, so all
            // three use the same credentials.
            Engine.getInstance().setKeyAndSecret(auth.first, auth.second);
            NotificationsManager.getInstance(this.application.getApplicationContext()).setSharedAccessKey(auth.first);
            NotificationsManager.getInstance(this.application.getApplicationContext()).setSharedAccessKeySecret(auth.second);
            // Without a device token, the app registers first and the callback then posts the
            // migration check. Otherwise the check is posted to the main thread directly.
            if ((NotificationsManager.getInstance(this.application).getDeviceToken() == null) || (NotificationsManager.getInstance(this.application).getDeviceToken().length() == 0)) {
                this.application.registerDeviceToken(new DeviceTokenRegistrationCallback(this.application, this.accountKey, this.appKey));
            } else {
                // The Handler is bound to the main looper, so the check runs there even when
                // getAuth is called from a worker thread.
                new Handler(this.application.getMainLooper()).post(new PhaseMigrationCheck(this.application, this.accountKey, this.appKey, this.application));
            }
            return new BaronWebConnector.Auth(auth.first, auth.second);
        }
        // With no stored pair, the same token-or-check step still runs before null is returned.
        if ((NotificationsManager.getInstance(this.application).getDeviceToken() == null) || (NotificationsManager.getInstance(this.application).getDeviceToken().length() == 0)) {
            this.application.registerDeviceToken(new DeviceTokenRegistrationCallback(this.application, this.accountKey, this.appKey));
        } else {
            new Handler(this.application.getMainLooper()).post(new PhaseMigrationCheck(this.application, this.accountKey, this.appKey, this.application));
        }
        // Returning null gives the connector no Auth for this request.
        return null;
    }
}

/*
 * Keeps registering until the notifications manager holds a non-empty device token, then posts a
 * migration check with the account and app keys to the main thread. Each attempt without a token
 * creates a fresh callback with the same keys, so every failed registration starts another one.
 */
package com.bradanor.mobilemet;

import android.os.Handler;

import com.sybemex.bsalerts.bsalerts.NotificationsManager;

/**
 * Repeats until a device token exists. Each refresh without a token registers again with a new
 * callback, and once a token exists the migration check is posted.
 */
final class DeviceTokenRegistrationCallback
        implements Refreshable {
    final SybeMexApplication application;
    final String accountKey;
    final String appKey;

    DeviceTokenRegistrationCallback(SybeMexApplication application, String accountKey, String appKey) {
        this.application = application;
        this.accountKey = accountKey;
        this.appKey = appKey;
    }

    @Override
    public final void refresh() {
        // A null token and an empty token both count as missing.
        if ((NotificationsManager.getInstance(this.application).getDeviceToken() == null) || (NotificationsManager.getInstance(this.application).getDeviceToken().length() == 0)) {
            this.application.registerDeviceToken(new DeviceTokenRegistrationCallback(this.application, this.accountKey, this.appKey));
        } else {
            new Handler(this.application.getMainLooper()).post(new PhaseMigrationCheck(this.application, this.accountKey, this.appKey, this.application));
        }
    }
}

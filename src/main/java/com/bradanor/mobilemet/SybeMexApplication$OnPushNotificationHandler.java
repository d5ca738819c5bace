package com.bradanor.mobilemet;

/**
 * Called by notifyPushNotificationHandler. Only one handler is registered at a time.
 */
public abstract interface SybeMexApplication$OnPushNotificationHandler {

    public abstract void onPushNotification();

}

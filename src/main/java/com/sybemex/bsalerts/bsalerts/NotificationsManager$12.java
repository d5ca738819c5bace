/*
 * Gson TypeToken subclass that captures the NotificationsSnapshot type for Gson conversion and
 * holds only a reference to the manager.
 */
package com.sybemex.bsalerts.bsalerts;

import com.google.gson.reflect.TypeToken;

final class NotificationsManager$12 extends TypeToken<NotificationsSnapshot> {
    final NotificationsManager manager;

    NotificationsManager$12(NotificationsManager this$0) {
        this.manager = this$0;
    }
}

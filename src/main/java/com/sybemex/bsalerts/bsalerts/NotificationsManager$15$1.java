/*
 * Retry callback run after access keys are regenerated: it calls initLocation again with the
 * owning task's location, follow-up handler and failure handler.
 */
package com.sybemex.bsalerts.bsalerts;

final class NotificationsManager$15$1 implements CompletionHandler {
    final NotificationsManager$15 owner;

    @Override
    public final void handle() {
        this.owner.manager6.initLocation(this.owner.location, this.owner.followUpHandler, this.owner.handler);
    }

    NotificationsManager$15$1(NotificationsManager$15 owner) {
        this.owner = owner;
    }
}

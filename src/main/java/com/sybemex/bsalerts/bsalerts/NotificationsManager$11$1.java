/*
 * Retry callback run after access keys are regenerated: it reissues updateLocation with the owning
 * task's location, follow-up handler and failure handler.
 */
package com.sybemex.bsalerts.bsalerts;

final class NotificationsManager$11$1 implements CompletionHandler {
    final NotificationsManager$11 owner;

    @Override
    public final void handle() {
        this.owner.manager3.updateLocation(this.owner.location, this.owner.followUpHandler, this.owner.handler);
    }

    NotificationsManager$11$1(NotificationsManager$11 owner) {
        this.owner = owner;
    }
}

/*
 * Retry callback run after access keys are regenerated: it calls retrieveAlerts again with the
 * owning task's context, follow-up handler and failure handler.
 */
package com.sybemex.bsalerts.bsalerts;

final class NotificationsManager$13$1 implements CompletionHandler {
    final NotificationsManager$13 owner;

    @Override
    public final void handle() {
        this.owner.manager4.retrieveAlerts(this.owner.context, this.owner.followUpHandler, this.owner.handler);
    }

    NotificationsManager$13$1(NotificationsManager$13 owner) {
        this.owner = owner;
    }
}

/*
 * Retry callback run after access keys are regenerated: it calls retrieveLocations again with the
 * owning task's follow-up and failure handlers.
 */
package com.sybemex.bsalerts.bsalerts;

final class NotificationsManager$14$1 implements CompletionHandler {
    final NotificationsManager$14 owner;

    @Override
    public final void handle() {
        this.owner.manager5.retrieveLocations(this.owner.followUpHandler, this.owner.handler);
    }

    NotificationsManager$14$1(NotificationsManager$14 owner) {
        this.owner = owner;
    }
}

/*
 * Runs after getSubscriptions finishes for a newly registered location. With no stored alert type
 * states it just runs the follow-up handler; otherwise it copies each stored subscribed flag onto
 * the new location's matching alert types and sends them with updateSubscriptions.
 */
package com.sybemex.bsalerts.bsalerts;

final class NotificationsManager$15$2 implements CompletionHandler {
    final NotificationsManager$15 owner;

    @Override
    public final void handle() {
        if (this.owner.manager6.alertTypeStates.size() == 0) {
            if (this.owner.followUpHandler != null) {
                this.owner.followUpHandler.handle();
            }
        } else {
            // Apply the stored subscription states to the new location
            for (String code : this.owner.val$newLocation.getSubscriptions().keySet()) {
                AlertType alertType = (AlertType) this.owner.val$newLocation.getSubscriptions().get(code);
                // Codes without a stored state keep the subscribed flag they already have.
                if (this.owner.manager6.alertTypeStates.get(code) != null) {
                    alertType.setSubscribed(((Boolean) this.owner.manager6.alertTypeStates.get(code)).booleanValue());
                }
            }
            // The follow-up and failure handlers pass on to updateSubscriptions unchanged.
            this.owner.manager6.updateSubscriptions(this.owner.followUpHandler, this.owner.handler);
        }
    }

    NotificationsManager$15$2(NotificationsManager$15 owner) {
        this.owner = owner;
    }
}

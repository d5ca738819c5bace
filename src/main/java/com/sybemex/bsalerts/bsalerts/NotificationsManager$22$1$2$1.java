/*
 * After createLocation completes on the migration path, adds the location for the stored email.
 * Success continues to the final handler and failure goes to the outer failureHandler.
 */
package com.sybemex.bsalerts.bsalerts;

final class NotificationsManager$22$1$2$1
        implements CompletionHandler
{

    final NotificationsManager$22$1$2 owner;

    NotificationsManager$22$1$2$1(NotificationsManager$22$1$2 notificationsmanager$22$1$2)
    {
        owner = notificationsmanager$22$1$2;
    }

    @Override
    public final void handle()
    {
        NotificationsManager.addLocation(owner.owner.owner.manager, owner.owner.owner.email, new NotificationsManager$22$1$2$1$1(this), owner.owner.owner.failureHandler);
    }
}

/*
 * Runs after createLocation succeeds on the empty-list path and adds that location for the same
 * email; failures go to the outer failureHandler.
 */
package com.sybemex.bsalerts.bsalerts;

final class NotificationsManager$22$1$1
        implements CompletionHandler
{

    final NotificationsManager$22$1 owner;

    NotificationsManager$22$1$1(NotificationsManager$22$1 notificationsmanager$22$1)
    {
        owner = notificationsmanager$22$1;
    }

    @Override
    public final void handle()
    {
        NotificationsManager.addLocation(owner.owner.manager, owner.owner.email, new NotificationsManager$22$1$1$1(this), owner.owner.failureHandler);
    }
}

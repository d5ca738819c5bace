/*
 * Runs once processLocations has finished the legacy list, then creates a location for the email
 * and continues to the add step on success.
 */
package com.sybemex.bsalerts.bsalerts;

final class NotificationsManager$22$1$2
        implements CompletionHandler
{

    final NotificationsManager$22$1 owner;

    NotificationsManager$22$1$2(NotificationsManager$22$1 notificationsmanager$22$1)
    {
        owner = notificationsmanager$22$1;
    }

    @Override
    public final void handle()
    {
        NotificationsManager.createLocation(owner.owner.manager, owner.owner.email, new NotificationsManager$22$1$2$1(this), owner.owner.failureHandler);
    }
}

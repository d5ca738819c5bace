/*
 * Last step of the migration path: after addLocation completes, following processLocations and
 * createLocation, it calls the outermost successHandler.
 */
package com.sybemex.bsalerts.bsalerts;

final class NotificationsManager$22$1$2$1$1
        implements CompletionHandler
{

    final NotificationsManager$22$1$2$1 owner;

    NotificationsManager$22$1$2$1$1(NotificationsManager$22$1$2$1 notificationsmanager$22$1$2$1)
    {
        owner = notificationsmanager$22$1$2$1;
    }

    @Override
    public final void handle()
    {
        owner.owner.owner.owner.successHandler.handle();
    }
}

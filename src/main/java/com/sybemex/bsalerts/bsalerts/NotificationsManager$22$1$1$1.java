/*
 * Final step of the no-legacy-locations path: after the location is added for the email, it calls
 * the outer successHandler.
 */
package com.sybemex.bsalerts.bsalerts;

final class NotificationsManager$22$1$1$1
        implements CompletionHandler
{

    final NotificationsManager$22$1$1 owner;

    NotificationsManager$22$1$1$1(NotificationsManager$22$1$1 notificationsmanager$22$1$1)
    {
        owner = notificationsmanager$22$1$1;
    }

    @Override
    public final void handle()
    {
        owner.owner.owner.successHandler.handle();
    }
}

/*
 * Last link of the register-then-activate chain: once activation succeeds, it calls the
 * successHandler held by NotificationsManager$24.
 */
package com.sybemex.bsalerts.bsalerts;

final class NotificationsManager$24$1$1
        implements CompletionHandler
{

    final NotificationsManager$24$1 owner;

    NotificationsManager$24$1$1(NotificationsManager$24$1 notificationsmanager$24$1)
    {
        owner = notificationsmanager$24$1;
    }

    @Override
    public final void handle()
    {
        owner.owner.successHandler.handle();
    }
}

/*
 * Success callback for updateAccessKeys that forwards to the owning handler's successHandler,
 * doing nothing when that handler is null.
 */
package com.sybemex.bsalerts.bsalerts;

final class NotificationsManager$28$1
        implements CompletionHandler
{

    final NotificationsManager$28 owner;

    NotificationsManager$28$1(NotificationsManager$28 notificationsmanager$28)
    {
        owner = notificationsmanager$28;
    }

    @Override
    public final void handle()
    {
        if(owner.successHandler != null)
            owner.successHandler.handle();
    }
}

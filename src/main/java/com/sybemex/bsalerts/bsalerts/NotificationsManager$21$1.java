/*
 * Success step after the mobile location is deleted at the end of processLocations; it forwards to
 * the owner's successHandler when one is set.
 */
package com.sybemex.bsalerts.bsalerts;

final class NotificationsManager$21$1
        implements CompletionHandler
{

    final NotificationsManager$21 owner;

    NotificationsManager$21$1(NotificationsManager$21 notificationsmanager$21)
    {
        owner = notificationsmanager$21;
    }

    @Override
    public final void handle()
    {
        if(owner.successHandler != null)
            owner.successHandler.handle();
    }
}

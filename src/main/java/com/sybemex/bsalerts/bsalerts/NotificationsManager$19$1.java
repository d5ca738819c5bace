/*
 * Completion callback that, once fresh access keys are in place, calls ping on the owning task's
 * manager.
 */
package com.sybemex.bsalerts.bsalerts;

final class NotificationsManager$19$1
        implements CompletionHandler
{

    final NotificationsManager$19 owner;

    NotificationsManager$19$1(NotificationsManager$19 notificationsmanager$19)
    {
        owner = notificationsmanager$19;
    }

    @Override
    public final void handle()
    {
        owner.manager9.ping();
    }
}

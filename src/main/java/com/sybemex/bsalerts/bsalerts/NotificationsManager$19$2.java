/*
 * Failure callback for key regeneration in the request task; its handle does nothing, so that
 * failure goes unreported.
 */
package com.sybemex.bsalerts.bsalerts;

final class NotificationsManager$19$2
        implements CompletionHandler
{

    final NotificationsManager$19 owner;

    NotificationsManager$19$2(NotificationsManager$19 notificationsmanager$19)
    {
        owner = notificationsmanager$19;
    }

    @Override
    public final void handle()
    {
    }
}

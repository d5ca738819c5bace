/*
 * Runs after register succeeds and starts activate, so activation never begins before registration
 * has completed; failures go to the outer handler.
 */
package com.sybemex.bsalerts.bsalerts;

final class NotificationsManager$24$1
        implements CompletionHandler
{

    final NotificationsManager$24 owner;

    NotificationsManager$24$1(NotificationsManager$24 notificationsmanager$24)
    {
        owner = notificationsmanager$24;
    }

    @Override
    public final void handle()
    {
        owner.manager.activate(new NotificationsManager$24$1$1(this), owner.failureHandler);
    }
}

/*
 * Runs once new access keys are in place after an invalid-key reply, and calls activate again with
 * the original success and failure handlers.
 */
package com.sybemex.bsalerts.bsalerts;

final class NotificationsManager$3$1
        implements CompletionHandler
{

    final NotificationsManager$3 manager13;

    NotificationsManager$3$1(NotificationsManager$3 notificationsmanager$3)
    {
        manager13 = notificationsmanager$3;
    }

    @Override
    public final void handle()
    {
        manager13.manager13.activate(manager13.successHandler, manager13.failureHandler);
    }
}

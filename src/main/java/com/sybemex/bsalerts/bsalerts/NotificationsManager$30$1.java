/*
 * Completion step that calls register on the owner's manager14, passing along the owner's
 * successHandler and failureHandler unchanged.
 */
package com.sybemex.bsalerts.bsalerts;

final class NotificationsManager$30$1
        implements CompletionHandler
{

    final NotificationsManager$30 owner;

    NotificationsManager$30$1(NotificationsManager$30 notificationsmanager$30)
    {
        owner = notificationsmanager$30;
    }

    @Override
    public final void handle()
    {
        owner.manager14.register(owner.successHandler, owner.failureHandler);
    }
}

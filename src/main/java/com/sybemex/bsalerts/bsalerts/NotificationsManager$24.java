/*
 * Callback that chains register and then activate on the manager, calling successHandler only
 * after both succeed; a failure in either step goes to failureHandler.
 */
package com.sybemex.bsalerts.bsalerts;

final class NotificationsManager$24
        implements CompletionHandler
{

    final NotificationsManager manager;
    final CompletionHandler successHandler;
    final CompletionHandler failureHandler;

    NotificationsManager$24(NotificationsManager notificationsmanager, CompletionHandler completionhandler, CompletionHandler completionhandler1)
    {
        manager = notificationsmanager;
        successHandler = completionhandler;
        failureHandler = completionhandler1;
    }

    @Override
    public final void handle()
    {
        // The step objects hold a reference back to this instance so they can reach both handlers.
        manager.register(new NotificationsManager$24$1(this), failureHandler);
    }
}

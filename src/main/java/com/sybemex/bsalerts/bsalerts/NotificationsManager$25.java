/*
 * Callback that forwards handle to the wrapped handler. Unlike the null-checking wrappers, it
 * calls handler without a null check.
 */
package com.sybemex.bsalerts.bsalerts;

final class NotificationsManager$25
        implements CompletionHandler
{

    final NotificationsManager manager;
    final CompletionHandler handler;

    NotificationsManager$25(NotificationsManager notificationsmanager, CompletionHandler completionhandler)
    {
        manager = notificationsmanager;
        handler = completionhandler;
    }

    @Override
    public final void handle()
    {
        handler.handle();
    }
}

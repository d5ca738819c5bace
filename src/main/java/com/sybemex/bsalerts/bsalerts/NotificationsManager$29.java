/*
 * Callback wrapper that forwards handle to the wrapped handler when one is set, so a null handler
 * turns the call into a no-op.
 */
package com.sybemex.bsalerts.bsalerts;

final class NotificationsManager$29
        implements CompletionHandler
{

    final NotificationsManager manager;
    final CompletionHandler handler;

    NotificationsManager$29(NotificationsManager notificationsmanager, CompletionHandler completionhandler)
    {
        manager = notificationsmanager;
        handler = completionhandler;
    }

    @Override
    public final void handle()
    {
        if(handler != null)
            handler.handle();
    }
}

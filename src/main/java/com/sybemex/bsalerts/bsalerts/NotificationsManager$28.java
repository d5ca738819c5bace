/*
 * Receives a freshly generated key and secret and passes them to updateAccessKeys. The wrappers it
 * supplies forward the outcome to successHandler or failureHandler when these are set.
 */
package com.sybemex.bsalerts.bsalerts;

final class NotificationsManager$28
        implements AccessKeysCompletionHandler
{

    final NotificationsManager manager;
    final CompletionHandler successHandler;
    final CompletionHandler failureHandler;

    NotificationsManager$28(NotificationsManager notificationsmanager, CompletionHandler completionhandler, CompletionHandler completionhandler1)
    {
        manager = notificationsmanager;
        successHandler = completionhandler;
        failureHandler = completionhandler1;
    }

    @Override
    public final void handle(String s, String s1)
    {
        manager.updateAccessKeys(s, s1, new NotificationsManager$28$1(this), new NotificationsManager$28$2(this));
    }
}

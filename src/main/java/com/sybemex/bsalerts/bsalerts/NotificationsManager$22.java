/*
 * Callback that starts the location migration for one email. loadLocations fetches the legacy
 * list, NotificationsManager$22$1 handles it, and successHandler or failureHandler ends the chain.
 */
package com.sybemex.bsalerts.bsalerts;

final class NotificationsManager$22
        implements CompletionHandler
{

    final NotificationsManager manager;
    final String email;
    final CompletionHandler successHandler;
    /**
     * Passed down every step of the chain, so any failing call reports here.
     */
    final CompletionHandler failureHandler;

    NotificationsManager$22(NotificationsManager notificationsmanager, String s, CompletionHandler completionhandler, CompletionHandler completionhandler1)
    {
        manager = notificationsmanager;
        email = s;
        successHandler = completionhandler;
        failureHandler = completionhandler1;
    }

    @Override
    public final void handle()
    {
        NotificationsManager.loadLocations(manager, email, new NotificationsManager$22$1(this), failureHandler);
    }
}

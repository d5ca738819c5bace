/*
 * Completion callback that, when fired, calls the manager's addAllDefaultLocation with the two
 * handlers captured at construction, so that step waits until an earlier asynchronous step calls
 * back.
 */
package com.sybemex.bsalerts.bsalerts;

final class NotificationsManager$1 implements CompletionHandler {
    final NotificationsManager manager;
    final CompletionHandler handler;
    final CompletionHandler handler1;

    @Override
    public final void handle() {
        this.manager.addAllDefaultLocation(this.handler, this.handler1);
    }

    NotificationsManager$1(NotificationsManager manager, CompletionHandler handler, CompletionHandler handler1) {
        this.manager = manager;
        this.handler = handler;
        this.handler1 = handler1;
    }
}

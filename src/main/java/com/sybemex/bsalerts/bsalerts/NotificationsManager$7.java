/*
 * Chains registration and activation. It passes NotificationsManager$7$1 as register's success
 * handler, and that handler then calls activate. The same failureHandler goes to both steps.
 */
package com.sybemex.bsalerts.bsalerts;

final class NotificationsManager$7 implements CompletionHandler {
  final NotificationsManager manager;
  final CompletionHandler successHandler;
  final CompletionHandler failureHandler;

  NotificationsManager$7(NotificationsManager manager, CompletionHandler successHandler, CompletionHandler failureHandler) {
    this.manager = manager;
    this.successHandler = successHandler;
    this.failureHandler = failureHandler;
  }

  @Override
  public void handle() {
    manager.register(new NotificationsManager$7$1(this), failureHandler);
  }
}

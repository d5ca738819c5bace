/*
 * Wraps manager.activate as a CompletionHandler. Handling it starts activation with the success
 * and failure handlers captured at construction, so activation can be queued behind another step.
 */
package com.sybemex.bsalerts.bsalerts;

final class NotificationsManager$6 implements CompletionHandler {
  final NotificationsManager manager;
  final CompletionHandler successHandler;
  final CompletionHandler failureHandler;

  NotificationsManager$6(NotificationsManager manager, CompletionHandler successHandler, CompletionHandler failureHandler) {
    this.manager = manager;
    this.successHandler = successHandler;
    this.failureHandler = failureHandler;
  }

  @Override
  public void handle() {
    manager.activate(successHandler, failureHandler);
  }
}

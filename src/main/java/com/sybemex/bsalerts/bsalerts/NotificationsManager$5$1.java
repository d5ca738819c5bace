/*
 * Re-runs manager.getSubscriptions with the success and failure handlers held by its parent
 * request.
 */
package com.sybemex.bsalerts.bsalerts;

final class NotificationsManager$5$1 implements CompletionHandler {
  final NotificationsManager$5 parent;

  NotificationsManager$5$1(NotificationsManager$5 parent) {
    this.parent = parent;
  }

  @Override
  public void handle() {
    parent.manager.getSubscriptions(parent.successHandler, parent.failureHandler);
  }
}

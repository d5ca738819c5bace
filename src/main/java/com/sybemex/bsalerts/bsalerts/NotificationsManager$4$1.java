/*
 * Re-runs manager.deactivate with the success and failure handlers held by its parent request.
 */
package com.sybemex.bsalerts.bsalerts;

final class NotificationsManager$4$1 implements CompletionHandler {
  final NotificationsManager$4 parent;

  NotificationsManager$4$1(NotificationsManager$4 parent) {
    this.parent = parent;
  }

  @Override
  public void handle() {
    parent.manager.deactivate(parent.successHandler, parent.failureHandler);
  }
}

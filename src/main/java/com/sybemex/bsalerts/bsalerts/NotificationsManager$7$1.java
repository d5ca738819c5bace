/*
 * Second step of the chain built by NotificationsManager$7: it calls manager.activate with the
 * parent's original success and failure handlers.
 */
package com.sybemex.bsalerts.bsalerts;

final class NotificationsManager$7$1 implements CompletionHandler {
  final NotificationsManager$7 parent;

  NotificationsManager$7$1(NotificationsManager$7 parent) {
    this.parent = parent;
  }

  @Override
  public void handle() {
    parent.manager.activate(parent.successHandler, parent.failureHandler);
  }
}

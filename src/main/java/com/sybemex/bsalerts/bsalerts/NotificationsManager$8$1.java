/*
 * Re-runs manager.updateSubscriptions with the success and failure handlers held by its parent
 * request, after access keys are regenerated.
 */
package com.sybemex.bsalerts.bsalerts;

final class NotificationsManager$8$1 implements CompletionHandler {
  final NotificationsManager$8 parent;

  NotificationsManager$8$1(NotificationsManager$8 parent) {
    this.parent = parent;
  }

  @Override
  public void handle() {
    parent.manager.updateSubscriptions(parent.successHandler, parent.failureHandler);
  }
}

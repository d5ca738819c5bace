/*
 * Re-runs manager.deleteLocation with the same location, removal flag and handlers held by its
 * parent request once new access keys exist.
 */
package com.sybemex.bsalerts.bsalerts;

final class NotificationsManager$9$1 implements CompletionHandler {
  final NotificationsManager$9 parent;

  NotificationsManager$9$1(NotificationsManager$9 parent) {
    this.parent = parent;
  }

  @Override
  public void handle() {
    parent.manager.deleteLocation(parent.location, parent.removeLocation, parent.successHandler, parent.failureHandler);
  }
}

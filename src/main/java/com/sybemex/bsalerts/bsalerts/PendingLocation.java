package com.sybemex.bsalerts.bsalerts;

/**
 * Holds a named location for a {@link NotificationsManager}.
 */
final class PendingLocation {
  public String name;
  public double latitude;
  public double longitude;
  /**
   * Final, so the location stays tied to the manager it was created for.
   */
  final NotificationsManager manager;

  PendingLocation(NotificationsManager manager) {
    this.manager = manager;
  }
}

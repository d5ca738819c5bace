package com.bradanor.mobilemet;

/**
 * Nav item of type STD_ALERTS, identified by alertId.
 */
final class AlertsItem extends NavItem {

  final String alertId;

  AlertsItem(String alertId) {
    super(NavItemType.STD_ALERTS);
    this.alertId = alertId;
  }
}

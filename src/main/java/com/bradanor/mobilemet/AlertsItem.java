package com.bradanor.mobilemet;

/**
 * Nav item of type STD_ALERTS, shown with its tile image.
 */
final class AlertsItem extends NavItem {

  final String image;

  AlertsItem(String image) {
    super(NavItemType.STD_ALERTS);
    this.image = image;
  }
}

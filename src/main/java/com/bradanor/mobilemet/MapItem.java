package com.bradanor.mobilemet;

/**
 * Nav item of type STD_MAP, shown with its label.
 */
final class MapItem extends NavItem {

  final String label;

  MapItem(String label) {
    super(NavItemType.STD_MAP);
    this.label = label;
  }
}

/*
 * Base nav item whose type is fixed when constructed.
 */
package com.bradanor.mobilemet;

class NavItem {

  final NavItemType type;

  NavItem(NavItemType type) {
    this.type = type;
  }
}

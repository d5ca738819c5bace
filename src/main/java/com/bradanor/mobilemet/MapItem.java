package com.bradanor.mobilemet;

/**
 * Nav item of type STD_MAP, identified by mapId.
 */
final class MapItem extends NavItem {

  final String mapId;

  MapItem(String mapId) {
    super(NavItemType.STD_MAP);
    this.mapId = mapId;
  }
}

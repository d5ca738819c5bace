/*
 * Tab of type STD_TILES holding its nav items in a list that is kept as passed in.
 */
package com.bradanor.mobilemet;

import com.bradanor.mobilemet.SybeMexApplication.TabType;

import java.util.List;

final class TilesTab extends NavTabBase {

  final List<NavItem> tiles;

  TilesTab(String menuTitle, String title, String iconName, List<AdUnit> adUnits, List<NavItem> tiles) {
    super(TabType.STD_TILES, menuTitle, title, iconName, adUnits);
    this.tiles = tiles;
  }
}

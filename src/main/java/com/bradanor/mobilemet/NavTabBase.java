/*
 * Shared tab data (type, titles, icon name and ad units) read back through the NavTab methods.
 */
package com.bradanor.mobilemet;

import android.os.Bundle;

import com.bradanor.mobilemet.SybeMexApplication.TabType;
import com.bradanor.mobilemet.Util.NavTab;

import java.util.List;

class NavTabBase implements NavTab {

  final TabType type;
  final String menuTitle;
  final String title;
  final String iconName;
  /**
   * The list is kept as passed in and not copied, so later changes to it show in getBundle.
   */
  final List<AdUnit> adUnits;

  public NavTabBase(TabType type, String menuTitle, String title, String iconName, List<AdUnit> adUnits) {
    this.type = type;
    this.menuTitle = menuTitle;
    this.title = title;
    this.iconName = iconName;
    this.adUnits = adUnits;
  }

  @Override
  public void getBundle(Bundle bundle) {
    // Ad unit ids go under 1-based keys in list order, so two units give adUnit1 and adUnit2, and
    // an empty list adds nothing.
    for (int i = 0; i < adUnits.size(); i++) {
      bundle.putString(String.format("adUnit%d", i + 1), adUnits.get(i).adUnitId);
    }
  }

  @Override
  public String getIconName() {
    return iconName;
  }

  @Override
  public String getTitle() {
    return title;
  }

  @Override
  public String getMenuTitle() {
    return menuTitle;
  }

  @Override
  public TabType getType() {
    return type;
  }
}

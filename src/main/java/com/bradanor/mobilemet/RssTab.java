/*
 * Tab of type STD_RSS holding a list of RssFeedEntry items.
 */
package com.bradanor.mobilemet;

import com.bradanor.mobilemet.SybeMexApplication.TabType;

import java.util.List;

final class RssTab extends NavTabBase {

  final List<RssFeedEntry> items;

  RssTab(String menuTitle, String title, String iconName, List<AdUnit> adUnits, List<RssFeedEntry> items) {
    super(TabType.STD_RSS, menuTitle, title, iconName, adUnits);
    this.items = items;
  }

  /**
   * Scans the list in order and returns the first entry whose feed refCount equals the argument,
   * or null when none matches or the list is empty.
   */
  final RssFeedEntry findEntryByKey(long feedRev) {
    for (RssFeedEntry entry : items) {
      if (entry.feed.refCount == feedRev) {
        return entry;
      }
    }
    return null;
  }
}

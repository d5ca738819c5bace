/*
 * Tab of type STD_MEDIA holding one MediaEntry, while titles, icon name and ad units pass through
 * to NavTabBase.
 */
package com.bradanor.mobilemet;

import com.bradanor.mobilemet.SybeMexApplication.TabType;

import java.util.List;

final class MediaTab extends NavTabBase {

  final MediaEntry media;

  public MediaTab(MediaEntry media, String menuTitle, String title, String iconName, List<AdUnit> adUnits) {
    super(TabType.STD_MEDIA, menuTitle, title, iconName, adUnits);
    this.media = media;
  }
}

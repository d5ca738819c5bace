/*
 * Navigation tab of type STD_RSS_ARTICLE bound to an RssFeed. Each tab constructed adds one to
 * that feed's refCount.
 */
package com.bradanor.mobilemet;

import java.util.List;

final class RssArticleTab extends NavTabBase {
    final RssFeed owner;
    public RssArticleTab (RssFeed owner, String menuTitle, String barTitle, String iconName, List<AdUnit> ads) {
        super(SybeMexApplication.TabType.STD_RSS_ARTICLE, menuTitle, barTitle, iconName, ads);
        this.owner = owner;
        this.owner.refCount++;
    }
}

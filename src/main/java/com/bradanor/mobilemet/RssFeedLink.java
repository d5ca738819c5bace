/*
 * Nav item of type STD_RSS pointing at an RssFeed. Building one raises that feed's refCount by
 * one, and index starts at -1.
 */
package com.bradanor.mobilemet;

final class RssFeedLink extends NavItem {

  final RssFeed feed;
  final String title;
  final String image;
  int index;

  RssFeedLink(RssFeed feed, String title, String image) {
    super(NavItemType.STD_RSS);
    this.feed = feed;
    this.title = title;
    this.image = image;
    this.index = -1;
    this.feed.refCount += 1;
  }
}

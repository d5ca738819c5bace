/*
 * Immutable category entry that takes its display style from its feed and counts itself as a
 * reference to that feed.
 */
package com.bradanor.mobilemet;

/**
 * One category of a news page: a feed with its label, icon and image. itemStyle is the feed's
 * item_display setting.
 */
final class RssFeedEntry {

  final RssFeed feed;
  final String title;
  final String icon;
  final String image;
  final String itemStyle;

  RssFeedEntry(RssFeed feed, String title, String icon, String image) {
    this.feed = feed;
    this.title = title;
    this.icon = icon;
    this.image = image;
    // The feed's display setting is copied once, so later changes to feed.itemDisplay do not reach
    // this entry.
    this.itemStyle = feed.itemDisplay;
    // A category counts as a use of its feed, so removeUnusedFeeds keeps it.
    feed.refCount++;
  }
}

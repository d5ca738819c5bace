/*
 * Feed url and display setting, with refCount raised once for each RssFeedLink built on the feed.
 */
package com.bradanor.mobilemet;

final class RssFeed {

  final String feedUrl;
  final String itemDisplay;
  long refCount;

  RssFeed(String feedUrl, String itemDisplay) {
    this.feedUrl = feedUrl;
    this.itemDisplay = itemDisplay;
    this.refCount = 0;
  }
}

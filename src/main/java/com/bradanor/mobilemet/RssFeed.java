package com.bradanor.mobilemet;

final class RssFeed {

  final String feedUrl;
  final String feedTitle;
  long refCount;

  RssFeed(String feedUrl, String feedTitle) {
    this.feedUrl = feedUrl;
    this.feedTitle = feedTitle;
    // Starts at 0. Each RssFeedLink built on this feed adds one.
    this.refCount = 0;
  }
}

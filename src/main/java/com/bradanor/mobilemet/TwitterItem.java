package com.bradanor.mobilemet;

/**
 * Nav item of type STD_TWITTER. It carries the account along with a screen name, hashtag and
 * title.
 */
final class TwitterItem extends NavItem {

  final TwitterEntry account;
  final String screenName;
  final String hashtag;
  final String title;

  TwitterItem(TwitterEntry account, String screenName, String hashtag, String title) {
    super(NavItemType.STD_TWITTER);
    this.account = account;
    this.screenName = screenName;
    this.hashtag = hashtag;
    this.title = title;
  }
}

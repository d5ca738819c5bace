package com.bradanor.mobilemet;

/**
 * Nav item of type STD_TWITTER. It carries the account along with a label, text and image.
 */
final class TwitterItem extends NavItem {

  final TwitterEntry account;
  final String label;
  final String text;
  final String image;

  TwitterItem(TwitterEntry account, String label, String text, String image) {
    super(NavItemType.STD_TWITTER);
    this.account = account;
    this.label = label;
    this.text = text;
    this.image = image;
  }
}

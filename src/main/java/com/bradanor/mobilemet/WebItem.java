/*
 * Nav item with a label, image and link, and unlike the other item classes here, the caller
 * supplies its type.
 */
package com.bradanor.mobilemet;

final class WebItem extends NavItem{

  final String label;
  final String image;
  final UrlHolder link;

  WebItem(NavItemType type, String label, String image, UrlHolder link) {
    super(type);
    this.label = label;
    this.image = image;
    this.link = link;
  }
}

package com.bradanor.mobilemet;

/**
 * The only NavItem here whose type is chosen by the caller rather than fixed.
 */
final class WebItem extends NavItem{

  final String url;
  final String label;
  final UrlHolder link;

  WebItem(NavItemType type, String url, String label, UrlHolder link) {
    super(type);
    this.url = url;
    this.label = label;
    this.link = link;
  }
}

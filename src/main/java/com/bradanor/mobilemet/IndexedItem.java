/*
 * WeatherLandingPage item with constant id 300 and an index that starts at -1 until assigned.
 */
package com.bradanor.mobilemet;

final class IndexedItem implements IdentifiedItem {

  public int index;

  final WeatherLandingPage page;

  IndexedItem(WeatherLandingPage page) {
    this.page = page;
    this.index = -1;
  }

  @Override
  public final long getId() {
    return 300;
  }
}

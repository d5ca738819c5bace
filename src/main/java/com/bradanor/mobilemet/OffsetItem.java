/*
 * WeatherLandingPage item whose id is 200 plus its offset, so offset 5 gives 205.
 */
package com.bradanor.mobilemet;

final class OffsetItem implements IdentifiedItem {

  public final int offset;
  final WeatherLandingPage page;

  public OffsetItem(WeatherLandingPage page, int offset) {
    this.page = page;
    this.offset = offset;
  }

  @Override
  public final long getId() {
    return 200 + offset;
  }
}

/*
 * List item for a WeatherLandingPage whose id is always the constant 400.
 */
package com.bradanor.mobilemet;

final class FixedIdItem implements IdentifiedItem {

  final WeatherLandingPage page;

  FixedIdItem(WeatherLandingPage page) {
    this.page = page;
  }

  @Override
  public final long getId() {
    return 400;
  }
}

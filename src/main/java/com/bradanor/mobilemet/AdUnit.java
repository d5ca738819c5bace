/*
 * Holds one ad unit id string, which NavTabBase writes into tab bundles.
 */
package com.bradanor.mobilemet;

final class AdUnit {

  final String adUnitId;

  AdUnit(String adUnitId) {
    this.adUnitId = adUnitId;
  }
}

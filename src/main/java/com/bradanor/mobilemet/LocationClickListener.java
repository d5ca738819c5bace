/*
 * Click handler for one alert-location toggle; it passes the toggle's location index to the
 * fragment's place picker.
 */
package com.bradanor.mobilemet;

import android.view.View;

/**
 * A tap on an alert-location row opens the picker for that place, when it is monitored. The
 * mobile row follows the device and has no picker.
 */
final class LocationClickListener implements View.OnClickListener {

  final AlertLocationPrefsFragment fragment;
  final AlertLocationToggle location;

  LocationClickListener(AlertLocationPrefsFragment fragment, AlertLocationToggle location) {
    this.fragment = fragment;
    this.location = location;
  }

  @Override
  public final void onClick(View v) {
    // Disabled rows and the mobile slot ignore taps, so pickLocation is only given the index of a
    // fixed place.
    if (location.enabled && location.locationIndex != AlertConfiguration.MOBILE) {
      fragment.pickLocation(location.locationIndex);
    }
  }
}

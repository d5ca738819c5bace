/*
 * Handles a location row's switch by storing the new state in the toggle and in the fragment's
 * alert configuration and logging the matching Flurry event. It then turns location tracking on or
 * off or starts location setup, and rebinds the list.
 */
package com.bradanor.mobilemet;

import android.widget.CompoundButton;

import com.flurry.android.FlurryAgent;

final class LocationSwitchListener implements CompoundButton.OnCheckedChangeListener {

  final AlertLocationPrefsFragment fragment;
  AlertLocationToggle location;

  public LocationSwitchListener(AlertLocationPrefsFragment fragment, AlertLocationToggle location) {
    this.fragment = fragment;
    this.location = location;
  }

  @Override
  public final void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
    location.enabled = isChecked;
    fragment.alertConfig.setLocationEnabled(location.locationIndex, isChecked);
    FlurryAgent.logEvent(isChecked ? location.switchOnMessage : location.switchOffMessage);
    // The mobile location switches app-wide location tracking. Other locations open location
    // setup, and only when switched on.
    if (location.locationIndex == AlertConfiguration.MOBILE) {
      fragment.app.setLocationTrackingEnabled(isChecked);
    }
    if (isChecked && location.locationIndex != AlertConfiguration.MOBILE) {
      fragment.pickLocation(location.locationIndex);
    }
    // Rebinding makes the adapter redraw subtitles and icons from the updated toggle and attach
    // fresh listeners.
    fragment.adapter.notifyDataSetChanged();
  }
}

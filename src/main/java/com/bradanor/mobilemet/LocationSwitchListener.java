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
  public final void onCheckedChanged(CompoundButton buttonView, final boolean boolIsChecked) {
    // Updates the in-memory toggle and the stored config before the list redraws.
    location.enabled = boolIsChecked;
    fragment.alertConfig.setLocationEnabled(location.locationIndex, boolIsChecked);
    FlurryAgent.logEvent(boolIsChecked ? location.switchOnMessage : location.switchOffMessage);
    // Index 3 switches app-wide location tracking. Other indexes open location setup, and only
    // when switched on.
    if (location.locationIndex == 3) {
      fragment.app.setLocationTrackingEnabled(boolIsChecked);
    }
    if (boolIsChecked && location.locationIndex != 3) {
      fragment.pickLocation(location.locationIndex);
    }
    // Redraws so the subtitle and icon follow the new enabled state.
    fragment.adapter.notifyDataSetChanged();
  }
}

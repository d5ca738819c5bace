/*
 * Binds an array of AlertLocationToggle entries to list rows for AlertLocationPrefsFragment.
 * getView inflates or reuses a row and fills its title, subtitle and icon from the toggle's state.
 * It then attaches a LocationSwitchListener and a LocationClickListener bound to that toggle.
 * Switch changes write back into the same toggle object, so the next bind shows the new state.
 */
package com.bradanor.mobilemet;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

final class AlertLocationAdapter extends BaseAdapter {

  final AlertLocationPrefsFragment fragment;
  private final AlertLocationToggle locations[];

  public AlertLocationAdapter(AlertLocationPrefsFragment fragment, AlertLocationToggle locations[]) {
    this.fragment = fragment;
    this.locations = locations;
  }

  @Override
  public final int getCount() {
    return locations.length;
  }

  @Override
  public final Object getItem(int position) {
    return locations[position];
  }

  @Override
  public final long getItemId(int position) {
    // Ids are array positions, and with hasStableIds returning true they stay valid only while the
    // array order does not change.
    return position;
  }

  @Override
  public final boolean hasStableIds() {
    return true;
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent) {
    AlertLocationToggle location = locations[position];
    AlertLocationRowHolder holder;

    // A new row is inflated only when no recycled view is given. A recycled row reuses the
    // AlertLocationRowHolder kept in its tag.
    if (convertView == null) {
      convertView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.location_monitoring_row, parent, false);
      holder = new AlertLocationRowHolder(this);
      convertView.setTag(holder);
      holder.titleView = (TextView) convertView.findViewById(android.R.id.text1);
      holder.subtitleView = (TextView) convertView.findViewById(android.R.id.text2);
      holder.iconView = (ImageView) convertView.findViewById(android.R.id.icon);
      holder.checkBox = (CheckBox) convertView.findViewById(android.R.id.checkbox);
    } else {
      holder = (AlertLocationRowHolder) convertView.getTag();
    }

    // The title text is the toggle's locationPrefKey string itself.
    holder.titleView.setText(location.locationPrefKey);
    if (location.enabled) {
      // The mobile location gets its own subtitle; LocationSwitchListener also treats it apart
      // from the other locations.
      if (location.locationIndex == AlertConfiguration.MOBILE) {
        holder.subtitleView.setText("Updates automatically");
      } else {
        holder.subtitleView.setText("Tap to modify");
      }
      holder.iconView.setImageResource(location.enabledIconId);
    } else {
      holder.subtitleView.setText("Not monitored");
      holder.iconView.setImageResource(location.disabledIconId);
    }

    // The old listener is removed before setChecked so that filling a recycled row does not fire a
    // LocationSwitchListener. Firing it would write config, log an event or start location setup
    // for a row that is only being rebound.
    holder.checkBox.setOnCheckedChangeListener(null);
    holder.checkBox.setChecked(location.enabled);
    holder.checkBox.setOnCheckedChangeListener(new LocationSwitchListener(fragment, location));
    // Fresh listeners are built on each bind, so a recycled row never acts on the toggle it showed
    // before.
    convertView.setOnClickListener(new LocationClickListener(fragment, location));

    return convertView;
  }
}

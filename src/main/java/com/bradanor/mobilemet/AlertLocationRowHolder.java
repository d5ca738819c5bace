/*
 * Holds the title, subtitle, icon and check box of one alert-location row, plus the adapter that
 * owns the row.
 */
package com.bradanor.mobilemet;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Keeps a row's child views in the row's tag, so recycled rows skip findViewById.
 */
final class AlertLocationRowHolder {

  TextView titleView;
  TextView subtitleView;
  ImageView iconView;
  CheckBox checkBox;
  final AlertLocationAdapter adapter;

  AlertLocationRowHolder(AlertLocationAdapter adapter) {
      this.adapter = adapter;
  }
}

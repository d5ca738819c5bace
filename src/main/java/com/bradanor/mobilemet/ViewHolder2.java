package com.bradanor.mobilemet;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Keeps a row's child views in the row's tag, so recycled rows skip findViewById.
 */
final class ViewHolder2 {

  TextView titleView;
  TextView subtitleView;
  ImageView iconView;
  CheckBox checkBox;
  final AlertLocationAdapter adapter;

  ViewHolder2(AlertLocationAdapter adapter) {
      this.adapter = adapter;
  }
}

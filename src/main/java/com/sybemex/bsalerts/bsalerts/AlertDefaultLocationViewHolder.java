package com.sybemex.bsalerts.bsalerts;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds the views of an {@link AlertDefaultLocationsAdapter} list row.
 */

final class AlertDefaultLocationViewHolder {

   public View rowView;
   public View dividerView;

   public ImageView icon;
   public TextView title;
   public Button button;
   public SwitchCompat toggle;
   /**
    * Final, so the row stays tied to one adapter.
    */
   final AlertDefaultLocationsAdapter adapter;

   /**
    * Private, so instances are created only through the byte-taking constructor.
    */
   private AlertDefaultLocationViewHolder(AlertDefaultLocationsAdapter adapter) {
      this.adapter = adapter;
   }

   // The byte parameter is unused; it only selects this constructor.
   AlertDefaultLocationViewHolder(AlertDefaultLocationsAdapter adapter, byte ignored) {
      this(adapter);
   }
}

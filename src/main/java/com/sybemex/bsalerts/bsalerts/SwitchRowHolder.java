package com.sybemex.bsalerts.bsalerts;

import android.support.v7.widget.SwitchCompat;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds the views of a list row with a switch.
 */

final class SwitchRowHolder {

   TextView primaryText;
   TextView secondaryText;
   ImageView icon;
   CheckBox checkBox;
   SwitchCompat toggle;

   /**
    * A row may carry both a check box and a switch.
    */
   SwitchRowHolder() {}
}

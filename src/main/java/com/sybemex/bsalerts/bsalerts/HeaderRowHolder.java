package com.sybemex.bsalerts.bsalerts;

import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Holds the views of a list header row.
 */

final class HeaderRowHolder {

   TextView headerText;
   LinearLayout container;

   /**
    * Both fields start null.
    */
   HeaderRowHolder() {}
}

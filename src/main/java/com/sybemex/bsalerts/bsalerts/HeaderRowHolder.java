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
    * Private, so only the byte-taking constructor creates instances. Both fields start null.
    */
   private HeaderRowHolder() {}

   // The byte parameter is unused; it only selects this constructor.
   HeaderRowHolder(byte ignored) {
      this();
   }
}

package com.sybemex.bsalerts.bsalerts;

import android.widget.TextView;

/**
 * Holds the title of a list row.
 */

final class TitleHolder {

   /**
    * Package-private and null until a view is assigned.
    */
   TextView title;

   /**
    * Private, so only the byte-taking constructor creates instances.
    */
   private TitleHolder() {}

   // The byte parameter is unused; it only selects this constructor.
   TitleHolder(byte ignored) {
      this();
   }
}

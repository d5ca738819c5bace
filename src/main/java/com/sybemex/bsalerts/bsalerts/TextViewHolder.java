package com.sybemex.bsalerts.bsalerts;

import android.widget.TextView;

/**
 * Holds the label of a list row.
 */

final class TextViewHolder {
   /**
    * Package-private and null until a view is assigned.
    */
   TextView label;

   /**
    * Private, so only the byte-taking constructor creates instances.
    */
   private TextViewHolder() {}

   // The byte parameter is unused; it only selects this constructor.
   TextViewHolder(byte ignored) {
      this();
   }
}

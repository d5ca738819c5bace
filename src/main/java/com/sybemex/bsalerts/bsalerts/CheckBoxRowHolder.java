package com.sybemex.bsalerts.bsalerts;

import android.widget.CheckBox;
import android.widget.TextView;

/**
 * Holds the views of a list row with a check box.
 */

final class CheckBoxRowHolder {

    CheckBox checkBox;
    TextView primaryText;
    TextView secondaryText;

    /**
     * Private, so only the byte-taking constructor creates instances. All fields start null.
     */
    private CheckBoxRowHolder() {}

    // The byte parameter is unused; it only selects this constructor.
    CheckBoxRowHolder(byte ignored) {
        this();
    }
}

package com.sybemex.bsalerts.bsalerts;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Holds the views of an alert list row.
 */

final class AlertRowHolder {

    /**
     * All fields are package-private and start null. The numbered images, texts and buttons are
     * addressed by position, not by meaning.
     */
    RelativeLayout leftPanel;
    RelativeLayout rightPanel;

    ImageView imageOne;
    ImageView imageTwo;
    ImageView imageThree;
    ImageView imageFour;

    TextView textOne;
    TextView textTwo;
    TextView textThree;
    TextView textFour;

    ImageButton buttonOne;
    ImageButton buttonTwo;
    ImageButton buttonThree;
    LinearLayout buttonContainer;

    /**
     * Private, so only the byte-taking constructor creates instances.
     */
    private AlertRowHolder() {}

    // The byte parameter is unused; it only selects this constructor.
    AlertRowHolder(byte ignored) {
        this();
    }
}

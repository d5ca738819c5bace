package com.bradanor.mobilemet;

/**
 * Passed through Util.checkGoogleMaps to GooglePlayChecker, which calls it when the update button
 * is pressed.
 */
public interface Util$GooglePlayCheckListener {
    void onUpdateButtonClicked();
}

package com.bradanor.mobilemet;

/**
 * Receives tab and popup requests. Requests made while paused are queued until unpause.
 */
public abstract interface SybeMexApplication$OnTabRequestHandler {

    public abstract void onTabRequested(SybeMexApplication$TabType selectedTab);

    public abstract void onPopupMessageRequested(int messageId);

}

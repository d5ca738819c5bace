/*
 * Runnable that asks the application for a fixed tab when it runs. The tab is chosen when the
 * runnable is created, not when it runs.
 */
package com.bradanor.mobilemet;

/**
 * Delayed tab request. It goes through requestTab, so the pause state at firing time applies.
 */
final class DelayedTabRequest
        implements Runnable {
    final SybeMexApplication application;
    final SybeMexApplication.TabType tab;

    DelayedTabRequest(SybeMexApplication application, SybeMexApplication.TabType tab) {
        this.application = application;
        this.tab = tab;
    }

    @Override
    public final void run() {
        this.application.requestTab(this.tab);
    }
}

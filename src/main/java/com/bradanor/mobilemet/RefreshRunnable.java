/*
 * Runnable that asks its CurrentConditionsV2 to schedule a refresh each time it runs.
 */
package com.bradanor.mobilemet;

final class RefreshRunnable implements Runnable {
    final CurrentConditionsV2 conditions;
    RefreshRunnable(CurrentConditionsV2 conditions) {
        this.conditions = conditions;
    }
    @Override
    public final void run () {
        conditions.scheduleRefresh();
    }
}

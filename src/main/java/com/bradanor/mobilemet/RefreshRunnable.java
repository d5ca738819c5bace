package com.bradanor.mobilemet;

final class RefreshRunnable implements Runnable {
    final CurrentConditionsV2 conditions;
    private RefreshRunnable(CurrentConditionsV2 conditions) {
        this.conditions = conditions;
    }
    /**
     * The byte argument is not used; only the conditions object is kept.
     */
    RefreshRunnable(CurrentConditionsV2 conditions, byte ignored) {
        this(conditions);
    }
    @Override
    public final void run () {
        // Each run just hands off to the owner's scheduleRefresh.
        conditions.scheduleRefresh();
    }
}

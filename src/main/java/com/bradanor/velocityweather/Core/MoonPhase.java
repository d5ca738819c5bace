/*
 * Holds a phase fixed at construction, and the lit fraction and last new-moon date, which are set
 * later and null until then.
 */
package com.bradanor.velocityweather.Core;

import java.util.Date;

/**
 * The moon's phase on a date, how much of it is lit, and the last new moon.
 */
public class MoonPhase {
    private final MoonPhaseType type;
    /**
     * A DataValue, so its units travel with it; nothing here fixes them to a percent or a
     * fraction.
     */
    private DataValue illuminated;
    private Date lastNewDate;

    public MoonPhase(MoonPhaseType type) {
        this.type = type;
    }

    public MoonPhaseType getType() {
        return type;
    }

    public DataValue getIlluminated() {
        return illuminated;
    }

    public void setIlluminated(DataValue illuminated) {
        this.illuminated = illuminated;
    }

    public Date getLastNewDate() {
        return lastNewDate;
    }

    public void setLastNewDate(Date lastNewDate) {
        this.lastNewDate = lastNewDate;
    }

    public enum MoonPhaseType {
        /**
         * In cycle order from new moon round to the last crescent, so ordinal() follows the cycle.
         */
        NEW, WAXING_CRESCENT, FIRST_QUARTER, WAXING_GIBBOUS, FULL, WANING_GIBBOUS, LAST_QUARTER, WANING_CRESCENT
    }
}

/*
 * Pairs a moon event type with its time; both are fixed at construction.
 */
package com.bradanor.velocityweather.Core;

import java.util.Date;

/**
 * A moonrise, moon transit or moonset and its time.
 */
public class MoonEvent {
    private final MoonEventType type;
    private final Date date;

    /**
     * Neither argument is checked, so either may be null.
     */
    public MoonEvent(MoonEventType type, Date date) {
        this.type = type;
        this.date = date;
    }

    public MoonEventType getType() {
        return type;
    }

    public Date getDate() {
        return date;
    }

    public enum MoonEventType {
        RISE, TRANSIT, SET
    }
}

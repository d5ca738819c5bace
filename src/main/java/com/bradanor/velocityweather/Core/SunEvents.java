/*
 * Holds one day's sun event times at one place; the day type is fixed at construction and each
 * time is set separately afterwards. Any time not set stays null, so readers must check each one
 * rather than rely on the type alone.
 */
package com.bradanor.velocityweather.Core;

import java.util.Date;

/**
 * The sun's times on one day at one place; polar days and nights lack some of them.
 */
public class SunEvents {
    private final SunType type;
    /**
     * The Date objects are stored and returned as given, so a caller that changes one changes it
     * here too.
     */
    private Date riseTime;
    private Date setTime;
    private Date dawnTime;
    private Date duskTime;
    private Date noonTime;

    public SunEvents(SunType type) {
        this.type = type;
    }

    public SunType getType() {
        return type;
    }

    public Date getRiseTime() {
        return riseTime;
    }

    public void setRiseTime(Date riseTime) {
        this.riseTime = riseTime;
    }

    public Date getSetTime() {
        return setTime;
    }

    public void setSetTime(Date setTime) {
        this.setTime = setTime;
    }

    public Date getDawnTime() {
        return dawnTime;
    }

    public void setDawnTime(Date dawnTime) {
        this.dawnTime = dawnTime;
    }

    public Date getDuskTime() {
        return duskTime;
    }

    public void setDuskTime(Date duskTime) {
        this.duskTime = duskTime;
    }

    public Date getNoonTime() {
        return noonTime;
    }

    public void setNoonTime(Date noonTime) {
        this.noonTime = noonTime;
    }

    public enum SunType {
        REGULAR, POLAR_DAY, POLAR_NIGHT, POLAR_TWILIGHT
    }
}

/*
 * Gives each thread its own GregorianCalendar in the time zone of the given EvenSimplerDateFormat,
 * created by initialValue.
 */
package com.bradanor.velocityweather.GroundOverlays.WebApi;

import com.bradanor.velocityweather.GroundOverlays.WebApi.Util.EvenSimplerDateFormat;

import java.util.Calendar;
import java.util.GregorianCalendar;

final class CalendarThreadLocal extends ThreadLocal
{
    final EvenSimplerDateFormat format;

    private CalendarThreadLocal(EvenSimplerDateFormat form) {
        this.format = form;
    }

    CalendarThreadLocal(EvenSimplerDateFormat form, byte ignored) {
        this(form);
    }

    final public Object initialValue() {
        // The zone is read on each thread's first get, not when this object is built.
        Calendar calendar = new GregorianCalendar(this.format.timeZone);
        return calendar;
    }
}

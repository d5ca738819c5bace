/*
 * Gives each thread its own GregorianCalendar, created lazily on first get() in the time zone of
 * the wrapped date format.
 */
package com.bradanor.webapi;

import java.util.GregorianCalendar;

final class DateFormatCalendarLocal extends ThreadLocal<GregorianCalendar>
{
  final Util.EvenSimplerDateFormat dateFormat;

  DateFormatCalendarLocal(Util.EvenSimplerDateFormat dateFormat)
  {
    this.dateFormat = dateFormat;
  }

  public final GregorianCalendar initialValue()
  {
    return new GregorianCalendar(this.dateFormat.timeZone);
  }
}

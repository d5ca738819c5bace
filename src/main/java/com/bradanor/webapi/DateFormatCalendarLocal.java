package com.bradanor.webapi;

import java.util.GregorianCalendar;

final class DateFormatCalendarLocal extends ThreadLocal<GregorianCalendar>
{
  final Util.EvenSimplerDateFormat dateFormat;

  private DateFormatCalendarLocal(Util.EvenSimplerDateFormat paramEvenSimplerDateFormatter)
  {
    this.dateFormat = paramEvenSimplerDateFormatter;
  }

  DateFormatCalendarLocal(Util.EvenSimplerDateFormat paramEvenSimplerDateFormatter, byte paramByte)
  {
    this(paramEvenSimplerDateFormatter);
  }

  public final GregorianCalendar initialValue()
  {
    return new GregorianCalendar(this.dateFormat.timeZone);
  }
}

/*
 * Holds a text value with a calendar field and offset; the one-argument form uses Calendar.MONTH
 * with offset 1, the other uses offset 0.
 */
package com.bradanor.webapi;

import java.util.Calendar;

final class RequestParam
{
  public String text;
  int calendarField;
  int offset;

  public RequestParam(String text)
  {
    this.text = text;
    this.calendarField = Calendar.MONTH;
    this.offset = 1;
  }

  public RequestParam(String text, int calendarField)
  {
    this.text = text;
    this.calendarField = calendarField;
    this.offset = 0;
  }
}

/*
 * Holds one resolved pattern field as four ints that are set once. Code in the same package reads
 * them directly, since the class and its fields are package-private.
 */
package com.bradanor.webapi;

/**
 * Where one field of an EvenSimplerDateFormat pattern stands: its start index and length in the
 * pattern, the Calendar field it fills, and the offset added when formatting (1 for months).
 */
final class ResolvedDateField
{
  final int index;
  final int length;
  final int calendarField;
  final int offset;

  ResolvedDateField(int index, int length, int calendarField, int offset)
  {
    this.index = index;
    this.length = length;
    this.calendarField = calendarField;
    this.offset = offset;
  }
}

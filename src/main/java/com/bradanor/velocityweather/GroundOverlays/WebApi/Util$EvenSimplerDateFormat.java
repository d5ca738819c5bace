/*
 * Fixed-position date parser and formatter. The constructor finds each known field token in the
 * pattern once and records its start, width, calendar field and offset. parse reads each recorded
 * slice of the text as an integer into a cleared calendar. format writes each calendar value,
 * zero-padded, over its token in a copy of the pattern. Both obtain their calendar from a
 * CalendarFactory that is given this instance.
 */
package com.bradanor.velocityweather.GroundOverlays.WebApi;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Simple date format where each field is a run of pattern letters
 * (yyyy, MM, DD, HH, mm, ss) at a fixed position in the pattern.
 */
public class Util$EvenSimplerDateFormat {
    /**
     * Indexed by field width: widths 2, 3 and 4 pad with zeros to that many digits, and 0 and 1
     * print the plain number, so 7 at width 2 becomes "07".
     */
    private static final String[] FORMATS = {
        "%1$d",
        "%1$d",
        "%1$02d",
        "%1$03d",
        "%1$04d",
    };

    /**
     * Fields are resolved and processed in this list order, not by position in the pattern.
     * indexOf finds only the first occurrence of each token, and the match is case-sensitive, so
     * "mm" and "MM" are distinct.
     */
    private static final DateFieldSpec FIELD_SPECS[] = {
        new DateFieldSpec("yyyy", Calendar.YEAR),
        new DateFieldSpec("MM"),
        new DateFieldSpec("DD", Calendar.DATE),
        new DateFieldSpec("HH", Calendar.HOUR_OF_DAY),
        new DateFieldSpec("mm", Calendar.MINUTE),
        new DateFieldSpec("ss", Calendar.SECOND),
    };

    private final CalendarFactory calendarFactory = new CalendarFactory(this);
    private final String pattern;
    final TimeZone timeZone;

    private final ArrayList<ResolvedDateField> fields;

    public Util$EvenSimplerDateFormat(String pattern, TimeZone timeZone) {
        this.pattern = pattern;
        this.timeZone = timeZone;
        fields = new ArrayList<ResolvedDateField>();

        for (DateFieldSpec spec : FIELD_SPECS) {
            // Example: pattern "yyyy-MM-DDTHH:mm:ss" records yyyy at 0, MM at 5, DD at 8, HH at
            // 11, mm at 14 and ss at 17.
            int idx = pattern.indexOf(spec.name);

            if (idx != -1) {
                fields.add(new ResolvedDateField(idx,
                                                 spec.name.length(),
                                                 spec.calendarField,
                                                 spec.offset));
            }
        }
    }

    /**
     * offset shifts every field start, so a timestamp embedded inside a longer string is read in
     * place. idx holds the current field start for the error report: with offset 10 and the
     * pattern above, a bad MM slice reports offset 15.
     */
    public Date parse(String text, int offset) throws Util$EvenSimplerDateFormat$DateParseException {
        int idx = 0;

        try {
            GregorianCalendar calendar = (GregorianCalendar)calendarFactory.get();

            // Clearing means fields absent from the pattern take Calendar's cleared defaults
            // rather than values left from an earlier parse.
            calendar.clear();

            for (ResolvedDateField field : fields) {
                idx = offset + field.startIndex;
                // Subtracting the spec's offset converts the text digits to a calendar value;
                // format adds the same offset back.
                int value = Integer.parseInt(text.substring(idx,
                    idx + field.length)) - field.offset;

                calendar.set(field.calendarField, value);
            }

            return calendar.getTime();
        } catch (NumberFormatException e) {
            throw new Util$EvenSimplerDateFormat$DateParseException(text, idx);
        } catch (StringIndexOutOfBoundsException e) {
            throw new Util$EvenSimplerDateFormat$DateParseException(text, idx);
        }
    }

    public Date parse(String str) throws Util$EvenSimplerDateFormat$DateParseException {
        return parse(str, 0);
    }

    /**
     * Each replacement keeps the token's width, so the recorded start indexes stay valid as the
     * builder is edited.
     */
    public String format(Date date) {
        StringBuilder builder = new StringBuilder(pattern);
        GregorianCalendar calendar = (GregorianCalendar)calendarFactory.get();
        calendar.setTime(date);

        for (ResolvedDateField field : fields) {
            String str = String.format(FORMATS[field.length],
                                       calendar.get(field.calendarField) +
                                       field.offset);

            // A value wider than its token keeps only its leading digits: 12345 in a yyyy slot
            // becomes "1234".
            if (str.length() != field.length) {
                str = str.substring(0, field.length);
            }

            builder.replace(field.startIndex,
                            field.startIndex + field.length,
                            str);
        }

        return builder.toString();
    }
}

package com.bradanor.webapi;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/* 
 * This class is thread safe. 
 */
public class Util$EvenSimplerDateFormat
{
    /**
     * Indexed by field width: width 2 gives two zero-padded digits, width 4 gives four.
     */
    private static final String[] printfFormats = { "%1$d", "%1$d", "%1$02d", "%1$03d", "%1$04d" };
    private static final RequestParam[] fieldSpecs = {
        new RequestParam("yyyy", Calendar.YEAR), 
        new RequestParam("MM"),
        new RequestParam("DD", Calendar.DAY_OF_MONTH), 
        new RequestParam("HH", Calendar.HOUR_OF_DAY),
        new RequestParam("mm", Calendar.MINUTE), 
        new RequestParam("ss", Calendar.SECOND)
    };
    
    private final String pattern;
    private final DateFormatCalendarLocal calendarPool = new DateFormatCalendarLocal(this, (byte) 0);
    private final ArrayList<ResolvedDateField> parts;
    final TimeZone timeZone;


    public Util$EvenSimplerDateFormat(String pattern, TimeZone timeZone)
    {
        this.pattern = pattern;
        this.timeZone = timeZone;
        this.parts = new ArrayList<ResolvedDateField>();
        
        // Only the first occurrence of each token counts. Tokens missing from the pattern are
        // skipped, and their calendar fields keep their cleared values.
        for (RequestParam spec : fieldSpecs) {
            int offset = pattern.indexOf(spec.text);
            if (offset != -1)
                parts.add(new ResolvedDateField(offset, spec.text.length(), spec.level, spec.flags));
        }
    }

    
    /**
     * offset shifts every field position, so input must match the pattern's field widths exactly.
     * Example: "yyyy" at pattern index 0 with offset 3 reads input[3..7). Bad or short input
     * reports the failing field's start.
     */
    public Date parse(String input, int offset) throws Util$EvenSimplerDateFormat$DateParseException    
    {
        int pos = 0;
        try {
            GregorianCalendar calendar = calendarPool.get();
            // Clears fields left from an earlier use of the calendar.
            calendar.clear();
            
            for (ResolvedDateField part : parts) {
                pos = part.index + offset;
                // part.offset is subtracted here and added back in format, so the two stay
                // inverse. parseInt accepts a leading sign.
                int value = Integer.parseInt(input.substring(pos, pos + part.length)) - part.offset;
                calendar.set(part.calendarField, value);            
            }
    
            return calendar.getTime();
        }
        catch (NumberFormatException e) {
            throw new Util$EvenSimplerDateFormat$DateParseException(input, pos);
        }
        catch (StringIndexOutOfBoundsException e) {
            throw new Util$EvenSimplerDateFormat$DateParseException(input, pos);
        }
        
    }

    public Date parse(String input) throws Util$EvenSimplerDateFormat$DateParseException
    {
        return parse(input, 0);
    }

    
    public String format(Date date)
    {
        StringBuilder sb = new StringBuilder(pattern);
        GregorianCalendar calendar = calendarPool.get();
        calendar.setTime(date);

        for (ResolvedDateField part : parts) {
            // Example: minute 5 in "mm" gives "05". Wider values keep their leftmost digits: year
            // 12345 in "yyyy" gives "1234".
            String substr = String.format(printfFormats[part.length], calendar.get(part.calendarField) + part.offset);
            if (substr.length() != part.length)
                substr = substr.substring(0, part.length);
            
            // Each replacement keeps the same length, so the other parts' indexes stay valid.
            sb.replace(part.index, part.index + part.length, substr);
        }
        
        return sb.toString();
    }
}

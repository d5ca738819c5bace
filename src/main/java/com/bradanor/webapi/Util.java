/*
 * Provides package helpers for the web API. These are Base64 encoding with a standard or URL-safe
 * alphabet, a fixed-field date formatter and parser, a pause and stop gate for worker threads, and
 * a bounded object pool whose factory creates and disposes items. Each helper keeps its own state,
 * and they share none. Cache is the pool BaronWebConnector uses for its requesters.
 */
package com.bradanor.webapi;

import java.util.Arrays;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.LinkedList;

public class Util {

	/**
	 * Standard Base64 order: A-Z, a-z, 0-9, then '+' and '/'.
	 */
	private static final char[] alphabet = new char[64];
	private static final char[] urlSafeAlphabet;		
	
	static
	{
		int i=0;
		for ( char c='A'; c<='Z'; c++ )
		{
			alphabet[i++] = c;
		}

		for ( char c='a'; c<='z'; c++ )
		{
			alphabet[i++] = c;
		}

		for ( char c='0'; c<='9'; c++ )
		{
			alphabet[i++] = c;
		}

		alphabet[i++] = '+';
		alphabet[i++] = '/';
		
		// Only indexes 62 and 63 differ, holding '-' and '_' in place of '+' and '/'.
		urlSafeAlphabet = Arrays.copyOf(alphabet, 64); // It is basically identical
		urlSafeAlphabet[62] = '-';
		urlSafeAlphabet[63] = '_';
	}
	
	
	/**
	 * Encodes the first nLen bytes of sArr without padding. Each group of three bytes yields four
	 * 6-bit indexes. For the bytes 0x4D 0x61 0x6E these are 19, 22, 5 and 46, which gives TWFu.
	 */
	private static char[] encode( byte[] sArr, int nLen, char[] alphabet )
	{
		// Output
		int nOLen = ( ( nLen * 4 ) + 2 ) / 3;       	// output length
		char[] outA = new char[ nOLen ];
		

		// Prepare
		int nSrcIdx = 0;            					// Reference of sArr
		int nDestIdx = 0;           					// Reference of outA
		
		
		// Start Encode
		for ( int i=0 ; i<nLen+0 ; i+=3 ) 
		{
			// three bytes encode to four chars
			int a2;
			int a1 =  sArr[ nSrcIdx++ ] & 0xFF;

			// Missing trailing bytes are read as 0, so the bit shifts below still work for a short
			// final group.
			if ( nSrcIdx <= ( nLen - 1 ) )
			{
				a2 = sArr[nSrcIdx++] & 0xFF;
			   
			} else {            						// a1 may be last data
				a2 = 0;
			}
			
			int a3;
			
			if ( nSrcIdx <= ( nLen - 1 ) )
			{
				a3 = sArr[nSrcIdx++] & 0xFF;
			} else {            						// a2 may be last data
				a3 = 0;
			}

			
			// Move to char_array
			int b1 = a1 >>> 2;
			int b2 = ((a1 &  3 ) << 4 ) | (a2 >>> 4 );
			int b3 = ( ( a2 & 0xF ) << 2 ) | ( a3 >>> 6 );
			int b4 = a3 & 0x3F;

			outA[ nDestIdx++ ] = alphabet[ b1 ];
			outA[ nDestIdx++ ] = alphabet[ b2 ];

			// For a short final group, only the characters that fit in the unpadded length are
			// written; for example, one leftover byte produces just b1 and b2.
			if ( nDestIdx < outA.length )
			{
				outA[ nDestIdx++ ] = alphabet[ b3 ];
				
				if ( nDestIdx < outA.length )
				{
					outA[ nDestIdx++ ] = alphabet[ b4 ];
				}
			}
		}
		
		
		return outA;
	}
	
	
	/**
	 * Pads the encoder's output to a multiple of four. The URL-safe form writes each pad '='
	 * percent-encoded as %3D. For example, two input bytes give three chars, length mod 4 is 3,
	 * and one pad is appended.
	 */
	public static String base64encode( byte[] input, boolean URLSafe )
	{
		String result;
		
		if ( URLSafe )
		{
			result = String.valueOf(encode( input, input.length, urlSafeAlphabet ));
			
			switch ( result.length() % 4)
			{
			case 1:
				result += "%3D%3D%3D";
				break;
			case 2:
				result += "%3D%3D";
				break;
			case 3:
				result += "%3D";
				break;
			}

		}
		else
		{
			result = String.valueOf(encode( input, input.length, alphabet ));
			
			switch ( result.length() % 4)
			{
			case 1:
				result += "===";
				break;
			case 2:
				result += "==";
				break;
			case 3:
				result += "=";
				break;
			}			
		}
		
		return result;
	}

	public interface Factory<U> {
		U create();
		void recycle(U item);
	}

	/* 
	 * This class is thread safe. 
	 */
	public static class EvenSimplerDateFormat
	{
	    /**
	     * Indexed by field length: a 2-letter field prints with %02d and a 4-letter field with
	     * %04d.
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
	    private final DateFormatCalendarLocal calendarPool = new DateFormatCalendarLocal(this);
	    private final ArrayList<ResolvedDateField> parts;
	    final TimeZone timeZone;


	    public EvenSimplerDateFormat(String pattern, TimeZone timeZone)
	    {
	        this.pattern = pattern;
	        this.timeZone = timeZone;
	        this.parts = new ArrayList<ResolvedDateField>();
        
	        // Only the first occurrence of each token is used, and fields keep the order of
	        // fieldSpecs rather than their order in the pattern. Tokens absent from the pattern
	        // are neither parsed nor formatted.
	        for (RequestParam spec : fieldSpecs) {
	            int offset = pattern.indexOf(spec.text);
	            if (offset != -1)
	                parts.add(new ResolvedDateField(offset, spec.text.length(), spec.calendarField, spec.offset));
	        }
	    }

    
	    /**
	     * Reads each field's digits from input at its pattern index plus offset, subtracts the
	     * field's offset and sets the result on a cleared calendar, so unlisted fields keep their
	     * cleared defaults. Non-numeric digits or input that is too short throw a
	     * DateParseException naming the position of the field being read.
	     */
	    public Date parse(String input, int offset) throws DateParseException    
	    {
	        int pos = 0;
	        try {
	            GregorianCalendar calendar = calendarPool.get();
	            calendar.clear();
            
	            for (ResolvedDateField part : parts) {
	                pos = part.index + offset;
	                int value = Integer.parseInt(input.substring(pos, pos + part.length)) - part.offset;
	                calendar.set(part.calendarField, value);            
	            }
    
	            return calendar.getTime();
	        }
	        catch (NumberFormatException e) {
	            throw new DateParseException(input, pos);
	        }
	        catch (StringIndexOutOfBoundsException e) {
	            throw new DateParseException(input, pos);
	        }
        
	    }

	    public Date parse(String input) throws DateParseException
	    {
	        return parse(input, 0);
	    }

    
	    /**
	     * Starts from the pattern text and overwrites each field in place, so literal characters
	     * in the pattern remain. A value wider than its field is cut to its leading digits; for
	     * example, 12345 in a yyyy field becomes 1234.
	     */
	    public String format(Date date)
	    {
	        StringBuilder sb = new StringBuilder(pattern);
	        GregorianCalendar calendar = calendarPool.get();
	        calendar.setTime(date);

	        for (ResolvedDateField part : parts) {
	            // part.offset is added here and subtracted in parse, so the two methods convert in
	            // opposite directions.
	            String substr = String.format(printfFormats[part.length], calendar.get(part.calendarField) + part.offset);
	            if (substr.length() != part.length)
	                substr = substr.substring(0, part.length);
            
	            sb.replace(part.index, part.index + part.length, substr);
	        }
        
	        return sb.toString();
	    }

		public static class DateParseException extends Exception
		{
			private static final long serialVersionUID = 1L;
			private static String buildMessage(String input, int offset)
			{
				return String.format("parse failed: %1$s at offset %2$d", input, offset);		
			}
	
			public DateParseException(String input, int offset, Throwable wrapped)
			{
				super(buildMessage(input, offset), wrapped);
			}
	
			public DateParseException(String input, int offset)
			{
				super(buildMessage(input, offset));
			}
		}
	}

	public static class ThreadControl
	{
	    /**
	     * A new control starts paused, so the first sleep blocks until unpause or stop is called.
	     */
	    boolean stopped = false;
	    boolean paused = true;
    
	    /**
	     * Waits duration milliseconds, where 0 skips the timed wait, then keeps waiting while
	     * paused. Returns true to continue, or false once stopped or if the thread is interrupted.
	     * A notifyAll from stop or unpause can end the timed wait early.
	     */
	    public synchronized boolean sleep(int duration)
	    {
	        if (stopped)
	            return false;
                
	        try {
	            if (duration != 0)
	                wait(duration);
            
	            while (paused && !stopped)
	                wait();

	            return !stopped;
	        }
	        catch (InterruptedException e) { }
        
	        return false;            
	    }
    
	    public synchronized void stop()
	    {
	        stopped = true;
	        notifyAll();
	    }

	    /**
	     * Takes effect at the paused check inside sleep; no waiting thread is woken.
	     */
	    public synchronized void pause()
	    {
	        paused = true;
	    }

	    public synchronized void unpause()
	    {
	        if (paused) {
	            paused = false;
	            notifyAll();
	        }
	    }

	    public synchronized boolean isStopped()
	    {
	        return stopped;
	    }    
	}

	/*
	 * This class is thread safe.
	 */
	public static class Cache<U>
	{
	    boolean flushed = false;
	    final int capacity;
	    final LinkedList<U> pool = new LinkedList<U>();
	    final Util.Factory<U> factory;
    
	    public Cache(int capacity, Util.Factory<U> factory)
	    {
	        this.capacity = capacity;
	        this.factory = factory;
	    }

	    /**
	     * Hands out the most recently returned item, because put adds at the front.
	     */
	    private synchronized U takeFirst()
	    {            
	        return pool.isEmpty() ? null : pool.removeFirst();
	    }

	    // Returns the item that has to be recycled, if any
	    private synchronized U addAndTrim(U item)
	    {
	        if (!flushed)
	        {
	            pool.addFirst(item);
	            // Over capacity, the oldest item at the back is evicted and handed back for
	            // recycling outside the lock.
	            if (pool.size() > capacity)
	                return pool.removeLast();
	            return null;
	        }
	        return item;
	    }

	    /**
	     * Never returns null for an empty pool: it falls back to factory.create.
	     */
	    public U get()
	    {
	    	U item = takeFirst();
	        return item == null ? factory.create() : item;
	    }

	    /**
	     * recycle runs outside the synchronized section, so a slow recycle does not block other
	     * gets and puts.
	     */
	    public void put(U item)
	    {        
	        item = addAndTrim(item);
	        if (item != null)
	            factory.recycle(item);
	    }

	    /**
	     * After the flag is set, every item put back is recycled directly instead of being pooled.
	     */
	    public void flush()
	    {
	        flushed = true;
	        U item;
	        while ((item = takeFirst()) != null)
	            factory.recycle(item);
	    }    
	}
}

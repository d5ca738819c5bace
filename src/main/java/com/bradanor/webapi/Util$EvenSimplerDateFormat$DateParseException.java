package com.bradanor.webapi;

public class Util$EvenSimplerDateFormat$DateParseException extends Exception
{
	private static final long serialVersionUID = 1L;
	/**
	 * Example: input "abcd" at offset 2 gives "parse failed: abcd at offset 2".
	 */
	private static String buildMessage(String input, int offset)
	{
		return String.format("parse failed: %1$s at offset %2$d", input, offset);		
	}
	
	public Util$EvenSimplerDateFormat$DateParseException(String input, int offset, Throwable wrapped)
	{
		super(buildMessage(input, offset), wrapped);
	}
	
	public Util$EvenSimplerDateFormat$DateParseException(String input, int offset)
	{
		super(buildMessage(input, offset));
	}
}

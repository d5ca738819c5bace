package com.bradanor.webapi;

/**
 * Read field by field by RequestFailedException; any int left unset reads as 0.
 */
public class BaronWebConnector$WebApiExtendedResult
{
	public int code;
	public String message;
	public int status;
}

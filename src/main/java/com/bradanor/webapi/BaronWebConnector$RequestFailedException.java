package com.bradanor.webapi;

import java.io.IOException;
import java.util.Locale;

public class BaronWebConnector$RequestFailedException extends IOException
{
	private int statusCode = 0;
	private String errorMessage = null;
	private int errorCode = 0;
	private String accessKey;
	
	/**
	 * Example: status 500, message "Error", code 7 gives "Server response: 500 Error (7)".
	 * Locale.US keeps the digits ASCII.
	 */
	public BaronWebConnector$RequestFailedException(BaronWebConnector$WebApiExtendedResult result)
	{
		super(String.format(Locale.US, "Server response: %1$d %2$s (%3$d)", result.status, result.message, result.code));
		statusCode = result.status;
		errorMessage = result.message;
		errorCode = result.code;
	}
	/**
	 * This form leaves the status and error code at 0 and the error message null.
	 */
	public BaronWebConnector$RequestFailedException(String reason)
	{
		super(reason);
	}
	public int getStatusCode() {
		return statusCode;
	}
	public String getErrorMessage() {
		return errorMessage;
	}
	public int getErrorCode() {
		return errorCode;
	}
	
	public boolean invalidAccessKey()
	{
		return errorCode == 800103;
	}
	
	public String getAccessKey() {
		return accessKey;
	}
	public void setAccessKey(String accessKey) {
		this.accessKey = accessKey;
	}
}

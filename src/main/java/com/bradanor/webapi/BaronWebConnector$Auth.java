package com.bradanor.webapi;

/**
 * Immutable pair; both fields are fixed at construction.
 */
public class BaronWebConnector$Auth
{
	public final String appKey;
	public final String sharedSecret;
	
	public BaronWebConnector$Auth(String appKey, String sharedSecret)
	{
		this.appKey = appKey;
		this.sharedSecret = sharedSecret;
	}
}

package com.bradanor.webapi;

/**
 * Immutable: five host names plus the app key, open secret, API version and user agent, all fixed
 * at construction.
 */
public class BaronWebConnector$BaronWebApiDetails
{
	public final String mainHost;
	public final String alertsHost;
	public final String mobileHost;
	public final String keystoreHost;
	public final String ugcHost;
	public final String appKey;
	public final String openSecret;
	public final String apiVersion;
	public final String userAgent;
	
	public BaronWebConnector$BaronWebApiDetails(String mainHost, String alertsHost, String mobileHost, String keystoreHost, String ugcHost, String appKey, String openSecret, String apiVersion, String userAgent)
	{
		this.mainHost = mainHost;
		this.alertsHost = alertsHost;
		this.mobileHost = mobileHost;
		this.keystoreHost = keystoreHost;
		this.ugcHost = ugcHost;
		this.appKey = appKey;
		this.openSecret = openSecret;
		this.apiVersion = apiVersion;
		this.userAgent = userAgent;
	}
}

package com.bradanor.webapi;

/**
 * A Request uses DEFAULT unless setServer is called.
 */
public enum BaronWebConnector$TargetServer {
	DEFAULT,
	ALERTS,
	KEYSTORE,
	MOBILE,
	UGC
}

package com.bradanor.webapi;

/**
 * Verb for a Request. GET is the default wherever none is given.
 */
public enum BaronWebConnector$Method {
	GET,
	POST,
	PUT,
	DELETE
}

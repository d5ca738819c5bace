/*
 * Integer constants for the two forecast refresh sizes; the class has no instances.
 */
package com.bradanor.mobilemet;

/**
 * How many days of basic forecast a refresh asks for: QUICK fetches 2, FULL fetches 9.
 */
final class RequestType {
	static final int QUICK = 1;
	static final int FULL = 2;

	private RequestType() {
	}
}

/*
 * Int constants rather than an enum; the private constructor prevents instances.
 */
package com.bradanor.mobilemet;

/**
 * Part of the day the forecast page is shown in; values start at 1.
 */
final class DayPart {
	static final int PRE_DAWN = 1;
	static final int DAY = 2;
	static final int NIGHT = 3;

	private DayPart() {
	}
}

/*
 * Int constants rather than an enum; the private constructor prevents any instance.
 */
package com.bradanor.mobilemet;

/**
 * Part of the day the weather landing page is shown in; values start at 1.
 */
final class DayPeriod {
	static final int LATE_NIGHT = 1;
	static final int DAY = 2;
	static final int NIGHT = 3;

	private DayPeriod() {
	}
}

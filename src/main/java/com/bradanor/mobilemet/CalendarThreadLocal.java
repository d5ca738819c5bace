/*
 * Gives each thread its own TimeZoneCalendar, created on that thread's first get.
 */
package com.bradanor.mobilemet;

final class CalendarThreadLocal extends ThreadLocal<Object> {
	@Override
	public final Object initialValue() {
		return new TimeZoneCalendar();
	}
}

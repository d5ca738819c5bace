package com.bradanor.mobilemet;

import java.util.GregorianCalendar;
import java.util.TimeZone;

final class TimeZoneCalendar extends GregorianCalendar {
	private String zoneId = null;

	/**
	 * A null id reverts to the device default zone; setTimeZone is called only when the id
	 * actually changes.
	 */
	public final void setZoneId(String zoneId) {
		// set default time zone if required, otherwise check if unchanged
		if (zoneId == null) {
			if (this.zoneId != null) {
				this.zoneId = null;
				setTimeZone(TimeZone.getDefault());
			}
		} else if (!zoneId.equals(this.zoneId)) {
			this.zoneId = zoneId;
			setTimeZone(TimeZone.getTimeZone(zoneId));
		}
	}
}

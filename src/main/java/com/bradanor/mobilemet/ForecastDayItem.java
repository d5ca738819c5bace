package com.bradanor.mobilemet;

/**
 * Layout item representing one daily forecast row.
 */
final class ForecastDayItem implements StableIdItem {
	
	/**
	 * Forecast of which this is a part.
	 */
	final ForecastV2 forecast;
	
	/**
	 * Index of this day in the list of daily forecasts.
	 */
	public final int dayIndex;
	
	/**
	 * Constructs a new forecast day item for the specified day.
	 * @param forecast Week forecast
	 * @param dayIndex Index
	 */
	public ForecastDayItem(ForecastV2 forecast, int dayIndex) {
		this.forecast = forecast;
		this.dayIndex = dayIndex;
	}
	
	/* (non-Javadoc)
	 * @see com.bradanor.mobilemet.StableIdItem#stableId()
	 */
	public long stableId() {
		// Day rows take IDs from 100, so 100 to 106 for a week. They never meet the zone row's
		// fixed 200, which keeps getItemId stable.
		return 100 + this.dayIndex;
	}
	
}

package com.bradanor.mobilemet;

/**
 * Layout item for the zone forecast.
 */
final class ZoneForecastItem implements StableIdItem {

	/** Forecast of which this is a part. */
	final ForecastV2 forecast;
	
	/**
	 * Index of this zone forecast item in the list of all zone forecasts.
	 */
	public int zoneIndex;

	/**
	 * Constructor.
	 * @param forecast Forecast
	 */
	ZoneForecastItem(ForecastV2 forecast) {

		this.forecast = forecast;
		// -1 means there is no zone forecast row. ForecastAdapter then neither shows the row nor
		// shifts the day positions.
		this.zoneIndex = -1;

	}

	/* (non-Javadoc)
	 * @see com.bradanor.mobilemet.StableIdItem#stableId()
	 */
	public long stableId() {
		// This ID is fixed and kept distinct from the day rows' 100 to 106.
		return 200;
	}

}

/*
 * Fetches the text zone forecast for a ForecastLoader's latitude and longitude. A response is
 * passed to validate, which logs a code and returns false when any level of it is missing, or else
 * posts the report to the loader through the fetcher's handler.
 */
package com.bradanor.mobilemet;

import android.util.Log;

import com.bradanor.webapi.BaronTextProducts;

/**
 * Obtain the zone's text forecast for the loader's location.
 */
final class ZoneForecastTask extends ReportFetchTask<ForecastLoader, BaronTextProducts.ZoneForecast> {

	/**
	 * The coordinates are read here, when the task is built, so the query uses the loader's
	 * position at that moment.
	 */
	ZoneForecastTask(WeatherDataFetcher fetcher, ForecastLoader loader) {
		super(fetcher, "reports/zonefc/point.json", WeatherDataFetcher.coordinatesQuery(loader.latitude, loader.longitude),
			loader, BaronTextProducts.ZoneForecast.class);
	}

	@Override
	final boolean validate(final ForecastLoader loader, BaronTextProducts.ZoneForecast response) {
		// Tested from the outside in, so each check only touches a field whose parent has already
		// been found non-null.
		if (response == null || response.zonefc == null || response.zonefc.data == null
				|| response.zonefc.data.forecast == null) {
			// Logged code: 1 = no response, 2 = zonefc is null, 3 = no data or forecasts.
			Log.e("BaronWx:DataFetcher", String.format("ZoneForecast: code %1$d",
				response == null ? 1 : response.zonefc == null ? 2 : 3));
			return false;
		}
		final BaronTextProducts.ZoneForecast.Report report = response.zonefc.data;
		// handed to ForecastLoader on the handler's thread, as the other tasks do
		fetcher.handler.post(new Runnable() {
			@Override
			public final void run() {
				loader.setZoneForecast(report);
			}
		});
		// The update is only posted at this point; setZoneForecast runs later on the handler's
		// thread, after validate has returned.
		return true;
	}
}

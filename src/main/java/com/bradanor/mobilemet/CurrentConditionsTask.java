/*
 * Fetches the nearest METAR report for the loader's coordinates and checks the parsed response in
 * validate. A report with a weather code goes to the loader's setCurrentReport on the handler's
 * thread. A report lacking one goes to searchNearbyReports instead. validate returns true once a
 * report was found, false otherwise.
 */
package com.bradanor.mobilemet;

import android.util.Log;

import com.bradanor.webapi.BaronTextProducts;

final class CurrentConditionsTask extends ReportFetchTask {
	final WeatherDataFetcher dataFetcher;
	final ForecastLoader loader;

	@Override
	final boolean validate(Object currentObj, Object responseObj) {
		final boolean modified;
		final BaronTextProducts.Metar.Report report;

		final WeatherDataFetcher.CurrentConditions current = (WeatherDataFetcher.CurrentConditions) currentObj;

		// we asked for current conditions; find the subobject which contains it and get its
		// report
		final BaronTextProducts.Metar response = (BaronTextProducts.Metar) responseObj;
		// The logged code shows which level was missing: 1 for no response, 2 for no metars, 3 for
		// no data.
		if (response == null || response.metars == null || response.metars.data == null) {
			Log.e("BaronWx:DataFetcher", String.format("Current conditions: code %1$d",
				response == null ? 1 : response.metars == null ? 2
					: response.metars.data == null ? 3 : 0));
			modified = false;
		} else {
			// pass the report on to ForecastLoader on the UI thread
			report = response.metars.data;

			if (report.weather_code == null || report.weather_code.value == null) {
				dataFetcher.searchNearbyReports(loader, current, report);
			} else {
				// Posting makes setCurrentReport run on the handler's thread rather than on this
				// background task's thread.
				dataFetcher.handler.post(new Runnable() {
					@Override
					public final void run() {
						loader.setCurrentReport(current, report);
					}
				});
			}

			modified = true;
		}

		return modified;
	}

	CurrentConditionsTask(WeatherDataFetcher fetcher, ForecastLoader loader,
			WeatherDataFetcher.CurrentConditions current) {
		super(
			fetcher,
			"reports/metar/nearest.json",
			WeatherDataFetcher.radiusQuery(loader.latitude, loader.longitude),
			current,
			BaronTextProducts.Metar.class);
		this.dataFetcher = fetcher;
		this.loader = loader;
	}
}

/*
 * Requests the NDFD basic forecast for one UTC day at the loader's coordinates. When the response
 * holds data, the report is posted to the loader's setBasicReport on the handler's thread and
 * validate returns true. When the response or its data is absent, validate logs the reason and
 * returns false.
 */
package com.bradanor.mobilemet;

import android.util.Log;

import com.bradanor.webapi.BaronTextProducts;

import java.util.Date;

/**
 * Obtain a basic forecast for one day.
 */
final class NdfdBasicTask extends ReportFetchTask {
	final WeatherDataFetcher dataFetcher;
	final ForecastLoader loader;

	@Override
	final boolean validate(Object forecastObj, Object responseObj) {
		final boolean modified;

		final WeatherDataFetcher.BasicForecast forecast = (WeatherDataFetcher.BasicForecast) forecastObj;

		// we asked for a basic forecast; find the subobject which contains it
		final BaronTextProducts.NDFDBasic response = (BaronTextProducts.NDFDBasic) responseObj;
		if (response == null || response.getData() == null) {
			// Code 1 means no response, 2 a null ndfd_basic field, and 3 a null result from
			// getData.
			Log.e("BaronWx:DataFetcher", String.format("NDFDBasic: code %1$d",
				response == null ? 1 : response.ndfd_basic == null ? 2
					: response.getData() == null ? 3 : 0));
			modified = false;
		} else {
			// pass the report on to ForecastLoader on the UI thread
			final BaronTextProducts.FDBasic.Report report = response.getData();
			// The forecast and report are final locals so that the posted Runnable can capture
			// them.
			dataFetcher.handler.post(new Runnable() {
				@Override
				public final void run() {
					loader.setBasicReport(forecast, report);
				}
			});

			modified = true;
		}

		return modified;
	}

	NdfdBasicTask(WeatherDataFetcher fetcher, Date day, ForecastLoader loader,
			WeatherDataFetcher.BasicForecast forecast) {
		super(
			fetcher,
			"reports/ndfd/basic.json",
			WeatherDataFetcher.utcDateQuery(day, loader.latitude, loader.longitude),
			forecast,
			BaronTextProducts.NDFDBasic.class);

		this.dataFetcher = fetcher;
		this.loader = loader;
	}
}

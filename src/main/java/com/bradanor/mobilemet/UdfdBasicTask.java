/*
 * Requests the UDFD basic forecast for one UTC day at the loader's coordinates; ForecastLoader
 * picks this task when its resource flag is "true". A response with data is posted to
 * setBasicReport on the handler's thread and validate returns true. Otherwise validate logs and
 * returns false.
 */
package com.bradanor.mobilemet;

import android.util.Log;

import com.bradanor.webapi.BaronTextProducts;

import java.util.Date;

final class UdfdBasicTask extends ReportFetchTask {
	final WeatherDataFetcher dataFetcher;
	final ForecastLoader loader;

	@Override
	final boolean validate(Object forecastObj, Object responseObj) {
		final boolean modified;

		final WeatherDataFetcher.BasicForecast forecast = (WeatherDataFetcher.BasicForecast) forecastObj;

		// we asked for a basic forecast; find the subobject which contains it
		final BaronTextProducts.UDFDBasic response = (BaronTextProducts.UDFDBasic) responseObj;
		if (response == null || response.getData() == null) {
			// Code 1 means no response, 2 a null udfd_basic field, and 3 a null result from
			// getData.
			Log.e("BaronWx:DataFetcher", String.format("NDFDBasic: code %1$d",
				response == null ? 1 : response.udfd_basic == null ? 2
					: response.getData() == null ? 3 : 0));
			modified = false;
		} else {
			// pass the report on to ForecastLoader on the UI thread
			final BaronTextProducts.FDBasic.Report report = response.getData();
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

	UdfdBasicTask(WeatherDataFetcher fetcher, Date day, ForecastLoader loader,
			WeatherDataFetcher.BasicForecast forecast) {
		// The day and coordinates go into the query through utcDateQuery, the same query form the
		// NDFD task uses, but with a different path.
		super(
			fetcher,
			"reports/udfd/ndfd/basic.json",
			WeatherDataFetcher.utcDateQuery(day, loader.latitude, loader.longitude),
			forecast,
			BaronTextProducts.UDFDBasic.class);

		this.dataFetcher = fetcher;
		this.loader = loader;
	}
}

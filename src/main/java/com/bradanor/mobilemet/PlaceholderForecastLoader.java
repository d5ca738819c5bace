/*
 * Builds a loader whose forecasts are empty placeholders with only their dates filled in. The
 * constructor creates eight daily placeholders starting at noon today, 24 hourly ones starting at
 * the next round hour, and an empty time zone record. Every refresh method is overridden to do
 * nothing and every stale check returns false, so no fetch is started through this loader.
 */
package com.bradanor.mobilemet;

import com.bradanor.mobilemet.WeatherDataFetcher.BasicForecast;
import com.bradanor.mobilemet.WeatherDataFetcher.ForecastHour;
import com.bradanor.mobilemet.WeatherDataFetcher.TimeZoneName;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Loader holding empty placeholder forecasts; it never fetches anything.
 */
final class PlaceholderForecastLoader extends ForecastLoader {
	public PlaceholderForecastLoader(WeatherDataFetcher fetcher) {
		super(fetcher, 0, 0);

		// noon today
		Calendar calendar = fetcher.calendar;
		calendar.setTime(new Date());
		calendar.set(Calendar.HOUR_OF_DAY, 12);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		// Days fill indexes 0 to 7 starting with today, whereas ForecastLoader keeps yesterday at
		// index 0. Index 8 stays null, and dateCode stays 0.
		for (int dayIndex = 0; dayIndex < 8; dayIndex++) {
			BasicForecast basicForecast = new BasicForecast();
			basicForecasts[dayIndex] = basicForecast;
			basicForecast.date = calendar.getTime();

			calendar.add(Calendar.DATE, 1);
		}

		createHourlyPlaceholders();

		timeZoneName = new TimeZoneName();
	}

	private void createHourlyPlaceholders() {
		Calendar calendar = new GregorianCalendar();
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		// At 14:37 this gives 15:00, so forecastStart and slot 0 are both 15:00, and slot 23 is
		// 14:00 the next day.
		calendar.add(Calendar.HOUR_OF_DAY, 1);
		forecastStart = calendar.getTime();

		for (int hourCode = 0; hourCode < 24; hourCode++) {
			ForecastHour forecast = new ForecastHour();
			hourlyForecasts[hourCode] = forecast;

			forecast.date = calendar.getTime();
			forecast.position = hourCode;

			// advance to next hour for next loop iteration
			calendar.add(Calendar.HOUR_OF_DAY, 1);
		}
	}

	@Override
	public final void refreshHourly() {
		// placeholder data only; nothing to fetch
	}

	@Override
	public final void refreshBasic(int mode) {
	}

	@Override
	public final void refreshCurrent() {
	}

	@Override
	public final void refreshTimeZone() {
	}

	@Override
	public final boolean hasMissingHourly() {
		return false;
	}

	@Override
	public final boolean hasMissingBasic(int dayCount) {
		return false;
	}

	@Override
	public final boolean needsCurrentUpdate() {
		return false;
	}
}

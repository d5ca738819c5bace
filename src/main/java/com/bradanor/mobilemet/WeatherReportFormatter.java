/*
 * Turns the day and night halves of forecast reports into display strings, using a missing-text
 * marker or null when the data is absent. Wind and temperatures come from the day report only. The
 * one-report constructor uses that report for both halves, with the English units conversion.
 */
package com.bradanor.mobilemet;

import com.bradanor.webapi.BaronTextProducts;

/**
 * Display texts for one forecast day: the day half from the day's report, the night half from the
 * report passed for the night (the next entry in the forecast list).
 */
final class WeatherReportFormatter {
	private final BaronTextProducts.FDBasic.Report dayReport;
	private final BaronTextProducts.FDBasic.SubReport day;
	private final BaronTextProducts.FDBasic.SubReport night;
	private final Util.UnitsConversion units;

	WeatherReportFormatter(BaronTextProducts.FDBasic.Report report) {
		this(report, report, Util.ENGLISH_UNITS_CONVERSION);
	}

	WeatherReportFormatter(BaronTextProducts.FDBasic.Report dayReport, BaronTextProducts.FDBasic.Report nightReport,
			Util.UnitsConversion units) {
		this.dayReport = dayReport;
		// Either report may be null, and every method below checks the half it needs for null
		// before reading it.
		this.day = dayReport == null ? null : dayReport.daytime;
		this.night = nightReport == null ? null : nightReport.nighttime;
		this.units = units != null ? units : Util.ENGLISH_UNITS_CONVERSION;
	}

	private BaronTextProducts.FDBasic.SubReport half(boolean night) {
		return night ? this.night : this.day;
	}

	WeatherImageLookupTable.WeatherImageIds weatherImageIds(boolean night) {
		BaronTextProducts.FDBasic.SubReport sub = half(night);
		// A missing half looks up weather code 0.
		return WeatherImageLookupTable.get(sub == null ? 0 : Util.parseWeatherCode(sub.weather_code));
	}

	String weatherText(boolean night) {
		BaronTextProducts.FDBasic.SubReport sub = half(night);
		// Any null along sub, weather_code or text gives the missing-text marker.
		if (sub == null || sub.weather_code == null || sub.weather_code.text == null)
			return Util.MISSING_TEXT;
		return sub.weather_code.text;
	}

	String windText() {
		// Wind comes from the day half only, so this method never shows the night report's wind.
		return day == null ? Util.MISSING_TEXT : Util.windText(day.wind, units);
	}

	/** The high as a number without a unit symbol; callers add the degree sign. */
	String maxTemperatureText() {
		// NaN stands in for the high when the report or its temperature block is absent.
		return limitText(dayReport == null || dayReport.temperature == null ? Float.NaN : dayReport.temperature.max);
	}

	String minTemperatureText() {
		return limitText(dayReport == null || dayReport.temperature == null ? Float.NaN : dayReport.temperature.min);
	}

	private String limitText(float value) {
		// dayReport.temperature is read only after the missing test, so the NaN passed for an
		// absent report must test as missing here.
		if (Util.isMissing(value) || dayReport.temperature.units == null)
			return Util.MISSING_TEXT;
		return units.getTemperature(value, dayReport.temperature.units, false);
	}

	String dayPrecipitationText() {
		return precipitationText(day);
	}

	String nightPrecipitationText() {
		return precipitationText(night);
	}

	/** "NN%", or null when that half has no chance of precipitation. */
	private static String precipitationText(BaronTextProducts.FDBasic.SubReport sub) {
		if (sub == null || sub.precipitation == null || sub.precipitation.probability == null
				|| Util.isMissing(sub.precipitation.probability.value))
			return null;
		// The value is rounded to a whole percent, so 37.6 gives "38%"; %% writes the literal
		// percent sign.
		return String.format("%1$.0f%%", sub.precipitation.probability.value);
	}
}
